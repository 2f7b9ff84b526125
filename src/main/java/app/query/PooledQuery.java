/*
 * A reusable SQL query holder that records bound arguments by index and replays them onto another
 * statement. obtain takes the smallest pooled instance whose capacity covers the request or
 * creates a new one, the i/s/u/z/I setters fill slots, a copies slots 1 to argCount onto the
 * target, and release returns the instance to a shared pool keyed by capacity. The pool is capped
 * by trimPool after each release.
 */
package app.query;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import l2.e_2;

public class PooledQuery implements e_2, l2.d_2 {

    /**
     * Keyed by capacity, so releasing a second instance with the same capacity replaces the first
     * in the map. All access is under a lock on POOL itself.
     */
    static final TreeMap<Integer, PooledQuery> POOL = new TreeMap<>();

    private volatile String sql;
    final int capacity;
    /**
     * Set to the requested capacity in init, which may be smaller than the instance's own capacity
     * when a larger pooled one is reused.
     */
    int argCount;
    private final int[] argTypes;
    final long[] longValues;
    final double[] doubleValues;
    final String[] stringValues;
    final byte[][] blobValues;

    private PooledQuery(int capacity) {
        this.capacity = capacity;

        // bind indexes start at 1
        int index = 1;
        
        // Each array has capacity + 1 slots so that indexes 1 to capacity can be used directly;
        // slot 0 stays unused.
        argTypes = new int[capacity + index];
        longValues = new long[capacity + index];
        doubleValues = new double[capacity + index];
        stringValues = new String[capacity + index];
        blobValues = new byte[capacity + index][];
    }

    public static PooledQuery obtain(String sql, int capacity) {
        synchronized (POOL) {
            // ceilingEntry picks the smallest capacity at least as large as requested; with pooled
            // capacities 4 and 8, a request for 5 gets the 8 and binds only indexes 1 to 5.
            Map.Entry<Integer, PooledQuery> entry = POOL.ceilingEntry(capacity);
            if (entry != null) {
                POOL.remove(entry.getKey());
                PooledQuery query = entry.getValue();
                query.init(sql, capacity);
                return query;
            }
        }
        // Creation happens outside the lock, because no pool state is touched here.
        PooledQuery query = new PooledQuery(capacity);
        query.init(sql, capacity);
        return query;
    }

    @Override
    public String b() {
        return sql;
    }

    @Override
    public void a(l2.d_2 statement) {
        // Type codes: 1 null, 2 long, 3 double, 4 string, 5 blob; a slot still at 0 matches no
        // case and nothing is bound for it. Slots are not reset on reuse, so every index up to
        // argCount should be set before this runs.
        for (int i = 1; i <= argCount; i++) {
            switch (argTypes[i]) {
                case 1 -> statement.I(i);
                case 2 -> statement.u(i, longValues[i]);
                case 3 -> statement.s(i, doubleValues[i]);
                case 4 -> statement.i(i, stringValues[i]);
                case 5 -> statement.z(i, blobValues[i]);
            }
        }
    }

    void init(String sql, int capacity) {
        this.sql = sql;
        this.argCount = capacity;
    }

    @Override
    public void i(int index, String value) {
        argTypes[index] = 4;
        stringValues[index] = value;
    }

    public void release() {
        synchronized (POOL) {
            // The lock also covers trimming, so put and trim happen as one step for other threads.
            POOL.put(capacity, this);
            trimPool();
        }
    }

    @Override
    public void s(int index, double value) {
        argTypes[index] = 3;
        doubleValues[index] = value;
    }

    @Override
    public void u(int index, long value) {
        argTypes[index] = 2;
        longValues[index] = value;
    }

    @Override
    public void z(int index, byte[] value) {
        argTypes[index] = 5;
        blobValues[index] = value;
    }

    @Override
    public void I(int index) {
        argTypes[index] = 1;
    }

    @Override
    public void close() {
        // No-op
    }
 
    // Once the pool holds more than 15 entries, drop the largest ones until 10 remain
    private static void trimPool() {
        if (POOL.size() > 15) {
            int size = POOL.size();
            int trimAmount = size - 10;
            
            Iterator<Integer> iterator = POOL.descendingKeySet().iterator();
            
            // Removal walks from the largest key down; with 16 entries trimAmount is 6, so the six
            // largest capacities leave and 10 remain.
            while (trimAmount-- > 0) {
                iterator.next();
                iterator.remove();
            }
        }
    }
}
