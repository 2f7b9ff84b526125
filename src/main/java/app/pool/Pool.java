package app.pool;

/**
 * A pool of reusable instances: acquire hands one out (null when empty), release takes one back.
 */
interface Pool<T> {

    T acquire();

    boolean release(T instance);

    void releaseAll(T[] instances, int count);
}
