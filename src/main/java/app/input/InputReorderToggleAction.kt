/*
 * Switches manual input reordering behind the INPUTREORDER pro check, the same key the
 * auto-reorder toggle checks. Turning it on shows the input_reorder dialog and clears edit,
 * reassign and auto-reorder modes. It also sets MyAV.autoReorderState to 0 and saves AUTOREORDER
 * as OFF, so entering manual mode always ends automatic mode. Turning it off clears only
 * reorderMode.
 */
package app.input

import android.content.Context
import androidx.activity.ComponentActivity
import app.billing.ProChecker
import app.data.DialogStore
import com.ixveren.myav.MyAV
import x.v0_2

class InputReorderToggleAction(
    private val activity: ComponentActivity,
    private val context: Context,
    private val reorderMode: v0_2<Boolean>,
    private val editMode: v0_2<Boolean>,
    private val reassignMode: v0_2<Boolean>,
    private val autoReorderMode: v0_2<Boolean>
) : () -> Unit {
    override fun invoke(): Unit = toggleInputReorder()

    fun toggleInputReorder() {
        if (ProChecker().checkProAccess(activity, context, "INPUTREORDER")) {
            if (!reorderMode.value) {
                MyAV.showWaitDialog(activity, context, DialogStore().getTextForTag("input_reorder"), false)
                reorderMode.value = true
                editMode.value = false
                reassignMode.value = false
                autoReorderMode.value = false
                MyAV.autoReorderState = 0
                MyAV.saveUserInfo(activity, context, "AUTOREORDER", "NOMODEL", "OFF")
            } else {
                reorderMode.value = false
            }
        }
    }
}
