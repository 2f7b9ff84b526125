// Stands for Compose's BoxScopeInstance under its shrunk name (a = INSTANCE).
package o;

public final class f_2 implements androidx.compose.foundation.layout.BoxScope {
	public static final f_2 a = new f_2();
}
