// Stands for Compose's MutableState under its shrunk name.
package x

typealias v0_2<T> = androidx.compose.runtime.MutableState<T>
