/*
 * Holds two shared composable wrappers, built once when the class loads: one around ButtonLambda,
 * the other around RenameLambda, each with its own fixed key.
 */
package app.input;

import k5.p_2;
import k5.q_2;

import o.i0_2;

import x.k_2;

import y4.v_2;

public final class InputComposables {
	public static final InputComposables INSTANCE = new InputComposables();
    /**
     * The double cast through the raw type lets the untyped result of e0.c_2.c be stored as the
     * typed function field.
     */
    public static q_2<i0_2, k_2, Integer, v_2> buttonLambda = (q_2<i0_2, k_2, Integer, v_2>) (q_2) e0.c_2.c(-633472822, false, ButtonLambda.INSTANCE);
    public static p_2<k_2, Integer, v_2> renameLambda = (p_2<k_2, Integer, v_2>) (p_2) e0.c_2.c(121130716, false, RenameLambda.INSTANCE);
	
	public final q_2<i0_2, k_2, Integer, v_2> getButtonLambda() {
		return buttonLambda;
	}
		public final p_2<k_2, Integer, v_2> getRenameLambda() {
		return renameLambda;
	}
}
