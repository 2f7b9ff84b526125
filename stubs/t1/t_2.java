// Stands for Compose's TextUnitKt under its shrunk name (c = getSp).
package t1;

public final class t_2 {
	public static long c(double value) {
		return androidx.compose.ui.unit.TextUnitKt.c(value);
	}
}
