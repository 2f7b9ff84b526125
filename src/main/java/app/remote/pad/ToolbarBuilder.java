/*
 * Builds a product toolbar in Compose. loadView installs a composable lambda on a ComposeView, and
 * that lambda calls Show. Show reads the screen height, sizes the bar and the title text from it,
 * and places a ProductTitle for the chosen product inside the bar. Show also registers itself
 * through the restart scope, so a later recomposition reruns it with the same arguments.
 */
package app.remote.pad;

import android.content.Context;

import androidx.activity.ComponentActivity;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;
import androidx.compose.ui.platform.ComposeView;
import androidx.compose.ui.unit.Dp;
import androidx.compose.ui.unit.TextUnitKt;

import com.ixveren.myav.MyAV;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import v.m0_2;

public final class ToolbarBuilder
{
	// Plain ComposeUI
	public final void Show(final ComponentActivity activity, final Context context, final int product,
		Composer composer, final int changed)
	{
		Intrinsics.checkNotNullParameter(activity, "activity");
		Intrinsics.checkNotNullParameter(context, "context");
		composer = composer.startRestartGroup(10796616);

		// Mark the product argument as changed or unchanged unless the caller already did
		int dirty = changed;
		// Bits 0x380 hold the product's change state; when the caller left them zero, 256 marks
		// the product as changed and 128 as unchanged.
		if ((changed & 0x380) == 0)
			dirty |= composer.changed(product) ? 256 : 128;

		// Skips only when product is unchanged and bit 1 is clear: 128 & 0x281 is 128, while 256
		// or a set bit 1 gives another value.
		if ((dirty & 0x281) == 128 && composer.getSkipping())
			composer.skipToGroupEnd();
		else
		{
			if (ComposerKt.isTraceInProgress())
				ComposerKt.traceEventStart(10796616, changed, -1, "com.ixveren.myav.UI.Pads.CurrentControls.Show (CurrentControls.kt:25)");
			// The bar height value is 2% of the screen height: 800 dp gives 16.0, and the font
			// size value is 0.6 of that, 9.6.
			double switchWidth = (float) composer.consume(AndroidCompositionLocals_androidKt.getLocalConfiguration()).screenHeightDp * 0.02;
			int zone = MyAV.screenMode;
			long buttonFontSz = TextUnitKt.c(0.6 * switchWidth);

			Modifier toolBarMod = SizeKt.o(SizeKt.n(Modifier.Companion, 0.0F, 1, null), Dp.j((float) switchWidth));
			float toolbarPadding = v.d_2.a.a();
			// The key -1146806652 matches the trace key inside ProductTitle.
			m0_2.a(toolBarMod, null, Color.Companion.g(), 0L, null, toolbarPadding, (Function2) ComposableLambdaKt.composableLambda(composer, -1146806652, true, new ProductTitle(product, buttonFontSz)), composer, 1573248, 26);
			if (ComposerKt.isTraceInProgress())
				ComposerKt.traceEventEnd();
		}

		ScopeUpdateScope scope = composer.endRestartGroup();
		// When the composer returns a scope, ContentSlot is stored so recomposition reruns Show
		// with the same activity, context and product. It passes changed | 1, so the skip test
		// above fails and the body runs.
		if (scope != null)
		{
			final class ContentSlot extends Lambda implements Function2
			{
				ContentSlot()
				{
					super(2);
				}

				public final void content(Composer composer, int n)
				{
					ToolbarBuilder.this.Show(activity, context, product, composer, changed | 1);
				}

				@Override
				public Object invoke(Object p1, Object p2)
				{
					this.content((Composer) p1, ((Number) p2).intValue());
					return Unit.INSTANCE;
				}
			}
			;
			scope.updateScope(new ContentSlot());
		}
	}

	// A function to call Show from operating system view call
	public final void loadView(final ComponentActivity activity, final Context context, final ComposeView view,
		final int product)
	{
		Intrinsics.checkNotNullParameter(activity, "activity");
		Intrinsics.checkNotNullParameter(context, "context");
		Intrinsics.checkNotNullParameter(view, "view");

		final class LoadViewContent extends Lambda implements Function2
		{
			public final void content(Composer composer, int changed)
			{
				if ((changed & 0xB) == 2 && composer.getSkipping())
					composer.skipToGroupEnd();
				else
				{
					if (ComposerKt.isTraceInProgress())
						ComposerKt.traceEventStart(-1410424141, changed, -1, "com.ixveren.myav.UI.Pads.CurrentControls.loadView.<anonymous> (CurrentControls.kt:70)");
					// 72 leaves the 0x380 bits clear, so Show works out the product's change state
					// itself.
					Show(activity, context, product, composer, 72);
					if (ComposerKt.isTraceInProgress())
						ComposerKt.traceEventEnd();
				}
			}

			LoadViewContent()
			{
				super(2);
			}

			@Override
			public Object invoke(Object p1, Object p2)
			{
				this.content((Composer) p1, ((Number) p2).intValue());
				return Unit.INSTANCE;
			}
		}
		;
		// The key -1410424141 matches the trace key used in content.
		view.setContent((Function2) ComposableLambdaKt.composableLambdaInstance(-1410424141, true, new LoadViewContent()));
	}
}
