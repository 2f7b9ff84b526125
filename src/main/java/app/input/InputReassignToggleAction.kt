/*
 * Switches input reassignment behind the INPUTREASSIGN pro check and shows the input_reassign
 * dialog whether it is turning on or off. Turning it on clears edit and reorder modes. Turning it
 * off also resets screen.removeIndex to -2, so a first pick that was never completed is dropped.
 */
package app.input

import android.content.Context
import androidx.activity.ComponentActivity
import app.billing.ProChecker
import app.data.DialogStore
import com.ixveren.myav.MyAV
import x.v0_2

class InputReassignToggleAction(
    private val activity: ComponentActivity,
    private val context: Context,
    private val reassignMode: v0_2<Boolean>,
    private val editMode: v0_2<Boolean>,
    private val reorderMode: v0_2<Boolean>,
    private val screen: InputScreen
) : () -> Unit {
    override fun invoke(): Unit = toggleInputReassign()

    fun toggleInputReassign() {
        if (ProChecker().checkProAccess(activity, context, "INPUTREASSIGN")) {
            MyAV.showWaitDialog(activity, context, DialogStore().getTextForTag("input_reassign"), false)
            if (!reassignMode.value) {
                reassignMode.value = true
                editMode.value = false
                reorderMode.value = false
            } else {
                screen.removeIndex.value = -2
                reassignMode.value = false
            }
        }
    }
}
