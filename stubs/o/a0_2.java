// Stands for Compose's PaddingKt under its shrunk name (i = padding): the chain is returned unchanged.
package o;

public final class a0_2 {
	public static i0.h_2 i(i0.h_2 modifier, float all) {
		return modifier;
	}
}
