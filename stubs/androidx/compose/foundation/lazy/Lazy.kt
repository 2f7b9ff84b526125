// Stands for Compose's lazy list (LazyColumn, LazyListScope.items, LazyListState): every item is
// composed at once; nothing is drawn, so there is nothing to scroll.
package androidx.compose.foundation.lazy

import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

interface LazyItemScope

interface LazyListScope {
    fun items(count: Int, itemContent: LazyItemScope.(index: Int) -> Unit)
}

private object ListScope : LazyListScope, LazyItemScope {
    override fun items(count: Int, itemContent: LazyItemScope.(index: Int) -> Unit) {
        for (index in 0 until count) itemContent(index)
    }
}

class LazyListState {
    suspend fun scrollToItem(index: Int) {
    }

    suspend fun animateScrollToItem(index: Int) {
    }
}

fun rememberLazyListState(): LazyListState = remember { LazyListState() }

fun LazyColumn(modifier: Modifier = Modifier, state: LazyListState, content: LazyListScope.() -> Unit) {
    ListScope.content()
}
