// Stand-in for ExoPlayer's DatabaseProvider: the SQLite database holding the cache index.
package com.google.android.exoplayer2.database;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseProvider {
    SQLiteDatabase getWritableDatabase();
}
