/*
 * Builds a Compose button that shows the current input or device label with a count of devices
 * found, and opens a scrollable dropdown of every entry in NetworkState.callbacks. Picking an
 * entry either sends it through RemoteKeyClickListener or opens a rename dialog. inputButton and
 * ShowAlert share selectedIndex: the list writes an index there, inputButton shows ShowAlert while
 * it is non-negative, and Save sets it back to -1 after storing the label. loadList is how a
 * ComposeView gets this content.
 */
package app.input

import android.content.Context
import android.view.View

import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.click.RemoteKeyClickListener
import app.raltevio.InputDatabase
import app.raltevio.InputManager

import app.state.NetworkState

import com.ixveren.myav.MyAV

class InputScreen {

    /**
     * Index into NetworkState.callbacks of the entry being renamed; -1 means no dialog. It lives
     * on the instance rather than in remember, so the dialog stays up across recompositions of
     * inputButton.
     */
    val selectedIndex = mutableStateOf(-1)
    val pendingIndex = mutableStateOf(-2)
    val removeIndex = mutableStateOf(-2)

    @Composable
    fun inputButton(activity: ComponentActivity, context: Context, buttonIndex: Int ) {
        var pressedState by remember { mutableStateOf(value = false) }
        var scope = rememberCoroutineScope()
        // Remembered so the dropdown keeps its scroll position when the button recomposes.
        var scrollState = rememberLazyListState()

        //Compute button height
        val configScreen = LocalConfiguration.current
        val screenWidth = configScreen.screenWidthDp.toFloat()
        val screenHeight = configScreen.screenHeightDp.toFloat()
        val name = activity.resources.displayMetrics.scaledDensity
        // Sizes scale with the screen: a 400x800 dp screen gives buttonWidth 200, boxHeight 480,
        // buttonHeight 48, colWidth 160 and borderWidth 4.8.
        var buttonWidth = screenWidth.toDouble() * .5
        var boxHeight = screenHeight.toDouble() * .6
        // With MyAV.lastDensityValue above 1.0, the same screen gives buttonWidth 80 and boxHeight
        // 640, so buttonHeight is 64.
        if (MyAV.lastDensityValue > 1.0) {
            buttonWidth = screenWidth.toDouble() * .2
            boxHeight = screenHeight.toDouble() * .8
        }
        val buttonHeight = boxHeight / 10
        val colWidth: Double = buttonWidth * .8
        val borderWidth = buttonHeight * .1
        // The fonts follow buttonHeight, so a 48 dp button gets 19.2sp and 12sp text.
        val fontSizeLarge = ((buttonHeight * .4).sp)
        val fontSizeSmall = (buttonHeight * .25).sp

        //Compute button colors
        val inputManager = InputManager()
        // A negative result means no entry is selected, and the check below then skips the
        // callbacks lookup.
        val currentIndex: Int = inputManager.findSelectedIndex()
        var buttonBgColor = n0.e0_2.b.d()
        var buttonFontColor = n0.e0_2.b.a()
        // The alternate colour pair is used whenever primaryLayout is 999 or the selected callback
        // is marked isSelected; otherwise the default pair stays.
        if (MyAV.primaryLayout == 999) {
            buttonBgColor = n0.e0_2.b.b()
            buttonFontColor = n0.e0_2.b.i()
        }
        if (currentIndex >= 0) {
            if (NetworkState.callbacks[currentIndex].isSelected) {
                buttonBgColor = n0.e0_2.b.b()
                buttonFontColor = n0.e0_2.b.i()
            }
        }

        //Build
        Box(
            modifier = Modifier
                .border(
                    width = (buttonHeight * .04).dp,
                    color = n0.e0_2.b.a(),
                    shape = RoundedCornerShape(borderWidth.dp))
                .clip(RoundedCornerShape(borderWidth.dp))
                .background(color = buttonBgColor)
                .width(colWidth.dp)
                .height(buttonHeight.dp)
        ) {
            // Clickable area toggles the input list
            Column(
                modifier = Modifier
                    .width(colWidth.dp)
                    .height(buttonHeight.dp)
                    .clickable {
                        // The list opens or closes only while NetworkState.pendingCount is exactly
                        // 11; at any other value a tap does nothing.
                        if (NetworkState.pendingCount == 11) {
                            pressedState = !pressedState
                        }
                    },
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // A new InputManager is created on every recomposition, so the count is read fresh
                // each time.
                var count: Int = InputManager().countAssignedInputs()
                var title: String = "Device"
                var myIndex: Int = currentIndex
                // In layout 999 the label comes from MyAV.currentLayout, unless that is 20 or
                // more, in which case currentIndex is used as in the other branch.
                if (MyAV.primaryLayout == 999) {
                    myIndex = MyAV.currentLayout
                    if (myIndex >= 20) {
                        myIndex = currentIndex
                    }
                } else {
                    title = "Input"
                    myIndex = currentIndex
                    // Outside layout 999 the shown count is one more than the assigned inputs, so
                    // 3 assigned reads "(4) devices found".
                    count += 1
                }
                // An index outside the list leaves the fixed "Device" or "Input" title in place.
                if (myIndex >= 0 && myIndex < NetworkState.callbacks.size) {
                    title = "" + NetworkState.callbacks[myIndex].defaultLabel
                }
                // Every "!" is removed from the title, so "HDMI!1" shows as "HDMI1".
                title = title.let { it.replace("!", "") }

                var labelMsg: String = "(" + count + ") devices found"
                Text(
                    text = title,
                    fontSize = fontSizeLarge,
                    textAlign = TextAlign.Center,
                    color = buttonFontColor,
                )
                Text(
                    text = labelMsg,
                    fontSize = fontSizeSmall,
                    textAlign = TextAlign.Center,
                    color = buttonFontColor,
                )

                // Themed list of inputs shown while the button is pressed
                MaterialTheme(
                    colors = MaterialTheme.colors.copy(surface = n0.e0_2.b.i()),
                    shapes = MaterialTheme.shapes.copy(medium = RoundedCornerShape(14.dp))
                ) {
                    // Expansion is driven only by pressedState, which a tap toggles, an outside
                    // touch clears, and any item pick clears.
                    DropdownMenu(
                        expanded = pressedState,
                        onDismissRequest = { pressedState = false },
                        modifier = Modifier
                            .width(buttonWidth.dp)
                            .height(boxHeight.dp)
                    ) {
                        LazyColumn(
                            state = scrollState,
                            modifier = Modifier
                                .width(buttonWidth.dp)
                                .height(boxHeight.dp)
                        ) {
                            // One row per callback, in list order; each row's position is also its
                            // index into NetworkState.callbacks.
                            items(NetworkState.callbacks.size) { index ->
                                DropdownMenuItem(onClick = {
                                    pressedState = false
                                    // An entry that carries a device (a NOAVR-<n> device or an input
                                    // assigned to one) is sent as InputButtonContent's tap sends an
                                    // input, which brings that device's remote up; any other is renamed.
                                    if (NetworkState.callbacks[index].prodOrder >= 0) {
                                        // The View is built only to carry values into the
                                        // listener: the callback's command goes in the tag, and
                                        // the content description joins buttonIndex and priority
                                        // with "%-%", so button 2 with priority 7 gives "2%-%7".
                                        val view = View(context)
                                        view.tag = NetworkState.callbacks[index].command
                                        view.contentDescription = "$buttonIndex%-%" + NetworkState.callbacks[index].priority
                                        RemoteKeyClickListener().onClick(view)
                                    } else {
                                        // Writing this state recomposes inputButton, which then
                                        // shows ShowAlert for this index.
                                        selectedIndex.value = index
                                    }
                                }) {
                                    Text(
                                        text = "" + NetworkState.callbacks[index].defaultLabel,
                                        fontSize = fontSizeSmall,
                                    )
                                }
                            }
                        }
                    }
                    // Rename dialog for the chosen input
                    if (selectedIndex.value >= 0) {
                        // Called inside the themed block, so the dialog takes the overridden
                        // surface colour.
                        ShowAlert(activity, context, selectedIndex.value)
                    }
                }
            }
        }
    }

    /**
     * Rename dialog for one callback. It starts with the userLabel, or the defaultLabel when
     * userLabel is empty; userLabel must not be null because of the !! below. remember(myIndex)
     * rebuilds the text when a different entry is chosen. Save writes the text back, persists all
     * inputs through InputDatabase keyed by productTable[primaryLayout][1], and marks column 9 of
     * that row "REARRANGED". The dialog leaves the screen when Save resets selectedIndex, because
     * inputButton shows it only while that index is non-negative.
     */
    @Composable
    fun ShowAlert (activity: ComponentActivity, context: Context, myIndex: Int) {
        val alertVisible = remember { mutableStateOf(value = true) }
        var alertTextValue by remember(myIndex) {
            var initialText = "" + NetworkState.callbacks[myIndex].defaultLabel
            var line1: String = NetworkState.callbacks[myIndex].userLabel!!
            if (line1.length > 0) {
                initialText = "" + NetworkState.callbacks[myIndex].userLabel
            }
            mutableStateOf(initialText)
        }

        AlertDialog(
            onDismissRequest = {
                alertVisible.value = false
            },
            confirmButton = {
                Row(
                    modifier = Modifier
                        .padding(8.dp),
                    horizontalArrangement = Arrangement.Center,
                ){
                    Button(
                        onClick = {
                            alertVisible.value = false
                            selectedIndex.value = -1
                            //Save name field
                            NetworkState.callbacks[myIndex].setUserLabel(alertTextValue)
                            InputDatabase().saveInputs(activity, context, MyAV.productTable[MyAV.primaryLayout][1])
                            MyAV.productTable[MyAV.primaryLayout][9] = "REARRANGED"
                        },
                        modifier = Modifier.fillMaxWidth(),
                        content = { Text(text = "Save") }
                    )
                }
            },
            dismissButton = { },
            title = {
                Column {
                    TextField(
                        value = "" + alertTextValue,
                        onValueChange = { alertTextValue = it }
                    )
                }
            }
        )

    }

    companion object {
        /**
         * Writes the given flag into whichever state is passed in.
         */
        fun setAlertVisible(alertVisible: MutableState<Boolean>, visible: Boolean) {
            alertVisible.value = visible
        }
    }

    /**
     * Replaces the view's content with inputButton; myIndex becomes the buttonIndex that is sent
     * with any entry picked from the list.
     */
    fun loadList(activity: ComponentActivity, context: Context, view: ComposeView, myIndex: Int) {
        view.apply {
            setContent {
                inputButton(activity, context, myIndex)
            }
        }
    }
}
