/*
 * A stateless, three-argument function object whose only output is the text "OK" emitted through
 * the given composer. H casts the untyped arguments and delegates to renderButton, and
 * InputComposables wraps the single INSTANCE once for reuse.
 */
package app.input;

import k5.q_2;

import l5.n_2;
import l5.o_2;

import o.i0_2;

import v.w0_2;

import x.k_2;
import x.m_2;

import y4.v_2;

final class ButtonLambda extends o_2 implements q_2 {
	public static final ButtonLambda INSTANCE = new ButtonLambda();

	ButtonLambda() {
		super(3);
	}

	public final void renderButton(i0_2 $this$Button, k_2 it, int $changed) {
		n_2.e($this$Button, "$this$Button");
		// Early exit: when the masked change flags equal 16 and it.r() holds, it.z() is called and
		// no text is emitted for this pass.
		if ((($changed & 81) == 16) && it.r()) {
			it.z();
			return;
		}

		if (m_2.O())
			m_2.Z(-633472822, $changed, -1, "com.ixveren.myav.UI.Input.ComposableSingletons$InputKt.lambda-1.<anonymous> (Input.kt:907)");

		w0_2.b("OK", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, null, null, it, 6, 0, 65534);
		
		if (m_2.O())
			m_2.Y();
	}

	@Override
	public Object H(Object p1, Object p2, Object p3) {
		// The third argument arrives boxed, so it is read through Number; the shared unit value
		// v_2.a is the return value.
		renderButton((i0_2) p1, (k_2) p2, ((Number) p3).intValue());
		return v_2.a;
	}
}
