// Stands for Compose's Arrangement under its shrunk name: a = INSTANCE (b = Center, c = Start,
// d = Top), e_2 = Arrangement.HorizontalOrVertical; inert tokens.
package o;

import androidx.compose.foundation.layout.Arrangement;

public final class a_2 {
	public static final a_2 a = new a_2();

	public interface e_2 extends Arrangement.HorizontalOrVertical {
	}

	public e_2 b() {
		return new e_2() {
		};
	}

	public Arrangement.Horizontal c() {
		return new Arrangement.Horizontal() {
		};
	}

	public Arrangement.Vertical d() {
		return new Arrangement.Vertical() {
		};
	}
}
