// Stands for Compose's Dp: a size in dp; j(Float) is the form compiled code calls.
package androidx.compose.ui.unit

class Dp(value: Float) {
    companion object {
        @JvmStatic
        fun j(value: Float): Float = value
    }
}

val Double.dp: Dp get() = Dp(toFloat())
val Int.dp: Dp get() = Dp(toFloat())
