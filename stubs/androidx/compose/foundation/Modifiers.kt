// Stands for Compose Foundation's background, border and clickable modifiers: the chain is returned
// unchanged (a colour comes as a Color or as its ARGB long, the form shrunk code passes); clickable
// hands its action to the running composer, where a check can run it.
package androidx.compose.foundation

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp

fun Modifier.background(color: Any): Modifier = this

fun Modifier.border(width: Dp, color: Any, shape: Shape): Modifier = this

fun Modifier.clickable(onClick: () -> Unit): Modifier {
    x.k_2.current!!.clicks.add(Runnable(onClick))
    return this
}
