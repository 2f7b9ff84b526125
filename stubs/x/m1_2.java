// Stands for Compose's ScopeUpdateScope under its shrunk name (a = updateScope).
package x;

public interface m1_2 {
	void a(k5.p_2<?, ?, ?> block);
}
