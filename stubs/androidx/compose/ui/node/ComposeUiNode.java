// Stands for Compose's ComposeUiNode and its Companion: no node is built, so the constructor and
// setters do nothing.
package androidx.compose.ui.node;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public interface ComposeUiNode {
	Companion Companion = new Companion();

	final class Companion {
		public Function0<ComposeUiNode> getConstructor() {
			return () -> null;
		}

		public Function2<ComposeUiNode, Object, Unit> getSetMeasurePolicy() {
			return (node, value) -> Unit.INSTANCE;
		}

		public Function2<ComposeUiNode, Object, Unit> getSetDensity() {
			return (node, value) -> Unit.INSTANCE;
		}

		public Function2<ComposeUiNode, Object, Unit> getSetLayoutDirection() {
			return (node, value) -> Unit.INSTANCE;
		}

		public Function2<ComposeUiNode, Object, Unit> getSetViewConfiguration() {
			return (node, value) -> Unit.INSTANCE;
		}
	}
}
