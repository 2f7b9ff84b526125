// Stands for Compose's CompositionLocalsKt: the density, layout direction and view configuration
// locals, which nothing here reads (their value is null).
package androidx.compose.ui.platform;

import androidx.compose.runtime.CompositionLocal;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.LayoutDirection;

public final class CompositionLocalsKt {
	private static final CompositionLocal<Density> density = new CompositionLocal<>(c -> null);
	private static final CompositionLocal<LayoutDirection> layoutDirection = new CompositionLocal<>(c -> null);
	private static final CompositionLocal<ViewConfiguration> viewConfiguration = new CompositionLocal<>(c -> null);

	public static CompositionLocal<Density> getLocalDensity() {
		return density;
	}

	public static CompositionLocal<LayoutDirection> getLocalLayoutDirection() {
		return layoutDirection;
	}

	public static CompositionLocal<ViewConfiguration> getLocalViewConfiguration() {
		return viewConfiguration;
	}
}
