// Stands for Compose's SnapshotStateList under its shrunk name: a list whose writes (the ones its
// callers make) make the live compositions run again, as a state write does.
package g0;

public class s_2<T> extends java.util.ArrayList<T> {

	@Override
	public boolean add(T element) {
		super.add(element);
		x.k_2.invalidateAll();
		return true;
	}

	@Override
	public void add(int index, T element) {
		super.add(index, element);
		x.k_2.invalidateAll();
	}

	@Override
	public T remove(int index) {
		T removed = super.remove(index);
		x.k_2.invalidateAll();
		return removed;
	}

	@Override
	public T set(int index, T element) {
		T old = super.set(index, element);
		x.k_2.invalidateAll();
		return old;
	}
}
