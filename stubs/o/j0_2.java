// Stands for Compose's RowScopeInstance under its shrunk name (a = INSTANCE).
package o;

public final class j0_2 implements i0_2 {
	public static final j0_2 a = new j0_2();
}
