/*
 * Builds the body of the input dropdown: a column whose height follows the number of entries in
 * NetworkState.callbacks, holding a row of four mode buttons (edit, reorder, auto reorder,
 * reassign) and a scrolling list with one card per entry. DropdownMenuContent.invoke reads four
 * Boolean mode states from p2, creating each on first use, and derives the button backgrounds from
 * them. It also inserts or removes the "Independent" entry and may sort the entries, all before
 * the list is built. The shared mode holders, sizes and scroll state then go to
 * DropdownListContent, which lays out the cards through InputCardItem and hands
 * ScrollToSelectionCoroutine to u5.h_2.b. Both classes are entered through H or K, which only
 * delegate to invoke.
 */
package app.input

import android.content.Context
import android.graphics.Bitmap

import androidx.activity.ComponentActivity
import androidx.compose.ui.platform.l2_2
import androidx.compose.ui.platform.x0_2

import app.raltevio.RalteVio
import app.raltevio.InputManager
import app.state.NetworkState

import com.ixveren.myav.MyAV

import i0.h_2

import k5.q_2

import l.w_2

import l5.d0_2
import l5.z_2
import l5.o_2

import n0.e0_2

import o.a0_2
import o.h0_2
import o.j0_2
import o.j_2
import o.k0_2
import o.k_2
import o.l_2

import p.b0_2
import p.c0_2
import p.f0_2

import s.g_2

import t1.r_2

import u5.l0_2

import x.i_2
import x.j2_2
import x.m_2
import x.o1_2
import x.v0_2
import x.x1_2

import y4.v_2

import z0.y_2

    /**
     * Carries the sizes, colours, scroll state and screen references the dropdown body needs; most
     * of them are not used here and are passed on unchanged to DropdownListContent, and the
     * three-argument H override is the entry point that o_2(3) and q_2 call.
     */
    internal class DropdownMenuContent (private val inputScreen: InputScreen,
                                       private val activity: ComponentActivity,
                                       private val context: Context,
                                       private val flags: Int,
                                       private val outerCardPaddings : z_2,
                                       private val w : Float,
                                       private val cardPaddings: z_2,
                                       private val dropdownScrollState : f0_2,
                                       private val iconSize: Double,
                                       private val coroutineScope: l0_2,
                                       private val spaceButton: Double,
                                       private val inputImageRatio: Double,
                                       private val cardWidths: Int,
                                       private val expanded : v0_2<Boolean>,
                                       private val onbg: Long,
                                       private val offbg: Long,
                                       ) : o_2(3),
        q_2<k_2, x.k_2, Int, v_2> {
        /**
         * Forwards all three arguments to invoke and returns the shared v_2.a value, so every
         * result of this class is the same object whatever was drawn.
         */
        override fun H(p1: k_2, p2: x.k_2, p3: Int): v_2 {
            invoke(p1, p2, p3)
            return v_2.a
    }

        /**
         * Either skips the whole body through p2.z() or builds it in a fixed order: mode states,
         * optional alert, backgrounds, list entries, height, then the column with its mode row and
         * card list. The first parameter is never read.
         */
        fun  invoke(DropdownMenu : k_2, p2: x.k_2, p3: Int) {
            // Skipping happens only when the masked bits equal 16 and p2.r() is true. For example,
            // p3 = 18 gives 18 and 81 = 16, so it can skip, while p3 = 17 gives 17 and always
            // draws.
            if ((p3 and 81) == 16 && p2.r()) {
                p2.z()
            } else {
                // The m_2.Z call here and the m_2.Y call at the end are both guarded by m_2.O(),
                // so they always occur as a pair.
                if (m_2.O()) {
                    m_2.Z(42904993, p3, -1, "com.ixveren.myav.UI.Input.Input.inputButton." +
                            "<anonymous>.<anonymous>.<anonymous>.<anonymous> (Input.kt:165)")
                }
                //Remembered mode states, all starting as false
                val empty = x.k_2.a
                // The d0_2 holder, not just the state inside it, is handed to the click handlers
                // and to DropdownListContent, so every one of them reads the same state object
                // through .a.
                val editMode = d0_2<v0_2<Boolean>>()
                p2.e(-492369756)
                // The stored slot value is compared with the marker from empty.a(). Only when they
                // match is a new state built with x1_2.e(false, ...) and passed to p2.F, so a
                // stored state is reused rather than reset to false. The three blocks below repeat
                // this pattern with the same group key.
                var editState = p2.f()
                if (editState == empty.a()) {
                    editState = x1_2.e(false, null, 2, null)
                    p2.F(editState)
                }
                p2.J()
                editMode.a = editState as v0_2<Boolean>
                val reorderMode = d0_2<v0_2<Boolean>>()
                p2.e(-492369756)
                var reorderState = p2.f()
                if (reorderState == empty.a()) {
                    reorderState = x1_2.e(false, null, 2, null)
                    p2.F(reorderState)
                }
                p2.J()
                reorderMode.a = reorderState as v0_2<Boolean>
                val autoReorderMode = d0_2<v0_2<Boolean>>()
                p2.e(-492369756)
                var autoReorderState = p2.f()
                if (autoReorderState == empty.a()) {
                    autoReorderState = x1_2.e(false, null, 2, null)
                    p2.F(autoReorderState)
                }
                p2.J()
                autoReorderMode.a = autoReorderState as v0_2<Boolean>
                val reassignMode = d0_2<v0_2<Boolean>>()
                p2.e(-492369756)
                var reassignState = p2.f()
                if (reassignState == empty.a()) {
                    reassignState = x1_2.e(false, null, 2, null)
                    p2.F(reassignState)
                }
                p2.J()
                reassignMode.a = reassignState as v0_2<Boolean>
                // Auto reorder is not left to the stored state: on every call it is overwritten
                // from MyAV.autoReorderState. 0 means off, and any other value, for example 2,
                // means on.
                val reorder1 = MyAV.autoReorderState
                if (reorder1 == 0) {
                    autoReorderMode.a.value = false
                }
                else {
                    autoReorderMode.a.value = true
                }
                p2.e(-225419123)
                // A negative selectedIndex, such as -1, means nothing is selected and no alert is
                // shown. The flag argument keeps only bits 10 to 12 of flags and adds 72. For
                // example, flags = 1100 gives 1100 and 7168 = 1024, and 72 or 1024 = 1096.
                if (inputScreen.selectedIndex.value >= 0) {
                    inputScreen.showAlert(activity, context, inputScreen.selectedIndex.value, p2, 72 or (flags and 7168))
                }
                p2.J()
                // Every button starts with the e0_2.b.i() background, and each one that is on
                // switches to its own e0_2.b colour; the modes do not share a colour.
                var editBg = e0_2.b.i()
                var reorderBg = e0_2.b.i()
                var autoReorderBg = e0_2.b.i()
                var reasignBg = e0_2.b.i()
                if (editMode.a.value) {
                    editBg = e0_2.b.f()
                }
                if (reorderMode.a.value) {
                    reorderBg = e0_2.b.j()
                }
                if (autoReorderMode.a.value) {
                    autoReorderBg = e0_2.b.c()
                }
                //The Independent input is listed first while reassigning and removed otherwise
                if (reassignMode.a.value) {
                    // Adding and removing the entry both check indexOfType first, so repeated
                    // calls never add a second "Independent" entry or remove a different one. The
                    // entry goes in at position 0 so it is listed first.
                    if (InputManager().indexOfType("Independent") < 0) {
                        val independentInput = RalteVio()
                        independentInput.apply {
                            defaultLabel = "Independent"
                            type = "Independent"
                            command = "NOAVR"
                            priority = 999
                            macro = -1
                        }
                        NetworkState.callbacks.add(0, independentInput)
                    }
                    reasignBg = e0_2.b.e()
                }
                else {
                    // The index returned by indexOfType is used directly as a position in
                    // NetworkState.callbacks, so both must refer to the same ordering.
                    val independentIndex = InputManager().indexOfType("Independent")
                    if (independentIndex > -1) {
                        NetworkState.callbacks.removeAt(independentIndex)
                    }
                }
                // With nine or more entries the column keeps the outer card height. Below nine,
                // the height is w * 0.8 * count / 9, doubled under three entries. For example, 6
                // entries give 0.533 * w, 2 entries give 2/9 * 2 = 0.444, so 0.356 * w, 3 entries
                // give 0.267 * w, and 0 entries give a height of 0.
                var height =
                    outerCardPaddings.a
                if (NetworkState.callbacks.size < 9) {
                    var scaleFactor : Float = ((NetworkState.callbacks.size)/9F)
                    if (NetworkState.callbacks.size < 3) {
                        scaleFactor *= 2
                    }
                    height = w*0.8* scaleFactor

                }
                // The column is cardPaddings.a wide and uses the height worked out above, which is
                // why that height has to be settled before this line.
                val columnModifier = k0_2.o(k0_2.s(h_2.I, t1.h_2.j(cardPaddings.a.toFloat())),
                    t1.h_2.j(height.toFloat()))
                p2.e(-483455358)                                                  //Start Column
                val arrangement = o.a_2.a
                val alignment = i0.b_2.a
                // The column, the row and each button box follow the same sequence. A p2.e group
                // is opened, three values are read with p2.M from x0_2.d, i and m, p2.t() is
                // checked against x.f_2 (calling i_2.c() if it fails), and p2.l() chooses between
                // p2.G(factory) and p2.D(). The policy and the three values are then written
                // through j2_2.b before the content is invoked.
                val columnPolicy = j_2.a(arrangement.d(), alignment.d(), p2, 0)
                p2.e(-1323940314)
                val columnDensity: t1.e_2 = p2.M(x0_2.d())
                val columnLayoutDirection: r_2 = p2.M(x0_2.i())
                val columnViewConfiguration: l2_2 = p2.M(x0_2.m())
                val node = b1.f_2.s
                val columnFactory = node.a()
                val columnContent = y_2.a(columnModifier)
                if (p2.t() !is x.f_2<*>) {
                    i_2.c()
                }
                p2.q()
                if (p2.l()) {
                    p2.G(columnFactory)
                } else {
                    p2.D()
                }
                p2.s()
                val columnUpdater = j2_2.a(p2)
                j2_2.b(columnUpdater, columnPolicy, node.d())
                j2_2.b(columnUpdater, columnDensity, node.b())
                j2_2.b(columnUpdater, columnLayoutDirection, node.c())
                j2_2.b(columnUpdater, columnViewConfiguration, node.f())
                p2.h()
                // Content for this column runs only after p2.h(). The groups opened at the next
                // two lines are closed by the J/K sequence after the card list, in reverse order.
                columnContent.H(o1_2.a(o1_2.b(p2)), p2, 0)
                p2.e(2058660585)
                p2.e(-1163856341)
                val columnScope = l_2.a
                // The mode row is cardPaddings.a wide and one twelfth of the outer card height
                // tall. Each button box below uses that same height.
                val rowModifier = k0_2.o(k0_2.s(h_2.I, t1.h_2.j(cardPaddings.a.toFloat())),
                    t1.h_2.j((outerCardPaddings.a / 12).toFloat()))
                p2.e(693286680)                                                   //Start Mode Row
                val rowPolicy = h0_2.a(arrangement.c(), alignment.e(), p2, 0)
                p2.e(-1323940314)
                val rowDensity: t1.e_2 = p2.M(x0_2.d())
                val rowLayoutDirection: r_2 = p2.M(x0_2.i())
                val rowViewConfiguration: l2_2 = p2.M(x0_2.m())
                val rowFactory = node.a()
                val rowContent = y_2.a(rowModifier)
                if (p2.t() !is x.f_2<*>) {
                    i_2.c()
                }
                p2.q()
                if (p2.l()) {
                    p2.G(rowFactory)
                } else {
                    p2.D()
                }
                p2.s()
                val rowUpdater = j2_2.a(p2)
                j2_2.b(rowUpdater, rowPolicy, node.d())
                j2_2.b(rowUpdater, rowDensity, node.b())
                j2_2.b(rowUpdater, rowLayoutDirection, node.c())
                j2_2.b(rowUpdater, rowViewConfiguration, node.f())
                p2.h()
                rowContent.H(o1_2.a(o1_2.b(p2)), p2, 0)
                p2.e(2058660585)
                p2.e(-678309503)
                val rowScope = j0_2.a
                p2.e(930216849)
                // When primaryLayout is 999 the row is still opened and closed but holds no
                // buttons, and auto reorder sorting below is skipped as well.
                if (MyAV.primaryLayout != 999){
                    val cornerRadius = iconSize.toFloat()
                    // Each button box is 0.2 of cardPaddings.a wide, with a border 0.06 of that
                    // width and an icon value 0.02 of cardPaddings.a. For example, cardPaddings.a
                    // = 500 gives a 100-wide box, a 6-wide border and an icon value of 10. The
                    // corner radius comes from iconSize.
                    val editBoxSize = k0_2.o(k0_2.s(h_2.I, t1.h_2.j((cardPaddings.a * 0.2).toFloat())),
                        t1.h_2.j((outerCardPaddings.a / 12).toFloat()))
                    // Border, background and click are layered onto the sized shape in that order,
                    // so the click area matches the bordered box. The edit handler receives the
                    // edit, reorder and reassign holders.
                    val editBoxModifier = l.l_2.e(l.g_2.b(l.i_2.g(k0.d_2.a(editBoxSize,       //Edit Title Border
                        g_2.c(t1.h_2.j(cornerRadius))),
                        t1.h_2.j((cardPaddings.a * 0.2 * 0.06).toFloat()), e0_2.b.a(),
                        g_2.c(t1.h_2.j(cornerRadius))), editBg, null, 2, null), false, null, null,
                        EditButtonClick(activity, context, editMode, reorderMode, reassignMode), 7, null)
                    p2.e(733328855)                                               //Edit Title Box
                    val editPolicy = o.e_2.g(alignment.f(), false, p2, 0)
                    p2.e(-1323940314)
                    val editDensity: t1.e_2 = p2.M(x0_2.d())
                    val editLayoutDirection: r_2 = p2.M(x0_2.i())
                    val editViewConfiguration: l2_2 = p2.M(x0_2.m())
                    val editFactory = node.a()
                    val editContent = y_2.a(editBoxModifier)
                    if (p2.t() !is x.f_2<*>) {
                        i_2.c()
                    }
                    p2.q()
                    if (p2.l()) {
                        p2.G(editFactory)
                    } else {
                        p2.D()
                    }
                    p2.s()
                    val editUpdater = j2_2.a(p2)
                    j2_2.b(editUpdater, editPolicy, node.d())
                    j2_2.b(editUpdater, editDensity, node.b())
                    j2_2.b(editUpdater, editLayoutDirection, node.c())
                    j2_2.b(editUpdater, editViewConfiguration, node.f())
                    p2.h()
                    editContent.H(o1_2.a(o1_2.b(p2)), p2, 0)
                    p2.e(2058660585)
                    p2.e(-2137368960)
                    val boxScope = o.f_2.a
                    // Each icon is loaded from MyAV.filesPath plus an images path, using a
                    // separate key string per button. The key and file name must match what
                    // loadBitmap expects.
                    val editBitmap: Bitmap = MyAV.loadBitmap("input_edit",           //Start Edit Icon
                        MyAV.filesPath + "images/input_edit.webp")
                    val editIconModifier = k0_2.l(a0_2.i(h_2.I, t1.h_2.j((cardPaddings.a * 0.02).toFloat())),
                        0.0F, 1, null)
                    w_2.b(n0.f_2.c(editBitmap), "Input Edit", editIconModifier, null, null, 0.0F, null, 0, p2, 56, 248)
                    // These five calls close the four groups opened for this box plus the p2.K
                    // step, in reverse order of opening. When adding or removing a button, keep
                    // the e and J calls paired and in the same order.
                    p2.J()
                    p2.J()
                    p2.K()
                    p2.J()
                    p2.J()                                                        //End Edit Title Box
                    // Reorder is the only handler given all four mode holders. The box is built
                    // exactly like the edit box apart from its background and handler.
                    val reorderBoxModifier = l.l_2.e(l.g_2.b(l.i_2.g(k0.d_2.a(k0_2.o(k0_2.s(h_2.I,   //Reorder Title Border
                        t1.h_2.j((cardPaddings.a * 0.2).toFloat())),
                        t1.h_2.j((outerCardPaddings.a / 12).toFloat())), g_2.c(t1.h_2.j(cornerRadius))),
                        t1.h_2.j((cardPaddings.a * 0.2 * 0.06).toFloat()), e0_2.b.a(),
                        g_2.c(t1.h_2.j(cornerRadius))), reorderBg, null, 2, null), false, null, null,
                        ReorderButtonClick(activity, context, reorderMode, editMode, autoReorderMode, reassignMode),
                        7, null)
                    p2.e(733328855)                                               //Reorder Title Box
                    val reorderPolicy = o.e_2.g(alignment.f(), false, p2, 0)
                    p2.e(-1323940314)
                    val reorderDensity: t1.e_2 = p2.M(x0_2.d())
                    val reorderLayoutDirection: r_2 = p2.M(x0_2.i())
                    val reorderViewConfiguration: l2_2 = p2.M(x0_2.m())
                    val reorderFactory = node.a()
                    val reorderContent = y_2.a(reorderBoxModifier)
                    if (p2.t() !is x.f_2<*>) {
                        i_2.c()
                    }
                    p2.q()
                    if (p2.l()) {
                        p2.G(reorderFactory)
                    } else {
                        p2.D()
                    }
                    p2.s()
                    val reorderUpdater = j2_2.a(p2)
                    j2_2.b(reorderUpdater, reorderPolicy, node.d())
                    j2_2.b(reorderUpdater, reorderDensity, node.b())
                    j2_2.b(reorderUpdater, reorderLayoutDirection, node.c())
                    j2_2.b(reorderUpdater, reorderViewConfiguration, node.f())
                    p2.h()
                    reorderContent.H(o1_2.a(o1_2.b(p2)), p2, 0)
                    p2.e(2058660585)
                    p2.e(-2137368960)
                    val reorderBitmap: Bitmap = MyAV.loadBitmap("input_reorder",     //Start Reorder Icon
                        MyAV.filesPath + "images/input_reorder.webp")
                    val reorderIconModifier = k0_2.l(a0_2.i(h_2.I, t1.h_2.j((cardPaddings.a * 0.02).toFloat())),
                        0.0F, 1, null)
                    w_2.b(n0.f_2.c(reorderBitmap), "Input Reorder", reorderIconModifier, null, null, 0.0F, null, 0,
                        p2, 56, 248)
                    p2.J()
                    p2.J()
                    p2.K()
                    p2.J()
                    p2.J()                                                        //End Reorder Title Box
                    // The auto reorder handler only receives the auto reorder and reorder holders,
                    // yet whatever it sets is replaced from MyAV.autoReorderState on the next call
                    // of invoke.
                    val autoReorderBoxModifier = l.l_2.e(l.g_2.b(l.i_2.g(k0.d_2.a(k0_2.o(k0_2.s(h_2.I,   //Auto Reorder Title Border
                        t1.h_2.j((cardPaddings.a * 0.2).toFloat())),
                        t1.h_2.j((outerCardPaddings.a / 12).toFloat())), g_2.c(t1.h_2.j(cornerRadius))),
                        t1.h_2.j((cardPaddings.a * 0.2 * 0.06).toFloat()), e0_2.b.a(),
                        g_2.c(t1.h_2.j(cornerRadius))), autoReorderBg, null, 2, null), false, null, null,
                        AutoReorderButtonClick(activity, context, autoReorderMode, reorderMode), 7, null)
                    p2.e(733328855)                                               //Auto Reorder Title Box
                    val autoReorderPolicy = o.e_2.g(alignment.f(), false, p2, 0)
                    p2.e(-1323940314)
                    val autoReorderDensity: t1.e_2 = p2.M(x0_2.d())
                    val autoReorderLayoutDirection: r_2 = p2.M(x0_2.i())
                    val autoReorderViewConfiguration: l2_2 = p2.M(x0_2.m())
                    val autoReorderFactory = node.a()
                    val autoReorderContent = y_2.a(autoReorderBoxModifier)
                    if (p2.t() !is x.f_2<*>) {
                        i_2.c()
                    }
                    p2.q()
                    if (p2.l()) {
                        p2.G(autoReorderFactory)
                    } else {
                        p2.D()
                    }
                    p2.s()
                    val autoReorderUpdater = j2_2.a(p2)
                    j2_2.b(autoReorderUpdater, autoReorderPolicy, node.d())
                    j2_2.b(autoReorderUpdater, autoReorderDensity, node.b())
                    j2_2.b(autoReorderUpdater, autoReorderLayoutDirection, node.c())
                    j2_2.b(autoReorderUpdater, autoReorderViewConfiguration, node.f())
                    p2.h()
                    autoReorderContent.H(o1_2.a(o1_2.b(p2)), p2, 0)
                    p2.e(2058660585)
                    p2.e(-2137368960)
                    val autoReorderBitmap: Bitmap = MyAV.loadBitmap("input_reorder_auto",    //Start Auto Reorder Icon
                        MyAV.filesPath + "images/input_reorder_auto.webp")
                    val autoReorderIconModifier = k0_2.l(a0_2.i(h_2.I,
                        t1.h_2.j((cardPaddings.a * 0.02).toFloat())), 0.0F, 1, null)
                    w_2.b(n0.f_2.c(autoReorderBitmap), "Auto Input Reorder", autoReorderIconModifier, null, null,
                        0.0F, null, 0, p2, 56, 248)
                    p2.J()
                    p2.J()
                    p2.K()
                    p2.J()
                    p2.J()                                                        //End Auto Reorder Title Box
                    // Unlike the other three boxes, the click call here wraps the sized shape
                    // before the border and background are added. The handler also receives
                    // inputScreen along with the reassign, reorder and edit holders.
                    val reassignBoxModifier = l.g_2.b(l.i_2.g(k0.d_2.a(l.l_2.e(k0_2.o(k0_2.s(h_2.I,   //Reassign Title Border
                        t1.h_2.j((cardPaddings.a * 0.2).toFloat())),
                        t1.h_2.j((outerCardPaddings.a / 12).toFloat())), false, null, null,
                        ReassignButtonClick(activity, context, reassignMode, reorderMode, editMode, inputScreen),
                        7, null), g_2.c(t1.h_2.j(cornerRadius))),
                        t1.h_2.j((cardPaddings.a * 0.2 * 0.06).toFloat()), e0_2.b.a(),
                        g_2.c(t1.h_2.j(cornerRadius))), reasignBg, null, 2, null)
                    p2.e(733328855)                                               //Reassign Title Box
                    val reassignPolicy = o.e_2.g(alignment.f(), false, p2, 0)
                    p2.e(-1323940314)
                    val reassignDensity: t1.e_2 = p2.M(x0_2.d())
                    val reassignLayoutDirection: r_2 = p2.M(x0_2.i())
                    val reassignViewConfiguration: l2_2 = p2.M(x0_2.m())
                    val reassignFactory = node.a()
                    val reassignContent = y_2.a(reassignBoxModifier)
                    if (p2.t() !is x.f_2<*>) {
                        i_2.c()
                    }
                    p2.q()
                    if (p2.l()) {
                        p2.G(reassignFactory)
                    } else {
                        p2.D()
                    }
                    p2.s()
                    val reassignUpdater = j2_2.a(p2)
                    j2_2.b(reassignUpdater, reassignPolicy, node.d())
                    j2_2.b(reassignUpdater, reassignDensity, node.b())
                    j2_2.b(reassignUpdater, reassignLayoutDirection, node.c())
                    j2_2.b(reassignUpdater, reassignViewConfiguration, node.f())
                    p2.h()
                    reassignContent.H(o1_2.a(o1_2.b(p2)), p2, 0)
                    p2.e(2058660585)
                    p2.e(-2137368960)
                    // The icon key and file name are spelled "reasign", and the content
                    // description reads "Auto Input Reassign".
                    val reassignBitmap: Bitmap = MyAV.loadBitmap(                    //Start Reassign Icon
                        "input_reasign",
                        MyAV.filesPath + "images/input_reasign.webp"
                    )
                    val reassignIconModifier = k0_2.l(a0_2.i(h_2.I,
                        t1.h_2.j((cardPaddings.a * 0.02).toFloat())), 0.0F, 1, null)
                    w_2.b(n0.f_2.c(reassignBitmap), "Auto Input Reassign", reassignIconModifier, null, null, 0.0F,
                        null, 0, p2, 56, 248)
                    p2.J()
                    p2.J()
                    p2.K()
                    p2.J()
                    p2.J()                                                        //End Reassign Title Box
                }
                // These six calls close the five groups opened for the mode row plus its p2.K
                // step, ending the row before the card list is placed in the outer column.
                p2.J()
                p2.J()
                p2.J()
                p2.K()
                p2.J()
                p2.J()                                                            //End Mode Row

                if (MyAV.primaryLayout !=999) {
                    // Sorting is done before DropdownListContent is built, so the cards are laid
                    // out in production order whenever auto reorder is on.
                    if (autoReorderMode.a.value) {
                        InputManager().sortByProdOrder()
                    }
                }
                // The same dropdownScrollState goes both to the list and to DropdownListContent,
                // so the later scroll to the selected input works on this list. The mode holders
                // are passed as holders, keeping their state shared.
                p.f_2.a(null, dropdownScrollState, null, false, null, null, null, false,   //Start Card Column
                    DropdownListContent(coroutineScope, inputScreen, spaceButton, iconSize, cardPaddings,
                        reorderMode, flags, editMode, inputImageRatio, reassignMode, context, cardWidths,
                        activity, expanded, onbg, offbg, dropdownScrollState),
                    p2, 0, 253)      //End Card Column
                // Closes the four groups opened for the outer column plus its p2.K step. After
                // that the m_2 trace call is ended.
                p2.J()
                p2.J()
                p2.K()
                p2.J()
                p2.J()                          //End Column
                if (m_2.O()) {
                    m_2.Y()
                }
            }
        }
    }

    /**
     * Builds the card list inside the lazy column. It uses the sizes, colours, mode holders and
     * scroll state handed over from DropdownMenuContent, and the one-argument K override is its
     * entry point for o_2(1) and k5.l_2.
     */
    internal class DropdownListContent (private val coroutineScope: l0_2,
                                       private val inputScreen: InputScreen,
                                       private val spaceButton: Double,
                                       private val iconSize: Double,
                                       private val cardPaddings: z_2,
                                       private val reorderMode: d0_2<v0_2<Boolean>>,
                                       private val flags: Int,
                                       private val editMode: d0_2<v0_2<Boolean>>,
                                       private val inputImageRatio: Double,
                                       private val reassignMode: d0_2<v0_2<Boolean>>,
                                       private val context: Context,
                                       private val cardWidths: Int,
                                       private val activity: ComponentActivity,
                                       private val expanded : v0_2<Boolean>,
                                       private val onbg: Long,
                                       private val offbg: Long,
                                       private val dropdownScrollState : f0_2,
                                       ) : o_2(1),
        k5.l_2<c0_2, v_2> {
        /**
         * Forwards the list scope to invoke and returns v_2.a, matching the pattern of H above.
         */
        override fun K(p1: c0_2): v_2 {
            invoke(p1)
            return v_2.a
        }

        fun invoke(LazyColumn: c0_2) {
            // The item count is read from NetworkState.callbacks.size when this runs. Any
            // "Independent" entry or auto sort applied earlier in DropdownMenuContent.invoke is
            // therefore already included in that count. Every item is produced by the same
            // InputCardItem instance under one fixed key.
            b0_2.a(LazyColumn, NetworkState.callbacks.size, null, null,      //Start Card Row Repeater
                e0.c_2.c(-1643411474, true,
                    InputCardItem(inputScreen, spaceButton, iconSize, cardPaddings, reorderMode, flags, editMode,
                        inputImageRatio, reassignMode, context, cardWidths, activity, expanded, onbg, offbg)),
                6, null)                       //End Card Row Repeater
            // On every call a new ScrollToSelectionCoroutine holding dropdownScrollState is handed
            // to u5.h_2.b together with coroutineScope. This happens after the items have been
            // described.
            u5.h_2.b(coroutineScope, null, null,              //Start Drop to current input
                ScrollToSelectionCoroutine(dropdownScrollState, null), 3, null)
        }
    }
