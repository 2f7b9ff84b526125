// Stands for Compose Material's Surface under its shrunk name (a): it runs its content at once;
// nothing is drawn.
package v;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function2;

public final class m0_2 {
	public static void a(Modifier modifier, Object shape, long color, long contentColor, Object border, float elevation,
			Function2<Object, Object, ?> content, Composer composer, int changed, int defaults) {
		content.invoke(composer, 0);
	}
}
