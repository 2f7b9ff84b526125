// Stands for kotlin.jvm.internal.Lambda under its shrunk name (constructor takes the arity).
package l5;

public abstract class o_2<R> extends kotlin.jvm.internal.Lambda<R> {
	public o_2(int arity) {
		super(arity);
	}
}
