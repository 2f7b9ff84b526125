// Stands for Compose's Arrangement: inert tokens for Row and Column (b() is Center, as compiled code
// calls it).
package androidx.compose.foundation.layout

object Arrangement {
    interface Horizontal
    interface Vertical
    interface HorizontalOrVertical : Horizontal, Vertical

    val Center = object : HorizontalOrVertical {}

    fun b(): HorizontalOrVertical = Center
}
