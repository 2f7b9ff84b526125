// Stands for Compose's TextAlign; Companion.a() and g(Int) are the forms compiled code calls.
package androidx.compose.ui.text.style

class TextAlign(val value: Int) {
    companion object {
        val Center = TextAlign(3)

        fun a(): Int = Center.value

        @JvmStatic
        fun g(value: Int): TextAlign = TextAlign(value)
    }
}
