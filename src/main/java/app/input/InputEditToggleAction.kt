/*
 * Switches input edit mode behind the INPUTEDIT pro check. Turning it on shows the input_edit_name
 * dialog and clears reorder and reassign modes, so taps on an input go only to the edit branch.
 * Turning it off changes nothing else.
 */
package app.input

import android.content.Context
import androidx.activity.ComponentActivity
import app.billing.ProChecker
import app.data.DialogStore
import com.ixveren.myav.MyAV
import x.v0_2

class InputEditToggleAction(
    private val activity: ComponentActivity,
    private val context: Context,
    private val editMode: v0_2<Boolean>,
    private val reorderMode: v0_2<Boolean>,
    private val reassignMode: v0_2<Boolean>
) : () -> Unit {
    override fun invoke(): Unit = toggleInputEdit()

    fun toggleInputEdit() {
        if (ProChecker().checkProAccess(activity, context, "INPUTEDIT")) {
            if (!editMode.value) {
                MyAV.showWaitDialog(activity, context, DialogStore().getTextForTag("input_edit_name"), false)
                editMode.value = true
                reorderMode.value = false
                reassignMode.value = false
            } else {
                editMode.value = false
            }
        }
    }
}
