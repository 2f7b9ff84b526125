/*
 * Hands out compiled statements from a database with one shared, lazily created statement. The
 * first caller to flip running gets the shared statement, and any caller that overlaps with it
 * gets a fresh one. Callers must pass every acquired statement to release so the shared one
 * becomes free again. Subclasses supply the SQL through createSql.
 */
package app.query;

import androidx.room.h_2;

import java.util.concurrent.atomic.AtomicBoolean;

import l2.f_2;

public abstract class SharedSqlStatement {

    private final h_2 database;
    private final AtomicBoolean running = new AtomicBoolean(false);
    private volatile f_2 statement;

    public SharedSqlStatement(h_2 database) {
        this.database = database;
    }

    protected abstract String createSql();

    private f_2 createStatement() {
        String sql = createSql();
        return database.d(sql);
    }

    private f_2 obtainStatement(boolean reusable) {
        if (reusable) {
            if (statement == null) {
                // Only the thread that won the compareAndSet reaches this, so the lazy creation is
                // not raced.
                statement = createStatement();
            }
            return statement;
        }
        return createStatement();
    }

    public f_2 acquire() {
        // database.a() is called before any statement is obtained.
        assertNotMainThread();
        boolean canReuse = running.compareAndSet(false, true);
        return obtainStatement(canReuse);
    }

    public void release(f_2 stmt) {
        // Only returning the shared statement clears the flag; a fresh one handed to an
        // overlapping caller leaves it set.
        if (stmt == statement) {
            running.set(false);
        }
    }

    protected void assertNotMainThread() {
        database.a();
    }
}
