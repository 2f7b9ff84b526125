// Stands for Compose Material (MaterialTheme, Text, TextField, Button, DropdownMenu,
// DropdownMenuItem, AlertDialog): each runs its content at once (a menu only while expanded); texts,
// click actions and a text field's onValueChange (what typing calls) go to the running composer;
// nothing is drawn (a colour comes as a Color or as its ARGB long).
package androidx.compose.material

import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import java.util.function.Consumer

class Colors {
    fun copy(surface: Any): Colors = this
}

class Shapes {
    fun copy(medium: Shape): Shapes = this
}

object MaterialTheme {
    val colors = Colors()
    val shapes = Shapes()
}

fun MaterialTheme(colors: Colors, shapes: Shapes, content: () -> Unit) {
    content()
}

fun Text(
    text: String,
    modifier: Modifier = Modifier,
    color: Any? = null,
    fontSize: TextUnit? = null,
    textAlign: TextAlign? = null
) {
    x.k_2.current!!.texts.add(text)
}

fun TextField(value: String, onValueChange: (String) -> Unit) {
    x.k_2.current!!.texts.add(value)
    x.k_2.current!!.fields.add(Consumer(onValueChange))
}

fun Button(onClick: () -> Unit, modifier: Modifier, content: RowScope.() -> Unit) {
    x.k_2.current!!.clicks.add(Runnable(onClick))
    RowScopeInstance.content()
}

fun DropdownMenu(expanded: Boolean, onDismissRequest: () -> Unit, modifier: Modifier, content: ColumnScope.() -> Unit) {
    if (expanded) ColumnScopeInstance.content()
}

fun DropdownMenuItem(onClick: () -> Unit, content: RowScope.() -> Unit) {
    x.k_2.current!!.clicks.add(Runnable(onClick))
    RowScopeInstance.content()
}

// a dialog shows in a window of its own, whose content is a composition of its own
fun AlertDialog(onDismissRequest: () -> Unit, confirmButton: () -> Unit, dismissButton: () -> Unit, title: () -> Unit) {
    x.k_2.current!!.window(title.javaClass) {
        title()
        confirmButton()
        dismissButton()
    }
}
