/*
 * Migration to schema version 2. upgrade creates the time-data, load-data and settings tables
 * through ORMLite, and seed inserts one Settings row with security turned off. Both log any
 * SQLException and rethrow it as an unchecked RuntimeException, so a failure reaches the caller
 * rather than being swallowed.
 */
package com.torrovik.timer.migrations

import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.TableUtils
import com.torrovik.timer.DatabaseHelper
import com.torrovik.timer.models.LoadDataEntry
import com.torrovik.timer.models.Settings
import com.torrovik.timer.models.TimeDataEntry
import java.sql.SQLException

class FinishDBBuild : IDbMigration {
    private val MIGRATION_VERSION = 2

    override fun getVersion(): Int {
        return MIGRATION_VERSION
    }

    /**
     * oldVersion and newVersion are not read; the caller decides when this step runs. ORMLite's
     * createTable fails on an existing table, so a second run throws.
     */
    override fun upgrade(db: SQLiteDatabase, connSource: ConnectionSource, oldVersion: Int, newVersion: Int) {
        try {
            TableUtils.createTable(connSource, TimeDataEntry::class.java)
            TableUtils.createTable(connSource, LoadDataEntry::class.java)
            TableUtils.createTable(connSource, Settings::class.java)
        } catch (e: SQLException) {
            Log.e(TAG, "Can't create database", e)
            throw RuntimeException(e)
        }

    }

    /**
     * Goes through the helper's DAO, so the settings table from upgrade must already exist.
     */
    override fun seed(helper: DatabaseHelper, db: SQLiteDatabase, connSource: ConnectionSource) {
        try {
            val settingsDao = helper.getDao(Settings::class.java)
            val settingsRow = Settings()

            // No default password is stored.
            settingsRow.securityEnabled = false

            settingsDao.create(settingsRow)
        } catch (e: SQLException) {
            Log.e(TAG, "Can't seed database", e)
            throw RuntimeException(e)
        }

    }

    companion object {
        private const val TAG = "FinishDBBuild"
    }
}
