// Stands for kotlin.Unit under its shrunk name (a = INSTANCE).
package y4;

public final class v_2 {
	public static final v_2 a = new v_2();

	private v_2() {
	}
}
