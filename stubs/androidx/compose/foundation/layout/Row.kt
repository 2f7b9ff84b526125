// Stands for Compose's Row (RowKt): it runs its content at once; rowMeasurePolicy is the form
// compiled code calls.
package androidx.compose.foundation.layout

import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.MeasurePolicy

interface RowScope

object RowScopeInstance : RowScope

fun Row(modifier: Modifier = Modifier, horizontalArrangement: Arrangement.Horizontal? = null, content: RowScope.() -> Unit) {
    RowScopeInstance.content()
}

fun rowMeasurePolicy(arrangement: Arrangement.Horizontal, alignment: Alignment.Vertical, composer: Composer, changed: Int): MeasurePolicy =
    object : MeasurePolicy {}
