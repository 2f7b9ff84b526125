/*
 * A stateless, two-argument function object whose only output is the text "Rename input" emitted
 * through the given composer. o0 casts the untyped arguments and delegates to renderRename, and
 * InputComposables wraps the single INSTANCE.
 */
package app.input;

import k5.p_2;

import l5.o_2;

import v.w0_2;

import x.k_2;
import x.m_2;

import y4.v_2;

final class RenameLambda extends o_2 implements p_2 {
	public static final RenameLambda INSTANCE = new RenameLambda();

	RenameLambda() {
		super(2);
	}

	public final void renderRename(k_2 it, int $changed) {
		// When the masked flags equal 2 and it.r() holds, it.z() is called and nothing is emitted.
		if (($changed & 11) == 2 && it.r()) {
			it.z();
			return;
		}

		if (m_2.O())
			m_2.Z(121130716, $changed, -1, "com.ixveren.myav.UI.Input.ComposableSingletons$InputKt.lambda-2.<anonymous> (Input.kt:878)");

		w0_2.b("Rename input", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, null, null, it, 6, 0, 65534);
		
		if (m_2.O())
			m_2.Y();
	}

	@Override
	public Object o0(Object p1, Object p2) {
		renderRename((k_2) p1, ((Number) p2).intValue());
		return v_2.a;
	}
}
