/*
 * An abstract ContentProvider base holding a ThreadLocal flag, inTransaction, which keeps a
 * separate value for each thread.
 */
package com.mivorio.dev272448.app462108;

import android.content.ContentProvider;

/**
 * Base ContentProvider for SQLite-backed providers.
 */
public abstract class SQLiteContentProvider extends ContentProvider {
    private final ThreadLocal<Boolean> inTransaction = new ThreadLocal<>();
}
