// Stands for Compose's Alignment: inert tokens for the layout calls (e() is Top, as compiled code
// calls it).
package androidx.compose.ui

interface Alignment {
    interface Horizontal
    interface Vertical

    companion object {
        val CenterHorizontally = object : Horizontal {}
        private val top = object : Vertical {}

        fun e(): Vertical = top
    }
}
