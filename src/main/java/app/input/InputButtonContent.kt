/*
 * Draws one input button and handles taps on it according to the screen's current mode.
 * drawInputContent first adds a small colored status box when inputState is known. It then builds
 * a column that holds either the source and name texts or, for DLNA and Spotify, a logo bitmap.
 * The tap handler reads the entry at index in NetworkState.callbacks and checks the editMode,
 * reorderMode and reassignMode flags shared with the toggle actions. It either sends the input's
 * remote key or stores the index in the screen's selectedIndex, pendingIndex or removeIndex for
 * later handling. Reassignment takes two taps: the first stores removeIndex and the second swaps
 * the two inputs.
 */
package app.input

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import androidx.activity.ComponentActivity
import androidx.compose.ui.platform.x0_2
import app.click.RemoteKeyClickListener
import app.raltevio.InputManager
import app.data.DialogStore
import app.state.NetworkState
import com.ixveren.myav.MyAV

import l.w_2

import n0.e0_2

import o.a0_2
import o.h0_2
import o.h_2
import o.j0_2
import o.j_2
import o.l_2
import o.n0_2

import s.g_2

import v.w0_2

import x.f_2
import x.i_2
import x.j2_2
import x.k_2
import x.m_2
import x.o1_2
import x.v0_2

import z0.y_2

/**
 * Every tap branch reads NetworkState.callbacks[index], so index must point at an existing entry
 * when the button is tapped. position is only copied into the text handed to
 * RemoteKeyClickListener.
 */
class InputButtonContent(
    private val inputState: Int?,
    private val baseSize: Double,
    private val scale: Double,
    private val editMode: v0_2<Boolean>,
    private val reorderMode: v0_2<Boolean>,
    private val reassignMode: v0_2<Boolean>,
    private val context: Context,
    private val index: Int,
    private val position: Int,
    private val activity: ComponentActivity,
    private val screen: InputScreen,
    private val name: String,
    private val alertVisible: v0_2<Boolean>,
    private val source: String,
    private val textColor: Long,
    private val textSize: Long,
    private val backgroundColor: Long,
    private val secondaryTextColor: Long,
    private val secondaryTextSize: Long
) : Function3<h_2, k_2, Int, Unit> {
    override fun invoke(it: h_2, composer: k_2, changed: Int): Unit =
        drawInputContent(it, composer, changed)

    fun drawInputContent(it: h_2, composer: k_2, changed: Int) {
        // Skip when the composer reports nothing has changed
        if ((changed and 81) != 16 || !composer.r()) {
            if (m_2.O()) {
                m_2.Z(
                    2122683769,
                    changed,
                    -1,
                    "com.ixveren.myav.UI.Input.Input.inputButton.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (Input.kt:522)"
                )
            }
            composer.e(-1306073698)
            if (inputState != null) {
                // The box side is a quarter of baseSize, so baseSize 80 gives a 20 by 20 box. The
                // value 0.1 × boxSize, here 2, is passed next to colors.a() further down.
                val boxSize: Double = baseSize * 0.25
                // Status box is only drawn for a known input state
                if (inputState > -1) {
                    val modifier: i0.h_2 = i0.h_2.I
                    val colors: e0_2.a_2 = e0_2.b
                    val connectionColor: Long = colors.f()
                    // Example: inputState 1 gives colors.c(), while inputState 0 or 2 gives
                    // colors.f().
                    val connectedColor: Long = if (inputState == 1) colors.c() else connectionColor
                    composer.e(-483455358)
                    val columnMeasure = j_2.a(
                        o.a_2.a.d(),
                        i0.b_2.a.d(),
                        composer,
                        0
                    )
                    composer.e(-1323940314)
                    val density = composer.M(x0_2.d())
                    val layoutDir = composer.M(x0_2.i())
                    val viewCfg = composer.M(x0_2.m())
                    val nodeCompanion = b1.f_2.s
                    val constr = nodeCompanion.a()
                    val modMat2 = y_2.a(modifier)
                    // The status column, its row, the box and the content column each repeat the
                    // same sequence of steps. That sequence is: a measure value, three composer.M
                    // reads, a branch on composer.l() choosing composer.G(constr) or composer.D(),
                    // four j2_2.b updates, then modMat.H. Any change to one block should keep its
                    // steps in this order.
                    if (composer.t() !is f_2) {
                        i_2.c()
                    }
                    composer.q()
                    if (composer.l()) {
                        composer.G(constr)
                    } else {
                        composer.D()
                    }
                    composer.s()
                    val updater2 = j2_2.a(composer)
                    j2_2.b(updater2, columnMeasure, nodeCompanion.d())
                    j2_2.b(updater2, density, nodeCompanion.b())
                    j2_2.b(updater2, layoutDir, nodeCompanion.c())
                    j2_2.b(updater2, viewCfg, nodeCompanion.f())
                    composer.h()
                    modMat2.H(o1_2.a(o1_2.b(composer)), composer, 0)
                    composer.e(2058660585)
                    composer.e(-1163856341)
                    val columnScope = l_2.a
                    // The first item of the outer column takes 0.7 of baseSize, 56 for baseSize
                    // 80, and comes ahead of the row holding the box.
                    n0_2.a(
                        o.k0_2.o(modifier, t1.h_2.j((baseSize * 0.7).toFloat())),
                        composer,
                        0
                    )
                    composer.e(693286680)
                    val rowMeasure2 = h0_2.a(
                        o.a_2.a.c(),
                        i0.b_2.a.e(),
                        composer,
                        0
                    )
                    composer.e(-1323940314)
                    val density2 = composer.M(x0_2.d())
                    val layoutDir2 = composer.M(x0_2.i())
                    val viewCfg2 = composer.M(x0_2.m())
                    val constr2 = nodeCompanion.a()
                    val modMat3 = y_2.a(modifier)
                    if (composer.t() !is f_2) {
                        i_2.c()
                    }
                    composer.q()
                    if (composer.l()) {
                        composer.G(constr2)
                    } else {
                        composer.D()
                    }
                    composer.s()
                    val updater3 = j2_2.a(composer)
                    j2_2.b(updater3, rowMeasure2, nodeCompanion.d())
                    j2_2.b(updater3, density2, nodeCompanion.b())
                    j2_2.b(updater3, layoutDir2, nodeCompanion.c())
                    j2_2.b(updater3, viewCfg2, nodeCompanion.f())
                    composer.h()
                    modMat3.H(o1_2.a(o1_2.b(composer)), composer, 0)
                    composer.e(2058660585)
                    composer.e(-678309503)
                    val rowScope = j0_2.a
                    // This value comes from 0.9 of scale rather than from baseSize, so changing
                    // scale alters it but leaves the box side unchanged.
                    n0_2.a(
                        o.k0_2.s(modifier, t1.h_2.j((scale * 0.9).toFloat())),
                        composer,
                        0
                    )
                    // The 20f value is built twice with g_2.c: once with the starting modifier,
                    // and once after colors.a() and the 0.1 × boxSize value.
                    val bgModifier = l.i_2.g(
                        k0.d_2.a(
                            modifier,
                            g_2.c(t1.h_2.j(20f))
                        ),
                        t1.h_2.j((0.1 * boxSize).toFloat()),
                        colors.a(),
                        g_2.c(t1.h_2.j(20f))
                    )
                    val side = boxSize.toFloat()
                    // side is applied through both o.k0_2.s and o.k0_2.o with the same number, and
                    // connectedColor is passed along with the result.
                    val contentModifier = l.g_2.b(
                        o.k0_2.o(
                            o.k0_2.s(bgModifier, t1.h_2.j(side)),
                            t1.h_2.j(side)
                        ),
                        connectedColor,
                        null,
                        2,
                        null
                    )
                    composer.e(733328855)
                    val boxMeasure = o.e_2.g(
                        i0.b_2.a.f(),
                        false,
                        composer,
                        0
                    )
                    composer.e(-1323940314)
                    val density3 = composer.M(x0_2.d())
                    val layoutDir3 = composer.M(x0_2.i())
                    val viewCfg3 = composer.M(x0_2.m())
                    val constr3 = nodeCompanion.a()
                    val modMat4 = y_2.a(contentModifier)
                    if (composer.t() !is f_2) {
                        i_2.c()
                    }
                    composer.q()
                    if (composer.l()) {
                        composer.G(constr3)
                    } else {
                        composer.D()
                    }
                    composer.s()
                    val updater4 = j2_2.a(composer)
                    j2_2.b(updater4, boxMeasure, nodeCompanion.d())
                    j2_2.b(updater4, density3, nodeCompanion.b())
                    j2_2.b(updater4, layoutDir3, nodeCompanion.c())
                    j2_2.b(updater4, viewCfg3, nodeCompanion.f())
                    composer.h()
                    modMat4.H(o1_2.a(o1_2.b(composer)), composer, 0)
                    composer.e(2058660585)
                    composer.e(-2137368960)
                    val boxScope = o.f_2.a
                    composer.J()
                    composer.J()
                    composer.K()
                    composer.J()
                    composer.J()
                    composer.J()
                    composer.J()
                    composer.K()
                    composer.J()
                    composer.J()
                    composer.J()
                    composer.J()
                    composer.K()
                    composer.J()
                    composer.J()
                }
            }
            composer.J()
            // mod is the plain starting value reused for the tap-handling column, the name text
            // and the logo.
            val mod: i0.h_2 = i0.h_2.I
            // The handler checks the three modes one after another with no else between them. Each
            // toggle action that turns one of them on turns the other two off, so normally only
            // one branch matches a tap.
            val clickable: i0.h_2 = l.l_2.e(
                o.k0_2.n(
                    a0_2.i(mod, t1.h_2.j(2f)),
                    0f,
                    1,
                    null
                ),
                false,
                null,
                null,
                {
                    // With no mode active, a tap acts as a remote key press. A throwaway View
                    // carries the entry's command as its tag and the position text as its
                    // description, and RemoteKeyClickListener.onClick receives it as the clicked
                    // view. The alert flag is cleared afterwards.
                    if (!editMode.value && !reorderMode.value && !reassignMode.value) {
                        val viewObj = View(context)
                        // Concatenating with "" turns command into a String, and a null command
                        // becomes the text "null".
                        viewObj.setTag("" + NetworkState.callbacks[index].command)
                        // The listener reads the position and the input's key row from the
                        // content description, split by "%-%"; for position 3 and row 17 it is
                        // "3%-%17".
                        viewObj.setContentDescription("$position%-%" + NetworkState.callbacks[index].priority)
                        val listen = RemoteKeyClickListener()
                        listen.onClick(viewObj)
                        InputScreen.setAlertVisible(alertVisible, visible = false)
                    }
                    // Names containing "!" cannot be edited, moved or reassigned
                    if (editMode.value) {
                        // displayLabel is read with !!, so a null label throws
                        // NullPointerException here; the reorder and reassign branches read it the
                        // same way.
                        val deviceName = NetworkState.callbacks[index].displayLabel!!
                        if (deviceName.contains("!")) {
                            MyAV.showWaitDialog(
                                activity,
                                context,
                                DialogStore().getTextForTag("input_noindie"),
                                true
                            )
                        } else {
                            // selectedIndex keeps the entry chosen for editing until
                            // ResetInputAction sets it back to -1.
                            screen.selectedIndex.value = index
                        }
                    }
                    if (reorderMode.value) {
                        val deviceName2 = NetworkState.callbacks[index].displayLabel!!
                        if (deviceName2.contains("!")) {
                            MyAV.showWaitDialog(
                                activity,
                                context,
                                DialogStore().getTextForTag("input_cant_move_indie"),
                                false
                            )
                        } else {
                            // A pendingIndex above -1 is what later makes ResetInputAction save
                            // the inputs and mark the layout REARRANGED.
                            screen.pendingIndex.value = index
                        }
                    }
                    // A negative removeIndex means no first input has been picked yet. -2 is the
                    // value stored after each exchange and by the reassign toggle.
                    if (reassignMode.value) {
                        val inputNumber = NetworkState.callbacks[index].prodOrder
                        if (screen.removeIndex.value < 0) {
                            // A null prodOrder ends the first tap without any dialog and without
                            // storing removeIndex.
                            if (inputNumber != null) {
                                if (inputNumber < 0) {
                                    DialogStore().getTextForTag("input_no_device")
                                } else {
                                    val deviceName3 = NetworkState.callbacks[index].displayLabel!!
                                    if (!deviceName3.contains("!")) {
                                        MyAV.showWaitDialog(
                                            activity,
                                            context,
                                            DialogStore().getTextForTag("input_choose_input") + " " + name,
                                            false
                                        )
                                        // The first tap remembers this index. The prompt appends
                                        // this button's name after the input_choose_input text.
                                        screen.removeIndex.value = index
                                    } else {
                                        MyAV.showWaitDialog(
                                            activity,
                                            context,
                                            DialogStore().getTextForTag("input_cant_reassign_indie"),
                                            false
                                        )
                                    }
                                }
                            }
                        } else {
                            // On the second tap only the newly tapped label is checked for "!",
                            // because the first one was checked when it was stored.
                            val deviceName4 = NetworkState.callbacks[index].displayLabel!!
                            if (deviceName4.contains("!")) {
                                MyAV.showWaitDialog(
                                    activity,
                                    context,
                                    DialogStore().getTextForTag("input_cant_reassign_indie"),
                                    false
                                )
                            } else {
                                // Example: tapping entry 2 and then entry 5 calls swapInputs with
                                // 5 as index and 2 as removeIndex.
                                InputManager().swapInputs(
                                    activity,
                                    context,
                                    index,
                                    screen.removeIndex.value
                                )
                            }
                            // Whether the swap ran or was refused, the exchange ends here.
                            // removeIndex returns to -2 and reassign mode switches off, so another
                            // reassignment needs the toggle again.
                            screen.removeIndex.value = -2
                            reassignMode.value = false
                        }
                    }
                },
                7,
                null
            )
            val startCenter: i0.b_2.b_3 = i0.b_2.a.b()
            composer.e(-483455358)
            val contentMeasure = j_2.a(o.a_2.a.d(), startCenter, composer, 48)
            composer.e(-1323940314)
            val density5 = composer.M(x0_2.d())
            val layoutDir5 = composer.M(x0_2.i())
            val viewCfg5 = composer.M(x0_2.m())
            val contentNode = b1.f_2.s
            val constr5 = contentNode.a()
            // The modifier built with the tap handler is used for this whole column, so the texts
            // and the logo share that one handler.
            val modMat5 = y_2.a(clickable)
            if (composer.t() !is f_2) {
                i_2.c()
            }
            composer.q()
            if (composer.l()) {
                composer.G(constr5)
            } else {
                composer.D()
            }
            composer.s()
            val updater5 = j2_2.a(composer)
            j2_2.b(updater5, contentMeasure, contentNode.d())
            j2_2.b(updater5, density5, contentNode.b())
            j2_2.b(updater5, layoutDir5, contentNode.c())
            j2_2.b(updater5, viewCfg5, contentNode.f())
            composer.h()
            modMat5.H(o1_2.a(o1_2.b(composer)), composer, 0)
            composer.e(2058660585)
            composer.e(-1163856341)
            val contentScope = l_2.a
            // DLNA and Spotify sources show a logo instead of text
            if (source != "DLNA" && source != "Spotify") {
                composer.e(-345305584)
                // source goes out with textColor and textSize. name follows with
                // secondaryTextColor, secondaryTextSize and a modifier carrying backgroundColor.
                w0_2.b(
                    source, null, textColor, textSize, null, null, null, 0L, null, null, 0L, 0, false, 0, null, null,
                    composer, 0, 0, 65522
                )
                val nameModifier = l.g_2.b(mod, backgroundColor, null, 2, null)
                w0_2.b(
                    name, nameModifier, secondaryTextColor, secondaryTextSize, null, null, null, 0L, null, null, 0L, 0,
                    false, 0, null, null, composer, 0, 0, 65520
                )
                composer.J()
            } else {
                composer.e(-345306002)
                // Only the exact, case-sensitive strings "DLNA" and "Spotify" reach here. For
                // Spotify the file read is MyAV.filesPath + "images/spotify_logo.webp", and
                // logoName is passed along with the bitmap.
                val logoName = if (source == "Spotify") "spotify_logo" else "dlna_logo"
                val bitmap: Bitmap = MyAV.loadBitmap(logoName, MyAV.filesPath + "images/" + logoName + ".webp")
                val logoModifier = o.k0_2.l(mod, 0f, 1, null)
                w_2.b(n0.f_2.c(bitmap), logoName, logoModifier, null, null, 0f, null, 0, composer, 392, 248)
                composer.J()
            }
            composer.J()
            composer.J()
            composer.K()
            composer.J()
            composer.J()
            if (m_2.O()) {
                m_2.Y()
            }
        } else {
            composer.z()
        }
    }
}
