// Stands for Compose's ComposeView under its shrunk name; it also takes the compiled content form.
package androidx.compose.ui.platform;

import android.content.Context;

public class w0_2 extends ComposeView {
	public w0_2(Context context) {
		super(context);
	}

	public final void setContent(k5.p_2<?, ?, ?> content) {
		k5.p_2<Object, Object, ?> block = (k5.p_2<Object, Object, ?>) content;
		composer.compose(() -> block.o0(composer, 0));
	}
}
