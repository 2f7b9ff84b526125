// Stands for Compose's SizeKt under its shrunk name (s = width, o = height, n = fillMaxWidth$default,
// l = fillMaxSize$default): the chain is returned unchanged.
package o;

import i0.h_2;

public final class k0_2 {
	public static h_2 s(h_2 modifier, float width) {
		return modifier;
	}

	public static h_2 o(h_2 modifier, float height) {
		return modifier;
	}

	public static h_2 n(h_2 modifier, float fraction, int mask, Object marker) {
		return modifier;
	}

	public static h_2 l(h_2 modifier, float fraction, int mask, Object marker) {
		return modifier;
	}
}
