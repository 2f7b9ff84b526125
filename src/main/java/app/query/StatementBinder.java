/*
 * Runs one statement per call: execute acquires a statement, lets the subclass bind data, calls T
 * on it, and releases it.
 */
package app.query;

import androidx.room.h_2;

import l2.f_2;

public abstract class StatementBinder<T> extends SharedSqlStatement {

    public StatementBinder(h_2 database) {
        super(database);
    }

    protected abstract void bind(f_2 statement, T data);

    public final void execute(T data) {
        f_2 stmt = acquire();
        try {
            bind(stmt, data);
            stmt.T();
        } finally {
            release(stmt);
        }
    }
}
