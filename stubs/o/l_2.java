// Stands for Compose's ColumnScopeInstance under its shrunk name (a = INSTANCE).
package o;

public final class l_2 implements androidx.compose.foundation.layout.ColumnScope {
	public static final l_2 a = new l_2();
}
