/*
 * Accumulates the parts of one SQLite statement on a mutable builder and hands them to
 * SQLiteDatabase in a single call. Table, where and mapToTable each return this for chaining and
 * may come in any order, but all must run before query, update or delete. Those three read the
 * state without clearing it, and nothing resets it, so a reused instance keeps its earlier clauses
 * and arguments.
 */
package com.melleto.gibikeapp.model.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects a table (or a join), a WHERE clause with its parameters and a column-to-table map,
 * then runs a query, update or delete on them. Each where call adds one clause, and the clauses
 * are joined with AND, so "a = ?" then "b = ?" gives "(a = ?) AND (b = ?)". Values always travel
 * as parameters, never inside the SQL text.
 */
public final class SelectionBuilder {

    private String table;

    private final StringBuilder selection = new StringBuilder();

    /**
     * Kept in the order added, which must match the order of the ? placeholders across all
     * clauses.
     */
    private final List<String> selectionArgs = new ArrayList<>();

    /**
     * Keyed by the bare column name; a second mapToTable for the same column replaces the first.
     */
    private final Map<String, String> projectionMap = new HashMap<>();

    /**
     * The table, or a join expression such as "a LEFT OUTER JOIN b ON ...". A later call replaces
     * it.
     */
    public SelectionBuilder table(String table) {
        this.table = table;
        return this;
    }

    /**
     * Adds a clause and its parameters. A null or empty selection adds nothing, so a caller's
     * missing selection leaves the clauses already built unchanged.
     */
    public SelectionBuilder where(String selection, String... selectionArgs) {
        // Any arguments passed along with an empty selection are dropped with it.
        if (TextUtils.isEmpty(selection)) {
            return this;
        }
        if (this.selection.length() > 0) {
            this.selection.append(" AND ");
        }
        // The parentheses keep an OR inside one clause from binding across the AND: "a = ? OR b =
        // ?" then "c = ?" gives "(a = ? OR b = ?) AND (c = ?)".
        this.selection.append('(').append(selection).append(')');
        if (selectionArgs != null) {
            this.selectionArgs.addAll(Arrays.asList(selectionArgs));
        }
        return this;
    }

    /**
     * Qualifies a column with its table in the projection of query. For example, "user_id" mapped
     * to "user" is selected as "user.user_id AS user_id", so the cursor keeps the plain name while
     * the join stays unambiguous. It does not touch the WHERE clause.
     */
    public SelectionBuilder mapToTable(String column, String table) {
        projectionMap.put(column, table + "." + column + " AS " + column);
        return this;
    }

    /**
     * The WHERE clause, or null when no clause was added.
     */
    private String getSelection() {
        return selection.length() > 0 ? selection.toString() : null;
    }

    private String[] getSelectionArgs() {
        // With no arguments this is an empty array, not null.
        return selectionArgs.toArray(new String[selectionArgs.size()]);
    }

    /**
     * A null projection selects every column. Otherwise mapped columns are qualified and the rest
     * are kept as given.
     */
    private String[] mapColumns(String[] columns) {
        if (columns == null) {
            return null;
        }
        String[] mapped = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            String target = projectionMap.get(columns[i]);
            mapped[i] = target != null ? target : columns[i];
        }
        return mapped;
    }

    public Cursor query(SQLiteDatabase db, String[] columns, String orderBy) {
        // Passes no GROUP BY or HAVING; orderBy may be null for no explicit order.
        return db.query(table, mapColumns(columns), getSelection(), getSelectionArgs(), null, null, orderBy);
    }

    /**
     * Returns the number of rows changed.
     */
    public int update(SQLiteDatabase db, ContentValues values) {
        return db.update(table, values, getSelection(), getSelectionArgs());
    }

    /**
     * Returns the number of rows deleted. With no clause every row of the table goes.
     */
    public int delete(SQLiteDatabase db) {
        return db.delete(table, getSelection(), getSelectionArgs());
    }

    @Override
    public String toString() {
        return "SelectionBuilder[table=" + table + ", selection=" + getSelection()
                + ", selectionArgs=" + selectionArgs + "]";
    }
}
