// Stands for Compose's Modifier: the chain the layout calls take; it keeps nothing (a click action
// goes to the running composer when clickable is called).
package androidx.compose.ui

interface Modifier {
    companion object : Modifier
}
