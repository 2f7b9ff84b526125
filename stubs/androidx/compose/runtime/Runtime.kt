// Stands for the Compose runtime's Kotlin API (Composable, remember, mutableStateOf, MutableState
// and its property delegates, rememberCoroutineScope): remember keeps one value per call site in the
// running composer, and a state write makes the compositions that read it run again.
package androidx.compose.runtime

import kotlin.reflect.KProperty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

annotation class Composable

interface MutableState<T> {
    var value: T
}

private class StateHolder<T>(initial: T) : MutableState<T> {
    override var value: T = initial
        get() {
            x.k_2.read(this)
            return field
        }
        set(value) {
            if (field != value) {
                field = value
                x.k_2.invalidate(this)
            }
        }
}

fun <T> mutableStateOf(value: T): MutableState<T> = StateHolder(value)

@Suppress("UNCHECKED_CAST")
fun <T> remember(calculation: () -> T): T = x.k_2.current!!.remember(calculation.javaClass, calculation) as T

/** Kept as long as key1 stays the same; a new key computes the value again. */
@Suppress("UNCHECKED_CAST")
fun <T> remember(key1: Any?, calculation: () -> T): T = x.k_2.current!!.remember(listOf(calculation.javaClass, key1), calculation) as T

operator fun <T> MutableState<T>.getValue(thisObj: Any?, property: KProperty<*>): T = value

operator fun <T> MutableState<T>.setValue(thisObj: Any?, property: KProperty<*>, value: T) {
    this.value = value
}

fun rememberCoroutineScope(): CoroutineScope = remember { CoroutineScope(Dispatchers.Unconfined) }
