/*
 * Draws one row of the input list: a button box coloured by removal, selection and preset state,
 * plus optional side controls. In move mode, the rows just above and below the pending input show
 * arrow buttons. These swap that input with its neighbour in NetworkState.inputs, shift
 * input.pendingIndex and recompute MyAV.scrollIndex. Outside edit and move mode, a row with a
 * non-negative product shows a jump button. That button clears preset column 13 for the group,
 * sends the preset through DeviceConnector and closes the popup. The MutableState flags belong to
 * the caller, so clicks here change what the caller's other composables read.
 */
package app.input

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import app.device.DeviceConnector
import app.list.ListPosition
import app.state.NetworkState
import com.ixveren.myav.MyAV
import java.util.Collections

/**
 * Holds the row's sizes, colours and the caller's state flags; renderItem is called with each list
 * index from inside a lazy list.
 */
class InputListItemContent(
    private val input: Input,
    private val rowHeight: Double,
    private val cornerRadius: Double,
    private val rowWidth: Float,
    private val moveMode: MutableState<Boolean>,
    private val listIndex: Int,
    private val editMode: MutableState<Boolean>,
    private val scale: Double,
    private val showOptions: MutableState<Boolean>,
    private val context: Context,
    private val groupIndex: Int,
    private val activity: ComponentActivity,
    private val showPopup: MutableState<Boolean>,
    private val accentColor: Long,
    private val labelColor: Long
) {
    /**
     * Reads the entry at index from NetworkState.inputs on every recomposition and derives the
     * colours and texts before laying out the row.
     */
    @Composable
    fun renderItem(itemScope: LazyItemScope, index: Int) {
        // A null slot draws nothing, not even the spacer, so it takes no height in the list.
        if (NetworkState.inputs[index] != null) {
            var bOff = Color.LightGray
            var textColor = Color.Green
            var borderColor = Color.Black
            var iconColor = Color.Black
            // Marks the pending removal row with white text and a yellow border, unless its title
            // contains "!". For example, with _removeIndex 3 and title "Tuner", row 3 is marked;
            // with "Tuner!" it keeps the default colours.
            if (input._removeIndex.value.toInt() == index) {
                val title: String = NetworkState.inputs[index].title!!
                if (!title.contains("!")) {
                    textColor = Color.White
                    borderColor = Color.Yellow
                }
            }
            // Selection darkens the background and turns the border and icon yellow, but leaves
            // the text colour from the removal check.
            if (NetworkState.inputs[index].isSelected) {
                bOff = Color.DarkGray
                borderColor = Color.Yellow
                iconColor = Color.Yellow
            }
            val inputId = NetworkState.inputs[index].inputId

            // Any "!" characters are removed from the name before it is shown.
            var label: String = "" + NetworkState.inputs[index].name
            label = label.replace("!", "")
            // A custom label replaces the name
            if (NetworkState.inputs[index].customLabel!!.length > 0) {
                label = "" + NetworkState.inputs[index].customLabel
            }
            // The subLabel is the default subtitle; it is replaced below when the product table
            // has a non-null entry at column 47.
            var subText: String = "" + NetworkState.inputs[index].subLabel
            val thisProd = NetworkState.inputs[index].product

            val thisInputCommand = NetworkState.inputs[index].command
            println("INPUTPOP==== thisInputCommand=${thisInputCommand}")
            // For example, with product 5 and productsPICKED[5][47] equal to "X", subText becomes
            // "X"; a product of -1 skips the table lookup.
            if (thisProd != null && thisProd.toInt() > -1 && MyAV.productsPICKED[thisProd.toInt()][47] != null) {
                subText = MyAV.productsPICKED[thisProd.toInt()][47]
            }
            val prod = NetworkState.inputs[index].product
            // A command containing "NOAVR" only tints the background; the preset check below can
            // still override that tint.
            if (thisInputCommand !== null && thisInputCommand.contains("NOAVR")) {
                bOff = Color(0xFFE3C3B8)
            }
            // Checked last, so in view mode 999 the row matching presetIndex shows the dark,
            // yellow-bordered look, whatever the earlier checks set.
            if (MyAV.viewMode == 999 && MyAV.presetIndex < 20 && index == MyAV.presetIndex) {
                bOff = Color.DarkGray
                borderColor = Color.Yellow
                iconColor = Color.Yellow
            }
            // Leaves a 2dp gap above each row.
            Spacer(modifier = Modifier.height(2.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(rowHeight.dp)
            ) {
                // The button takes 80% of rowWidth, and its border is 4% of rowHeight; for
                // example, rowHeight 60 gives a 2.4dp border.
                BoxWithConstraints(
                    modifier = Modifier
                        .border((rowHeight * 0.04).dp, Color.Black, RoundedCornerShape(cornerRadius.dp))
                        .clip(RoundedCornerShape(cornerRadius.dp))
                        .background(bOff)
                        .height(rowHeight.dp)
                        .width((rowWidth * 0.8).dp)
                ) {
                    InputButtonContent(
                        inputId, rowHeight, scale, editMode, moveMode, showOptions, context, index,
                        groupIndex, activity, input, subText, showPopup, label, iconColor, accentColor,
                        textColor, borderColor, labelColor
                    )
                }
                // The up arrow sits on the row directly above the pending input. With pendingIndex
                // 4, row 3 shows it; a click swaps entries 3 and 4 and sets pendingIndex to 3, so
                // the arrow moves to row 2 on the next recomposition.
                if (moveMode.value && index == input.pendingIndex.value.toInt() - 1) {
                    // Move selected input button up
                    Column(
                        modifier = Modifier
                            .clip(CircleShape)
                            .background(Color.LightGray)
                            .fillMaxSize()
                            .width((rowWidth * 0.2).dp)
                            .clickable {
                                // The swap reads pendingIndex before it is changed on the next
                                // line, so both indices still name the old position.
                                Collections.swap(
                                    NetworkState.inputs,
                                    input.pendingIndex.value.toInt() - 1,
                                    input.pendingIndex.value.toInt()
                                )
                                input.pendingIndex.value = input.pendingIndex.value.toInt() - 1
                                // Recomputed after every swap, because the list order has changed.
                                MyAV.scrollIndex = ListPosition().calculate()
                            },
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The up and down arrows share one bitmap, rotated 270 and 90 degrees.
                        val filebitmap = MyAV.loadBitmap("jumpto", MyAV.appPath + "images/jumpto.webp")
                        Image(
                            bitmap = filebitmap.asImageBitmap(),
                            contentDescription = "UP",
                            modifier = Modifier
                                .fillMaxSize()
                                .graphicsLayer { rotationZ = 270.0f }
                        )
                    }
                }
                // The down arrow mirrors the up arrow. With pendingIndex 4, row 5 shows it; a
                // click swaps 5 and 4 and sets pendingIndex to 5.
                if (moveMode.value && index == input.pendingIndex.value.toInt() + 1) {
                    // Move selected input button down
                    Column(
                        modifier = Modifier
                            .clip(CircleShape)
                            .background(Color.LightGray)
                            .fillMaxSize()
                            .width((rowWidth * 0.2).dp)
                            .clickable {
                                Collections.swap(
                                    NetworkState.inputs,
                                    input.pendingIndex.value.toInt() + 1,
                                    input.pendingIndex.value.toInt()
                                )
                                input.pendingIndex.value = input.pendingIndex.value.toInt() + 1
                                MyAV.scrollIndex = ListPosition().calculate()
                            },
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        val filebitmap = MyAV.loadBitmap("jumpto", MyAV.appPath + "images/jumpto.webp")
                        Image(
                            bitmap = filebitmap.asImageBitmap(),
                            contentDescription = "DOWN",
                            modifier = Modifier
                                .fillMaxSize()
                                .graphicsLayer { rotationZ = 90.0f }
                        )
                    }
                }

                // Only rows with a product of 0 or more get a jump button, and only outside edit
                // mode, move mode and view mode 999.
                if (!editMode.value && !moveMode.value && prod != null && MyAV.viewMode != 999 && prod.toInt() >= 0) {
                    // An empty box giving a 10% rowWidth gap before the jump button.
                    Box(modifier = Modifier.width((rowWidth * 0.1).dp)) {
                    }
                    // Jump to preset
                    Box(
                        modifier = Modifier
                            .width((rowWidth * 0.2).dp)
                            .fillMaxHeight()
                            .clickable {
                                // pendingCount is 10 while the preset is sent and 11 afterwards;
                                // scrollToSelection only scrolls when it reads 11.
                                NetworkState.pendingCount = 10
                                MyAV.jumpTargets[1][0] = "" + groupIndex
                                MyAV.jumpFlag = 1
                                MyAV.presetIndex = prod
                                MyAV.presetOffset = 0
                                MyAV.refreshPresets = true
                                // Clears column 13 row by row, stopping at the first row whose
                                // column 0 is null, or after 200 rows.
                                for (i in 0 until 200) {
                                    if (MyAV.presets[groupIndex][i][0] == null) {
                                        break
                                    }
                                    // The row check and the clear both use presets[groupIndex].
                                    MyAV.presets[groupIndex][i][13] = ""
                                }
                                // Sends the product id as the preset, with 1 as the last argument.
                                DeviceConnector().sendPreset(activity, context, prod, 1)
                                NetworkState.pendingCount = 11
                                showPopup.value = false
                            }
                    ) {
                        val filebitmap = MyAV.loadBitmap("jumpto", MyAV.appPath + "images/jumpto.webp")
                        Image(
                            bitmap = filebitmap.asImageBitmap(),
                            contentDescription = "Jump To",
                            modifier = Modifier.fillMaxSize()
                        )
                    }
                }
            }
        }
    }
}
