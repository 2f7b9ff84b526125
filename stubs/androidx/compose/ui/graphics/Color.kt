// Stands for Compose's Color (ColorKt): an ARGB value; b(Int) and Companion.g() (Green) are the
// forms compiled code calls.
package androidx.compose.ui.graphics

class Color(val value: Long) {
    companion object {
        val Black = Color(0xFF000000)
        val DarkGray = Color(0xFF444444)
        val LightGray = Color(0xFFCCCCCC)
        val Green = Color(0xFF00FF00)
        val Yellow = Color(0xFFFFFF00)

        fun g(): Long = Green.value
    }
}

fun b(color: Int): Long = color.toLong() and 0xFFFFFFFFL
