/*
 * Shows a tappable home image inside a bordered, rounded box whose size follows the screen. load
 * installs a LoadContent object as the content of a compose view, and LoadContent calls homeButton
 * with the activity and context captured from load. homeButton reads the screen configuration,
 * derives every size from buttonWidth and buttonHeight, then emits a box that holds a clickable
 * column, which in turn holds the bitmap. Tapping runs ShowToastAction, which refreshes the home
 * screen. A restart object lets the composer rerun homeButton alone with the same activity and
 * context.
 */
package app.input;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import androidx.activity.ComponentActivity;
import androidx.compose.ui.platform.h0_2;
import androidx.compose.ui.platform.l2_2;
import androidx.compose.ui.platform.w0_2;
import androidx.compose.ui.platform.x0_2;

import com.ixveren.myav.MyAV;

import i0.h_2;

import k5.p_2;
import k5.q_2;

import l.i_2;
import l.l_2;
import l.w_2;

import l5.n_2;
import l5.o_2;

import n0.e0_2;
import n0.f0_2;

import o.j_2;
import o.k0_2;

import s.g_2;

import t1.r_2;
import t1.t_2;

import x.j2_2;
import x.k_2;
import x.m1_2;
import x.m_2;
import x.o1_2;

import y4.v_2;

import z0.y_2;

public final class HomeButton {
	public final void load(ComponentActivity activity, Context context, w0_2 view) {
		n_2.e(activity, "activity");
		n_2.e(context, "context");
		n_2.e(view, "view");
		
		final class LoadContent extends o_2 implements p_2 {
			public final void render(k_2 it, int $changed) {
				// Same skip rule as the other input composables: with these flags, rendering is
				// skipped and it.z() is called instead.
				if (($changed & 11) == 2 && it.r()) {
					it.z();
					return;
				}
				
				if (m_2.O())
					m_2.Z(1646038495, $changed, -1, "com.ixveren.myav.UI.Input.HomeButton.load.<anonymous> (HomeButton.kt:27)");
				homeButton(activity, context, it, 72);
				if (m_2.O())
					m_2.Y();
			}

			LoadContent() {
				super(2);
			}

			@Override
			public Object o0(Object p1, Object p2) {
				render((k_2) p1, ((Number) p2).intValue());
				return v_2.a;
			}
		}
		
		// The wrapper gets the same key that render passes to m_2.Z, so both refer to one
		// composable group.
		view.setContent((p_2) e0.c_2.c(1646038495, true, new LoadContent()));
	}

	public final void homeButton(ComponentActivity activity, Context context, k_2 $composer, int $changed) {
		n_2.e(activity, "activity");
		n_2.e(context, "context");
		// it.p opens the restart group that it.w() closes at the end; the composer returned here
		// is used for every later call.
		k_2 it = $composer.p(-310305213);
		if (m_2.O())
			m_2.Z(-310305213, $changed, -1, "com.ixveren.myav.UI.Input.HomeButton.homeButton (HomeButton.kt:37)");

		// Screen width and height come from the Configuration held by the composer, so they are in
		// dp rather than pixels.
		Configuration confg = (Configuration) it.M(h0_2.f());
		float screenWidth = confg.screenWidthDp;
		float screenHeight = confg.screenHeightDp;
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		float scaledDensity = dm.scaledDensity;
		// In portrait the button is half the screen wide and 60% high; when lastDensityValue exceeds 1
		// it is 20% wide and 80% high.
		double buttonWidth = screenWidth / 2;
		double buttonHeight = 0.6 * screenHeight;
		if (MyAV.lastDensityValue > 1.0) {
			buttonWidth = 0.2 * screenWidth;
			buttonHeight = 0.8 * screenHeight;
		}
		// Worked example on a 400 by 800 dp portrait screen with lastDensityValue at most 1:
		// button 200 by 480, imgHeight 48, imgWidth 160, dividerHeight 4.8, border width 1.92.
		double imgHeight = buttonHeight / 10;
		double imgWidth = 0.8 * buttonWidth;
		double dividerHeight = 0.1 * imgHeight;
		t_2.c(0.4 * imgHeight);
		
		e0_2.a_2 resolvedBackground = e0_2.b;
		long bg = resolvedBackground.d();
		resolvedBackground.a();
		h_2.a_2 Modifier = h_2.I;
		float width4 = t1.h_2.j((float) (0.04 * imgHeight));
		long color5 = resolvedBackground.a();
		float radius5 = t1.h_2.j((float) dividerHeight);
		h_2 resolvedModifier = Modifier;
		// The outer modifier gets a border of width4 and color5 with a corner shape of radius
		// dividerHeight, the same shape passed to k0.d_2.a, and then bg via l.g_2.b; it is then
		// sized to imgWidth by imgHeight.
		resolvedModifier = l.g_2.b(k0.d_2.a(i_2.g(resolvedModifier, width4, color5, g_2.c(radius5)), g_2.c(t1.h_2.j((float) dividerHeight))), bg, null, 2, null);
		float imgWidthDp = t1.h_2.j((float) imgWidth);
		resolvedModifier = k0_2.s(resolvedModifier, imgWidthDp);
		float imgHeightDp = t1.h_2.j((float) imgHeight);
		resolvedModifier = k0_2.o(resolvedModifier, imgHeightDp);
		// The eight it.e calls are closed by the eight it.J calls below, and the two it.q calls by
		// the two it.K calls, in reverse order; adding or dropping one without its closer
		// unbalances the composer.
		it.e(733328855);
		i0.b_2.a_2 resolvedBiasAlignment = i0.b_2.a;
		z0.k0_2 resolvedMeasurePolicy = o.e_2.g(resolvedBiasAlignment.f(), false, it, 0);
		it.e(-1323940314);
		t1.e_2 resolvedLocalDensity = it.M(x0_2.d());
		r_2 resolvedLocalLayoutDirection = it.M(x0_2.i());
		l2_2 resolvedLocalViewConfiguration = it.M(x0_2.m());
		b1.f_2.a_2 resolvedFactory = b1.f_2.s;
		k5.a_2<b1.f_2> factory = resolvedFactory.a();
		q_2<o1_2<b1.f_2>, k_2, Integer, v_2> materialized = y_2.a(resolvedModifier);
		if (!(it.t() instanceof x.f_2))
			x.i_2.c();
		it.q();
		// it.l() chooses between passing the factory to it.G and calling it.D without it.
		if (it.l())
			it.G(factory);
		else
			it.D();
		it.s();
		k_2 boxUpdater = j2_2.a(it);
		// Measure policy, density, layout direction and view configuration are written into the
		// box node through the four resolvedFactory setters, in the same way for the column below.
		j2_2.b(boxUpdater, resolvedMeasurePolicy, resolvedFactory.d());
		j2_2.b(boxUpdater, resolvedLocalDensity, resolvedFactory.b());
		j2_2.b(boxUpdater, resolvedLocalLayoutDirection, resolvedFactory.c());
		j2_2.b(boxUpdater, resolvedLocalViewConfiguration, resolvedFactory.f());
		it.h();
		materialized.H(o1_2.a(o1_2.b(it)), it, 0);
		it.e(2058660585);
		it.e(-2137368960);
		o.f_2 resolvedBoxScopeInstance = o.f_2.a;
		h_2 resolvedModifier2 = k0_2.s(Modifier, t1.h_2.j((float) imgWidth));
		resolvedModifier2 = k0_2.o(resolvedModifier2, t1.h_2.j((float) imgHeight));
		// The inner column is as large as the outer box and carries the ShowToastAction, so a tap
		// anywhere on the image triggers the home refresh.
		h_2 resolvedModifier3 = l_2.e(resolvedModifier2, false, null, null, new ShowToastAction(activity, context), 7, null);
		o.a_2.e_2 resolvedArrangement = o.a_2.a.b();
		i0.b_2.b_3 resolvedAlignment = resolvedBiasAlignment.b();
		it.e(-483455358);
		z0.k0_2 resolvedMeasurePolicy2 = j_2.a(resolvedArrangement, resolvedAlignment, it, 54);
		it.e(-1323940314);
		t1.e_2 resolvedLocalDensity2 = it.M(x0_2.d());
		r_2 resolvedLocalLayoutDirection2 = it.M(x0_2.i());
		l2_2 resolvedLocalViewConfiguration2 = it.M(x0_2.m());
		k5.a_2<b1.f_2> factory2 = resolvedFactory.a();
		q_2<o1_2<b1.f_2>, k_2, Integer, v_2> materialized2 = y_2.a(resolvedModifier3);
		if (!(it.t() instanceof x.f_2))
			x.i_2.c();
		it.q();
		if (it.l()) {
			it.G(factory2);
		} else
			it.D();
		it.s();
		k_2 columnUpdater = j2_2.a(it);
		j2_2.b(columnUpdater, resolvedMeasurePolicy2, resolvedFactory.d());
		j2_2.b(columnUpdater, resolvedLocalDensity2, resolvedFactory.b());
		j2_2.b(columnUpdater, resolvedLocalLayoutDirection2, resolvedFactory.c());
		j2_2.b(columnUpdater, resolvedLocalViewConfiguration2, resolvedFactory.f());
		it.h();
		materialized2.H(o1_2.a(o1_2.b(it)), it, 0);
		it.e(2058660585);
		it.e(-1163856341);
		o.l_2 resolvedColumnScopeInstance = o.l_2.a;
		// The image is loaded from the images folder under MyAV.filesPath, with "home" passed as
		// the first argument to loadBitmap.
		String path = MyAV.filesPath + "images/home.webp";
		String _resolvedImg = "home";
		Bitmap homeBitmap = MyAV.loadBitmap(_resolvedImg, path);
		h_2.a_2 resolvedModifier4 = h_2.I;
		h_2 fillModifier = k0_2.l(resolvedModifier4, 0.0f, 1, null);
		n_2.d(homeBitmap, "filebitmap");
		// The bitmap uses fillModifier and has "home" as its second argument; the filter argument
		// is built from resolvedBackground.a().
		w_2.b(n0.f_2.c(homeBitmap), _resolvedImg, fillModifier, null, null, 0.0f, f0_2.a_2.b(f0_2.b, resolvedBackground.a(), 0, 2, null), 0, it, 1573304, 184);
		it.J();
		it.J();
		it.K();
		it.J();
		it.J();
		it.J();
		it.J();
		it.K();
		it.J();
		it.J();
		if (m_2.O())
			m_2.Y();
		// it.w() closes the group opened by it.p; when it returns a scope, HomeButtonRestart is
		// registered so the composer can rerun homeButton with $changed | 1.
		m1_2 restartScope = it.w();
		if (restartScope != null) {
			final class HomeButtonRestart extends o_2 implements p_2 {

				HomeButtonRestart() {
					super(2);
				}

				public final void render(k_2 it, int changed) {
					homeButton(activity, context, it, $changed | 1);
				}

				@Override
				public Object o0(Object p1, Object p2) {
					render((k_2) p1, ((Number) p2).intValue());
					return v_2.a;
				}
			}

			restartScope.a(new HomeButtonRestart());
		}
	}
	
}
