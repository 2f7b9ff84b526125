/*
 * Hides the alert and clears the screen's selection state. When a reorder target was chosen
 * (pendingIndex above -1), it first saves the inputs for the primary layout's product entry and
 * marks that entry REARRANGED. Afterwards selectedIndex is -1, and pendingIndex and removeIndex
 * are -2.
 */
package app.input

import android.content.Context
import androidx.activity.ComponentActivity
import app.raltevio.InputDatabase
import com.ixveren.myav.MyAV
import x.v0_2

class ResetInputAction(
    private val screen: InputScreen,
    private val activity: ComponentActivity,
    private val context: Context,
    private val alertVisible: v0_2<Boolean>
) : () -> Unit {
    override fun invoke(): Unit = resetState()

    fun resetState() {
        InputScreen.setAlertVisible(alertVisible, visible = false)
        if (screen.pendingIndex.value > -1) {
            InputDatabase().saveInputs(
                activity,
                context,
                MyAV.productTable[MyAV.primaryLayout][1]
            )
            MyAV.productTable[MyAV.primaryLayout][9] = "REARRANGED"
        }
        screen.selectedIndex.value = -1
        screen.pendingIndex.value = -2
        screen.removeIndex.value = -2
    }
}
