/*
 * Draws one product's title as a single text line inside a Compose Row, and serves as the content
 * lambda that ToolbarBuilder.Show passes to its toolbar. The text comes from the product's row in
 * MyAV.productTable: column 0 capitalized, then a space and column 1 or column 47, drawn in the
 * colour given by the string in column 48. productIndex and titleSize are fixed at construction.
 * invoke only forwards the composer and change flags to content, which opens and closes Compose
 * groups in strict nesting order.
 */
package app.remote.pad;

import android.graphics.Color;

import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.RowKt;
import androidx.compose.foundation.layout.RowScopeInstance;
import androidx.compose.runtime.Applier;
import androidx.compose.runtime.ComposablesKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.SkippableUpdater;
import androidx.compose.runtime.Updater;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.layout.LayoutKt;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.platform.CompositionLocalsKt;
import androidx.compose.ui.platform.ViewConfiguration;
import androidx.compose.ui.text.style.TextAlign;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.LayoutDirection;

import com.ixveren.myav.MyAV;

import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import v.w0_2;

final class ProductTitle extends Lambda implements Function2 {
    /**
     * Row of MyAV.productTable to read; an index outside the table makes the lookup throw.
     */
    final int productIndex;
    /**
     * Packed text size passed straight to the text call; ToolbarBuilder derives it from the screen
     * height.
     */
    final long titleSize;

    public final void content(Composer composer, int changed) {
        // Skips the whole body when the change flags show nothing changed and the composer allows
        // skipping, so the previously emitted UI is kept.
        if ((changed & 0xB) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            // This trace key matches the key ToolbarBuilder gives the composable lambda that wraps
            // this class.
            if (ComposerKt.isTraceInProgress())
                ComposerKt.traceEventStart(-1146806652, changed, -1, "com.ixveren.myav.UI.Pads.CurrentControls.Show.<anonymous> (CurrentControls.kt:39)");
            int prod = productIndex;
            String rawName = MyAV.productTable[prod][0];
            // With a null name nothing is emitted, but tracing is still closed below.
            if (rawName != null) {
                Intrinsics.checkNotNullExpressionValue(rawName, "MyAV.productsPICKED[prod][0]");
                // Capitalizes the name: it is lowercased with the root locale, then only its first
                // character is uppercased with the device locale, so WIDGET becomes Widget. An
                // empty name makes substring(0, 1) throw.
                String mid = rawName.toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(mid, "this as java.lang.String).toLowerCase(Locale.ROOT)");
                String firstLetter = mid.substring(0, 1);
                Intrinsics.checkNotNullExpressionValue(firstLetter, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                Locale locale = Locale.getDefault();
                Intrinsics.checkNotNullExpressionValue(locale, "getDefault()");
                firstLetter = firstLetter.toUpperCase(locale);
                Intrinsics.checkNotNullExpressionValue(firstLetter, "this as java.lang.String).toUpperCase(locale)");
                String top = mid.substring(1);
                Intrinsics.checkNotNullExpressionValue(top, "this as java.lang.String).substring(startIndex)");
                String bottom = "";
                String toptop = firstLetter + top;
                // The second part defaults to column 1 and is replaced by column 47 only when both
                // columns are non-null.
                mid = MyAV.productTable[prod][1];
                if (mid != null) {
                    bottom = MyAV.productTable[prod][47];
                    if (bottom != null) {
                        mid = bottom;
                    }
                }

                Modifier.Companion modifier = Modifier.Companion;
                Arrangement.Horizontal arrangement = Arrangement.INSTANCE.b();
                long size = titleSize;
                // Opens the first of four groups and one node that must all be closed, in reverse
                // order, before content returns.
                composer.startReplaceableGroup(693286680);
                MeasurePolicy measurePolicy = RowKt.rowMeasurePolicy(arrangement, Alignment.Companion.e(), composer, 6);
                composer.startReplaceableGroup(-1323940314);
                // Density, layout direction and view configuration are read from composition
                // locals so the Row node receives the current values.
                Density density = composer.consume(CompositionLocalsKt.getLocalDensity());
                LayoutDirection layoutDirection = composer.consume(CompositionLocalsKt.getLocalLayoutDirection());
                ViewConfiguration viewConfiguration = composer.consume(CompositionLocalsKt.getLocalViewConfiguration());
                ComposeUiNode.Companion uiNode = ComposeUiNode.Companion;
                Function0<ComposeUiNode> nodeConstructor = uiNode.getConstructor();
                Function3<SkippableUpdater<ComposeUiNode>, Composer, Integer, Unit> materializer = LayoutKt.materializerOf(modifier);
                if (!(composer.getApplier() instanceof Applier))
                    ComposablesKt.invalidApplier();
                composer.startReusableNode();
                // A new node is created on the first composition, and the existing one is reused
                // on recomposition.
                if (composer.getInserting())
                    composer.createNode(nodeConstructor);
                else
                    composer.useNode();

                // Reusing is switched off while the node's measure policy and local values are
                // written, then switched back on.
                composer.disableReusing();
                Composer updater = Updater.a(composer);
                Updater.b(updater, measurePolicy, uiNode.getSetMeasurePolicy());
                Updater.b(updater, density, uiNode.getSetDensity());
                Updater.b(updater, layoutDirection, uiNode.getSetLayoutDirection());
                Updater.b(updater, viewConfiguration, uiNode.getSetViewConfiguration());
                composer.enableReusing();
                materializer.invoke(SkippableUpdater.a(SkippableUpdater.b(composer)), composer, 0);
                composer.startReplaceableGroup(2058660585);
                composer.startReplaceableGroup(-678309503);
                RowScopeInstance rowScope = RowScopeInstance.INSTANCE;
                // Joins the capitalized name and the second part with a single space.
                toptop = toptop + " " + mid;
                bottom = MyAV.productTable[prod][48];
                // Column 48 must be non-null or this check throws; its text is then parsed by
                // Color.parseColor, which also throws for a string it cannot read.
                Intrinsics.checkNotNullExpressionValue(bottom, "MyAV.productsPICKED[prod][48]");
                long pickersColor = ColorKt.b(Color.parseColor(bottom));
                int pickersTextColor = TextAlign.Companion.a();
                w0_2.b(toptop, modifier, pickersColor, size, null, null, null, 0L, null, TextAlign.g(pickersTextColor), 0L, 0, false, 0, null, null, composer, 48, 0, 65008);
                // Closes in reverse order what was opened: the two inner groups, then the node
                // from startReusableNode, then the two outer groups.
                composer.endReplaceableGroup();
                composer.endReplaceableGroup();
                composer.endNode();
                composer.endReplaceableGroup();
                composer.endReplaceableGroup();
            }
            if (ComposerKt.isTraceInProgress())
                ComposerKt.traceEventEnd();
        }
    }

    ProductTitle(int productIndex, long titleSize) {
        super(2);
        this.productIndex = productIndex;
        this.titleSize = titleSize;
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        // Unboxes the change flags and forwards them to content; the return value is always Unit.
        this.content((Composer) p1, ((Number) p2).intValue());
        return Unit.INSTANCE;
    }
}
