// Stands for Compose's AndroidCompositionLocals under its shrunk name (f = LocalConfiguration).
package androidx.compose.ui.platform;

import android.content.res.Configuration;

import androidx.compose.runtime.CompositionLocal;

public final class h0_2 {
	public static CompositionLocal<Configuration> f() {
		return AndroidCompositionLocals_androidKt.getLocalConfiguration();
	}
}
