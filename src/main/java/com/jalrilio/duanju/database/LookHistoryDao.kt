/*
 * Keeps watch history in a SQLite table whose primary key is the series id. getInstance keeps one
 * helper per application object and replaces it if that object changes. All reads go through
 * query, which sorts rows by update_time, newest first, and maps each column onto a
 * LookHistoryEntry field. insertHistory writes every field, and saving a series again overwrites
 * its row, so the newest update_time moves it to the top.
 */
package com.jalrilio.duanju.database

import android.app.Application
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.jalrilio.duanju.app.AppApplication
import com.jalrilio.duanju.database.table.LookHistoryEntry

/** Watch history in SQLite: one row per vod id, an insert replaces the row. */
class LookHistoryDao private constructor(private val app: Application) :
    SQLiteOpenHelper(app, "look_history.db", null, 1) {

    companion object {
        private const val TABLE = "look_history"
        private var instance: LookHistoryDao? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): LookHistoryDao {
            val app = AppApplication.getInstance()
            // The helper is reused only for the same application instance; otherwise the old
            // helper is closed before a new one opens the same file.
            instance?.let { if (it.app === app) return it else it.close() }
            return LookHistoryDao(app).also { instance = it }
        }
    }

    /**
     * Runs only when the database has no schema yet, so column changes need a version bump to
     * reach existing installs.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE $TABLE (id INTEGER PRIMARY KEY, vod_name TEXT, theme TEXT, vod_pic TEXT, " +
                "icon_type INTEGER, vod_isend INTEGER, vod_total INTEGER, vod_serial INTEGER, duration INTEGER, " +
                "look_position INTEGER, collection_id INTEGER, collection_name TEXT, collection_order INTEGER, " +
                "is_local INTEGER, view_count INTEGER, update_time INTEGER)"
        )
    }

    /**
     * Any version change drops the table with all stored rows and recreates it empty.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS $TABLE")
        onCreate(db)
    }

    /**
     * The id is the primary key, so at most one row matches; returns null when the series was
     * never saved.
     */
    fun queryItemHistory(vodId: Int): LookHistoryEntry? =
        query("id = ?", arrayOf(vodId.toString())).firstOrNull()

    /** Every row, the most recently watched first. */
    fun queryAllHistory(): List<LookHistoryEntry> = query(null, null)

    fun deleteHistory(vodIds: List<Int>) {
        // Each id is deleted by its own statement; ids with no row are ignored, and an empty list
        // does nothing.
        for (vodId in vodIds) writableDatabase.delete(TABLE, "id = ?", arrayOf(vodId.toString()))
    }

    private fun query(where: String?, args: Array<String>?): List<LookHistoryEntry> {
        // A null where and args select every row; use closes the cursor even when
        // getColumnIndexOrThrow throws for a missing column.
        readableDatabase.query(TABLE, null, where, args, null, null, "update_time DESC").use { c ->
            val list = ArrayList<LookHistoryEntry>()
            while (c.moveToNext()) list.add(LookHistoryEntry().apply {
                id = c.int("id")
                vod_name = c.str("vod_name")
                theme = c.str("theme")
                vod_pic = c.str("vod_pic")
                icon_type = c.int("icon_type")
                vod_isend = c.int("vod_isend")
                vod_total = c.int("vod_total")
                vod_serial = c.int("vod_serial")
                duration = c.long("duration")
                look_position = c.long("look_position")
                collection_id = c.int("collection_id")
                collection_name = c.str("collection_name")
                collection_order = c.int("collection_order")
                is_local = c.int("is_local")
                view_count = c.int("view_count")
                update_time = c.long("update_time")
            })
            return list
        }
    }

    fun insertHistory(entry: LookHistoryEntry) {
        val values = ContentValues().apply {
            put("id", entry.id)
            put("vod_name", entry.vod_name)
            put("theme", entry.theme)
            put("vod_pic", entry.vod_pic)
            put("icon_type", entry.icon_type)
            put("vod_isend", entry.vod_isend)
            put("vod_total", entry.vod_total)
            put("vod_serial", entry.vod_serial)
            put("duration", entry.duration)
            put("look_position", entry.look_position)
            put("collection_id", entry.collection_id)
            put("collection_name", entry.collection_name)
            put("collection_order", entry.collection_order)
            put("is_local", entry.is_local)
            put("view_count", entry.view_count)
            put("update_time", entry.update_time)
        }
        // CONFLICT_REPLACE removes any row with the same id before inserting, so this works as an
        // upsert.
        writableDatabase.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    private fun Cursor.int(column: String) = getInt(getColumnIndexOrThrow(column))

    private fun Cursor.long(column: String) = getLong(getColumnIndexOrThrow(column))

    /**
     * A NULL text column reads as an empty string, which matches the entry's own defaults.
     */
    private fun Cursor.str(column: String): String = getString(getColumnIndexOrThrow(column)) ?: ""
}
