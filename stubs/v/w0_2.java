// Stands for Compose Material's Text under its shrunk name (b, with its 20 compiled parameters): the
// text goes to the running composer; nothing is drawn.
package v;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

public final class w0_2 {
	public static void b(String text, Modifier modifier, long color, long fontSize, Object fontStyle, Object fontWeight,
			Object fontFamily, long letterSpacing, Object textDecoration, Object textAlign, long lineHeight, int overflow,
			boolean softWrap, int maxLines, Object onTextLayout, Object style, Composer composer, int changed,
			int changed1, int defaults) {
		((x.k_2) composer).texts.add(text);
	}
}
