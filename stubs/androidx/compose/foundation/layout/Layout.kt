// Stands for Compose's Box, BoxWithConstraints, Column, Spacer and padding: each runs its content at
// once; nothing is measured or drawn.
package androidx.compose.foundation.layout

import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

interface BoxScope
interface BoxWithConstraintsScope : BoxScope
interface ColumnScope

internal object BoxScopeInstance : BoxWithConstraintsScope
internal object ColumnScopeInstance : ColumnScope

fun Box(modifier: Modifier, content: BoxScope.() -> Unit) {
    BoxScopeInstance.content()
}

fun BoxWithConstraints(modifier: Modifier, content: BoxWithConstraintsScope.() -> Unit) {
    BoxScopeInstance.content()
}

fun Column(
    modifier: Modifier = Modifier,
    verticalArrangement: Arrangement.Vertical? = null,
    horizontalAlignment: Alignment.Horizontal? = null,
    content: ColumnScope.() -> Unit
) {
    ColumnScopeInstance.content()
}

fun Spacer(modifier: Modifier) {
}

fun Modifier.padding(all: Dp): Modifier = this
