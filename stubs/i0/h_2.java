// Stands for Compose's Modifier under its shrunk name (I = the empty Modifier, a_2 its type).
package i0;

public interface h_2 extends androidx.compose.ui.Modifier {
	a_2 I = new a_2();

	final class a_2 implements h_2 {
	}
}
