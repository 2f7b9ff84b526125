// Stands for Compose's Alignment under its shrunk name: a = Companion (b = CenterHorizontally,
// d = Start, e = Top, f = TopStart), b_3 = Alignment.Horizontal; inert tokens.
package i0;

import androidx.compose.ui.Alignment;

public interface b_2 extends Alignment {
	a_2 a = new a_2();

	interface b_3 extends Alignment.Horizontal {
	}

	final class a_2 {
		public b_3 b() {
			return new b_3() {
			};
		}

		public b_3 d() {
			return new b_3() {
			};
		}

		public Alignment.Vertical e() {
			return Alignment.Companion.e();
		}

		public b_2 f() {
			return new b_2() {
			};
		}
	}
}
