/*
 * Gives the app one SQLite helper over reader.db at version 1, whose only table stores named page
 * ranges keyed by catalog id; getSections reads them back for one catalog, sorted by first page.
 */
package com.velrotor.reader.base.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.velrotor.reader.Application
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.Section

/** The reader's database; its sections table holds the sections of each catalog with their page ranges. */
class DatabaseHelper private constructor(private val context: Context) :
    SQLiteOpenHelper(context, "reader.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // There is no key or unique constraint, so inserting the same section twice makes
        // getSections return it twice.
        db.execSQL("CREATE TABLE sections (catalog TEXT, name TEXT, first_page INTEGER, last_page INTEGER)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    /** The sections of the catalog, by first page. */
    fun getSections(catalog: Catalog): List<Section> =
        readableDatabase.rawQuery(
            "SELECT name, first_page, last_page FROM sections WHERE catalog = ? ORDER BY first_page",
            arrayOf(catalog.catalog)
        ).use { cursor ->
            generateSequence { if (cursor.moveToNext()) Section(cursor.getString(0), cursor.getInt(1), cursor.getInt(2)) else null }
                .toList()
        }

    companion object {
        /**
         * The cached helper, which stays tied to the context it was built with.
         */
        private var helper: DatabaseHelper? = null

        @JvmStatic
        fun getDatabaseHelper(): DatabaseHelper {
            val context = Application.getAppContext()
            // Reuses the cache only when it was built with the current app context; otherwise it
            // builds a new helper and caches it, so a new Application instance never gets a helper
            // bound to the old one.
            return helper?.takeIf { it.context == context } ?: DatabaseHelper(context).also { helper = it }
        }
    }
}
