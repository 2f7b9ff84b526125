// Stands for Compose's CompositionLocalsKt under its shrunk name (d = LocalDensity,
// i = LocalLayoutDirection, m = LocalViewConfiguration); nothing reads their value (null).
package androidx.compose.ui.platform;

import androidx.compose.runtime.CompositionLocal;

public final class x0_2 {
	private static final CompositionLocal<t1.e_2> density = new CompositionLocal<>(c -> null);
	private static final CompositionLocal<t1.r_2> layoutDirection = new CompositionLocal<>(c -> null);
	private static final CompositionLocal<l2_2> viewConfiguration = new CompositionLocal<>(c -> null);

	public static CompositionLocal<t1.e_2> d() {
		return density;
	}

	public static CompositionLocal<t1.r_2> i() {
		return layoutDirection;
	}

	public static CompositionLocal<l2_2> m() {
		return viewConfiguration;
	}
}
