/*
 * Keeps up to a fixed number of reusable instances as a stack. release pushes onto the top and
 * acquire pops the most recently released instance.
 */
package app.pool;

class SimplePool<T> implements Pool<T> {
    private final Object[] pool;
    private int size;

    SimplePool(int maxPoolSize) {
        if (maxPoolSize <= 0) {
            throw new IllegalArgumentException(
                    "The max pool size must be > 0");
        }
        this.pool = new Object[maxPoolSize];
    }

    @Override
    @SuppressWarnings("unchecked")
    public T acquire() {
        if (this.size > 0) {
            final int lastPooledIndex = this.size - 1;
            final T instance = (T) this.pool[lastPooledIndex];
            // Clearing the slot drops the pool's reference. When the pool is empty, acquire
            // returns null, the same value it returns for a pooled null.
            this.pool[lastPooledIndex] = null;
            this.size--;
            return instance;
        }
        return null;
    }

    @Override
    public boolean release(T instance) {
        if (this.size < this.pool.length) {
            this.pool[this.size] = instance;
            this.size++;
            return true;
        }
        return false;
    }

    @Override
    public void releaseAll(T[] instances, int count) {
        if (count > instances.length) {
            count = instances.length;
        }
        for (int i = 0; i < count; i++) {
            T instance = instances[i];
            // Instances beyond the free capacity are dropped silently, and duplicates are not
            // checked.
            if (this.size < this.pool.length) {
                this.pool[this.size] = instance;
                this.size++;
            }
        }
    }
}
