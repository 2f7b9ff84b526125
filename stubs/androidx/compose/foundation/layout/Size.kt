// Stands for Compose's size modifiers (SizeKt); o (height) and n (fillMaxWidth$default) are the
// forms compiled code calls. The chain is returned unchanged.
package androidx.compose.foundation.layout

import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

fun Modifier.width(width: Dp): Modifier = this

fun Modifier.height(height: Dp): Modifier = this

fun Modifier.fillMaxWidth(): Modifier = this

fun o(modifier: Modifier, height: Float): Modifier = modifier

fun n(modifier: Modifier, fraction: Float, mask: Int, marker: Any?): Modifier = modifier
