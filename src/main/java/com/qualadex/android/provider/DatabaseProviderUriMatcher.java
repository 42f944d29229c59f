/*
 * Maps database provider URIs to DatabaseUriEnum constants. The constructor registers each
 * constant's path with a UriMatcher under its code and stores the constant in a SparseArray keyed
 * by that code. matchUri turns a URI into a code, and matchCode turns the code back into the
 * constant or throws UnsupportedOperationException.
 */
package com.qualadex.android.provider;

import android.content.UriMatcher;
import android.net.Uri;
import android.util.SparseArray;

public class DatabaseProviderUriMatcher {
    private SparseArray<DatabaseUriEnum> mEnumsMap = new SparseArray<>();
    private UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);


    public DatabaseProviderUriMatcher() {
        buildUriMatcher();
    }

    private void buildUriMatcher() {
        final String authority = "com.qualadex.cfp.provider.DatabaseProvider";

        DatabaseUriEnum[] enums = DatabaseUriEnum.values();
        for (int i = 0; i < enums.length; ++i) {
            mUriMatcher.addURI(authority, enums[i].path, enums[i].code);
        }
        buildEnumsMap();
    }

    public DatabaseUriEnum matchUri(Uri uri) {
        final int code = mUriMatcher.match(uri);
        try {
            // An unmatched URI yields UriMatcher.NO_MATCH (-1). Since no constant is stored under
            // that code, the exception is rethrown with the URI in its message.
            return matchCode(code);
        } catch (UnsupportedOperationException e) {
            throw new UnsupportedOperationException("Unknown uri " + uri);
        }
    }

    public DatabaseUriEnum matchCode(int code) {
        final DatabaseUriEnum databaseUriEnum = mEnumsMap.get(code);
        if (databaseUriEnum != null) {
            return databaseUriEnum;
        } else {
            throw new UnsupportedOperationException("Unknown uri with code " + code);
        }
    }

    private void buildEnumsMap() {
        DatabaseUriEnum[] enums = DatabaseUriEnum.values();
        for (int i = 0; i < enums.length; ++i) {
            // If two constants share a code, the later one in values() replaces the earlier one in
            // the map.
            mEnumsMap.put(enums[i].code, enums[i]);
        }
    }
}
