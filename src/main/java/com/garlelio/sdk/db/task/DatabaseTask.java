/*
 * Base for work that runs on the database thread. doWork calls beforeRun, then opens a
 * transaction, exposes it through db, and runs performTask and afterRun, committing only while the
 * work state is non-negative. Failures are reported to the app error handler and rethrown, and
 * endTransaction always runs, which rolls back any transaction not marked successful. Static
 * helpers pool argument arrays by length, build WHERE clauses, and cache compiled statements by
 * SQL text.
 */
package com.garlelio.sdk.db.task;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.SparseArray;

import com.garlelio.app.App;
import com.garlelio.sdk.db.DbThread;
import com.garlelio.util.android.AndroidVersion;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

public abstract class DatabaseTask extends DeferrableTask {

    private final SQLiteDatabase database;

    /**
     * When true, doWork skips the transaction block, so neither performTask nor afterRun runs
     * there.
     */
    protected boolean skipTransaction = false;

    /**
     * Non-null only between beginTransaction and endTransaction in doWork; compile and subclasses
     * must use it only inside performTask or afterRun.
     */
    protected SQLiteDatabase db;

    protected final long startTime;

    public DatabaseTask() {
        // Stored in whole seconds, for example 1700000000123 ms becomes 1700000000.
        startTime = System.currentTimeMillis() / 1000;
        database = DbThread.getDatabase();
    }

    protected void beforeRun() {

    }

    protected abstract void performTask() throws Exception;

    protected void afterRun() throws Exception {

    }

    @Override
    protected void doWork() throws Exception {
        try {
            beforeRun();

            if (!skipTransaction) {
                database.beginTransaction();
                try {
                    db = database;
                    performTask();
                    afterRun();
                    // skipTransaction is checked again because performTask or afterRun may set it.
                    // If it is set, or the state went negative, the transaction is not marked
                    // successful and endTransaction rolls it back.
                    if (state.get() >= 0 && !skipTransaction) {
                        db.setTransactionSuccessful();
                    }
                } catch (Throwable e) {
                    if (AndroidVersion.isAtLeastLollipop()) {
                        App.getApp().getErrorHandler().reportError(e, "transaction");
                    }
                    throw e;
                } finally {
                    // db is cleared before the transaction ends, so no statement compiled later
                    // can use a closed transaction.
                    db = null;
                    database.endTransaction();
                }
            }
        } catch (SQLException e) {
            App.getApp().getErrorHandler().reportError(e);
            throw e;
        } catch (IllegalStateException e) {
            App.getApp().getErrorHandler().reportError(e);
            throw e;
        } catch (IOException e) {
            // IOExceptions go to handleError rather than reportError, and are still rethrown.
            App.getApp().getErrorHandler().handleError(e, 4);
            throw e;
        }
    }

    @Override
    protected void onComplete(boolean success, Throwable t) {

    }

    /**
     * Allows to build where clauses easily.
     */
    public static StringBuilder appendWhere(StringBuilder where, String condition) {
        // A blank condition returns where unchanged, which may still be null.
        if (org.apache.commons.lang3.StringUtils.isBlank((CharSequence) condition)) {
            return where;
        }

        // Example: null plus "a = 1" gives " WHERE  (a = 1) ", and a later "b = 2" appends " AND
        // (b = 2) ".
        if (where == null) {
            where = new StringBuilder();
            where.append(" WHERE ");
        } else {
            where.append(" AND ");
        }
        where.append(" (");
        where.append(condition);
        where.append(") ");

        return where;
    }

    // Reused arrays, keyed by their length
    private static SparseArray<Object[]> argumentPool;
    private static SparseArray<String[]> stringArrayPool;
    private static HashMap<String, Statement> statementCache = new HashMap<>();

    protected static Object[] obtainArgs(int numArgs) {
        if (argumentPool == null) {
            argumentPool = new SparseArray<>();
        }

        // The same array is handed out for every request of this length, so its contents stay
        // valid only until the next obtainArgs call with the same size.
        Object[] args = argumentPool.get(numArgs);
        if (args == null) {
            args = new Object[numArgs];
            argumentPool.put(numArgs, args);
        } else {
            Arrays.fill(args, null);
        }

        return args;
    }


    protected static String[] obtainStrings(int numStrings) {
        if (stringArrayPool == null) {
            stringArrayPool = new SparseArray<>();
        }

        String[] strings = stringArrayPool.get(numStrings);
        if (strings == null) {
            strings = new String[numStrings];
            stringArrayPool.put(numStrings, strings);
        } else {
            Arrays.fill(strings, null);
        }

        return strings;
    }

    /**
     * Wraps a compiled statement and tracks the next bind position, so calls can be chained in
     * placeholder order.
     */
    public static class Statement {
        private int bindIndex = 1;
        private final SQLiteStatement statement;

        private Statement(SQLiteStatement statement) {
            this.statement = statement;
        }

        public Statement reset() {
            bindIndex = 1; // bind indexes are 1-based
            return this;
        }

        /**
         * A null value binds SQL NULL and still advances the position.
         */
        public Statement bindString(String value) {
            if (value == null) {
                return bindNull();
            }
            statement.bindString(bindIndex++, value);
            return this;
        }

        public Statement bindLong(long value) {
            statement.bindLong(bindIndex++, value);
            return this;
        }

        public Statement bindBoxedLong(Long value) {
            if (value == null) {
                return bindNull();
            }
            return bindLong(value);
        }

        public Statement bindInt(int value) {
            // Ints are bound as longs; SQLite stores both as INTEGER.
            statement.bindLong(bindIndex++, value);
            return this;
        }

        public Statement bindNull() {
            statement.bindNull(bindIndex++);
            return this;
        }

        public void execute() {
            statement.execute();
        }

        @Override
        public String toString() {
            return statement.toString();
        }
    }

    /**
     * Compiles a SQL statement once and caches it until {@link #clearStatementCache()} is called.
     */
    public Statement compile(String sql) {
        // The cache is keyed by exact SQL text and is static, so one compiled statement is shared
        // by every task that uses the same string.
        Statement statement = statementCache.get(sql);
        if (statement == null) {
            // Compiles against db, which is only set during the transaction in doWork.
            statement = new Statement(db.compileStatement(sql));
            statementCache.put(sql, statement);
        }
        // Each reuse restarts binding at position 1; earlier values are overwritten by position as
        // new ones are bound.
        statement.reset();
        return statement;
    }

    public static void clearStatementCache() {
        statementCache.clear();
    }
}
