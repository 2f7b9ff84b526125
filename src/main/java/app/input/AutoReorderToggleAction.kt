/*
 * Toggles automatic input reordering behind the INPUTREORDER pro check. Turning it on shows a wait
 * dialog, clears edit mode, sets MyAV.autoReorderState to 1 and saves AUTOREORDER as ON. Turning
 * it off sets the state to 0 and saves OFF.
 */
package app.input

import android.content.Context
import androidx.activity.ComponentActivity
import app.billing.ProChecker
import app.data.DialogStore
import com.ixveren.myav.MyAV
import x.v0_2

class AutoReorderToggleAction(
    private val activity: ComponentActivity,
    private val context: Context,
    private val autoReorderMode: v0_2<Boolean>,
    private val editMode: v0_2<Boolean>
) : () -> Unit {
    override fun invoke(): Unit = toggleAutoReorder()

    fun toggleAutoReorder() {
        // When checkProAccess returns false nothing changes, so both flags and the saved setting
        // stay as they were.
        if (ProChecker().checkProAccess(activity, context, "INPUTREORDER")) {
            if (!autoReorderMode.value) {
                MyAV.showWaitDialog(activity, context, DialogStore().getTextForTag("input_auto_reorder"), false)
                autoReorderMode.value = true
                editMode.value = false
                MyAV.autoReorderState = 1
                MyAV.saveUserInfo(activity, context, "AUTOREORDER", "NOMODEL", "ON")
            } else {
                autoReorderMode.value = false
                MyAV.autoReorderState = 0
                MyAV.saveUserInfo(activity, context, "AUTOREORDER", "NOMODEL", "OFF")
            }
        }
    }
}
