// Stands for Compose's TextUnit (TextUnitKt): a size in sp; c(Double) is the packed form compiled
// code calls.
package androidx.compose.ui.unit

class TextUnit(value: Float)

val Double.sp: TextUnit get() = TextUnit(toFloat())

fun c(value: Double): Long = java.lang.Float.floatToRawIntBits(value.toFloat()).toLong() and 0xFFFFFFFFL
