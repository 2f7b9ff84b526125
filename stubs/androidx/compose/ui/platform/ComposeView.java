// Stands for Compose's ComposeView: an Android view whose setContent runs the composable content at
// once (and again after a state write) with its own composer; it draws nothing. The click actions
// and texts of the last pass can be read for checks, and text typed into its text fields.
package androidx.compose.ui.platform;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.List;
import java.util.function.Consumer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public class ComposeView extends FrameLayout {
	protected final x.k_2 composer = new x.k_2(this);

	public ComposeView(Context context) {
		super(context);
	}

	public final void setContent(Function0<Unit> content) {
		composer.compose(content::invoke);
	}

	public final void setContent(Function2<Object, Object, ?> content) {
		composer.compose(() -> content.invoke(composer, 0));
	}

	public final List<Runnable> getClickActions() {
		return composer.shown(0);
	}

	public final List<String> getTexts() {
		return composer.shown(1);
	}

	/** The onValueChange of each text field, which typing calls with the field's new text. */
	public final List<Consumer<String>> getTextFields() {
		return composer.shown(2);
	}
}
