// Stands for Compose's ComposeUiNode under its shrunk name: s = Companion (a = Constructor,
// d = SetMeasurePolicy, b = SetDensity, c = SetLayoutDirection, f = SetViewConfiguration); no node is
// built, so these do nothing.
package b1;

import k5.p_2;

import y4.v_2;

public interface f_2 extends androidx.compose.ui.node.ComposeUiNode {
	a_2 s = new a_2();

	final class a_2 {
		public k5.a_2<f_2> a() {
			return () -> null;
		}

		public p_2<f_2, Object, v_2> b() {
			return (node, value) -> v_2.a;
		}

		public p_2<f_2, Object, v_2> c() {
			return (node, value) -> v_2.a;
		}

		public p_2<f_2, Object, v_2> d() {
			return (node, value) -> v_2.a;
		}

		public p_2<f_2, Object, v_2> f() {
			return (node, value) -> v_2.a;
		}
	}
}
