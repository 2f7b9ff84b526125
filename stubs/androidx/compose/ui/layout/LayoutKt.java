// Stands for Compose's LayoutKt: materializerOf gives a materializer with no node to apply to.
package androidx.compose.ui.layout;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.SkippableUpdater;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.node.ComposeUiNode;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class LayoutKt {
	public static Function3<SkippableUpdater<ComposeUiNode>, Composer, Integer, Unit> materializerOf(Modifier modifier) {
		return (updater, composer, changed) -> Unit.INSTANCE;
	}
}
