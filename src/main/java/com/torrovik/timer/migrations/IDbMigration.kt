/*
 * Contract for one versioned schema step: getVersion gives the version it targets, upgrade changes
 * the schema, and seed inserts initial rows through the helper.
 */
package com.torrovik.timer.migrations

import android.database.sqlite.SQLiteDatabase
import com.j256.ormlite.support.ConnectionSource
import com.torrovik.timer.DatabaseHelper

interface IDbMigration {
    fun getVersion(): Int
    fun upgrade(db: SQLiteDatabase, connSource: ConnectionSource, oldVersion: Int, newVersion: Int)
    fun seed(helper: DatabaseHelper, db: SQLiteDatabase, connSource: ConnectionSource)
}
