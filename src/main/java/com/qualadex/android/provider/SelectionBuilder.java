/*
 * Collects a table expression, AND-joined WHERE clauses, their arguments, column mappings and a
 * GROUP BY, then passes them to SQLiteDatabase in a single query, update or delete call. State
 * builds up across calls on one instance, so each builder serves one statement: table() replaces
 * only the table and its arguments, never the clauses. Every terminal method requires table() to
 * have been called first.
 */
package com.qualadex.android.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the table, the WHERE clause and its arguments of one SELECT, UPDATE or DELETE step by
 * step. Every {@link #where} adds a clause that must hold as well (the clauses are joined with
 * AND, each in parentheses); arguments bound in the table expression come before those of the
 * clauses, as their placeholders do in the statement. Projection columns can be mapped to
 * qualified or aliased forms where joined tables share column names.
 */
public class SelectionBuilder {

    private String mTable = null;
    /**
     * Table arguments are kept apart from the clause arguments, so getSelectionArgs always puts
     * them first, whichever of table() and where() was called first.
     */
    private final ArrayList<String> mTableArgs = new ArrayList<>();
    private final StringBuilder mSelection = new StringBuilder();
    private final ArrayList<String> mSelectionArgs = new ArrayList<>();
    private final Map<String, String> mProjectionMap = new HashMap<>();
    private String mGroupBy = null;

    /**
     * Sets the table expression (a table or a join), with the arguments of its placeholders.
     */
    public SelectionBuilder table(String table, String... tableArgs) {
        mTable = table;
        // Replacing the table also drops its old arguments, but the clauses and arguments already
        // added by where() stay.
        mTableArgs.clear();
        if (tableArgs != null) {
            mTableArgs.addAll(Arrays.asList(tableArgs));
        }
        return this;
    }

    /**
     * Adds a clause that must hold. An empty clause adds nothing, and then takes no arguments.
     */
    public SelectionBuilder where(@Nullable String selection, @Nullable String... selectionArgs) {
        // Null and "" both count as empty. where(null) does nothing, while where("", "5") throws,
        // because an argument with no placeholder would shift every later binding.
        if (TextUtils.isEmpty(selection)) {
            if (selectionArgs != null && selectionArgs.length > 0) {
                throw new IllegalArgumentException("Valid selection required when including arguments");
            }
            return this;
        }

        if (mSelection.length() > 0) {
            mSelection.append(" AND ");
        }
        // Each clause is wrapped so that an OR inside it cannot leak into its neighbours.
        // where("a=?", "1") followed by where("b=? OR c=?", "2", "3") gives "(a=?) AND (b=? OR
        // c=?)" with arguments 1, 2, 3.
        mSelection.append("(").append(selection).append(")");
        if (selectionArgs != null) {
            mSelectionArgs.addAll(Arrays.asList(selectionArgs));
        }
        return this;
    }

    /**
     * Qualifies a projection column with its table: "column" is selected as "table.column".
     */
    public SelectionBuilder mapToTable(String column, String table) {
        mProjectionMap.put(column, table + "." + column);
        return this;
    }

    /**
     * Renames a qualified projection column: "table.column" is selected as "table.column AS alias".
     */
    public SelectionBuilder mapTo(String table, String column, String alias) {
        // The key is the qualified name, so this mapping applies only when the caller's projection
        // already says "table.column". A bare "column" is looked up among the mapToTable keys
        // instead.
        mProjectionMap.put(table + "." + column, table + "." + column + " AS " + alias);
        return this;
    }

    public SelectionBuilder groupBy(String groupBy) {
        mGroupBy = groupBy;
        return this;
    }

    /**
     * @return the clauses joined with AND, or null when there is none.
     */
    public String getSelection() {
        // Returning null instead of "" leaves the statement without a WHERE, so update and delete
        // then affect every row of the table.
        return mSelection.length() > 0 ? mSelection.toString() : null;
    }

    /**
     * @return the arguments of the table expression followed by those of the clauses.
     */
    public String[] getSelectionArgs() {
        ArrayList<String> args = new ArrayList<>(mTableArgs);
        args.addAll(mSelectionArgs);
        return args.toArray(new String[0]);
    }

    private void assertTable() {
        if (mTable == null) {
            throw new IllegalStateException("Table not specified");
        }
    }

    private String[] mapColumns(@Nullable String[] columns) {
        if (columns == null) {
            return null;
        }
        // Works on a copy, so the caller's projection stays as passed. Columns with no mapping
        // pass through unchanged, and a null projection stays null, which selects all columns.
        String[] mapped = columns.clone();
        for (int i = 0; i < mapped.length; i++) {
            String target = mProjectionMap.get(mapped[i]);
            if (target != null) {
                mapped[i] = target;
            }
        }
        return mapped;
    }

    public Cursor query(@NonNull SQLiteDatabase db, boolean distinct, @Nullable String[] columns, @Nullable String orderBy, @Nullable String limit) {
        assertTable();
        // No HAVING clause is ever passed, and mGroupBy is null unless groupBy() was called.
        return db.query(distinct, mTable, mapColumns(columns), getSelection(), getSelectionArgs(), mGroupBy, null, orderBy, limit);
    }

    public int update(@NonNull SQLiteDatabase db, ContentValues values) {
        assertTable();
        return db.update(mTable, values, getSelection(), getSelectionArgs());
    }

    public int delete(@NonNull SQLiteDatabase db) {
        assertTable();
        return db.delete(mTable, getSelection(), getSelectionArgs());
    }
}
