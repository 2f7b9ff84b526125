/*
 * Animates the list toward MyAV.inputIndex once pendingCount is 11; indices below 7 scroll to the
 * top.
 */
package app.input

import androidx.compose.foundation.lazy.LazyListState
import app.state.NetworkState
import com.ixveren.myav.MyAV

suspend fun scrollToSelection(state: LazyListState) {
    if (NetworkState.pendingCount == 11) {
        val index = MyAV.inputIndex
        state.animateScrollToItem(if (index < 7) 0 else index - 3)
    }
}
