/*
 * ORMLite entity for the settings table, which FinishDBBuild seeds with one row. It holds the
 * current project, unlock data, equipment and operator labels, calendar export options, passwords
 * and the security switch.
 */
package com.torrovik.timer.models

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

@DatabaseTable(tableName = "settings")
class Settings : Serializable {

    @DatabaseField(generatedId = true)
    var id: Int = 0

    /**
     * Nullable link stored as a project id; while SQLite enforces foreign keys, deleting the
     * referenced project is refused.
     */
    @DatabaseField(canBeNull = true, foreign = true, columnDefinition = "INTEGER REFERENCES projects(id) ON DELETE RESTRICT")
    var currentProject: Project? = null

    /**
     * No canBeNull flag is given, and ORMLite's default allows null here and in the other nullable
     * fields.
     */
    @DatabaseField
    var unlockExpireDate: Long? = null

    @DatabaseField
    var storedUnlockCode: String? = null

    @DatabaseField
    var storedUnlockDate: Long? = null

    @DatabaseField(canBeNull = true)
    var equipmentID: String? = null

    @DatabaseField(canBeNull = true)
    var operatorName: String? = null

    @DatabaseField(canBeNull = true)
    var exportCalendarId: Long? = null

    @DatabaseField()
    var allDayAppointments: Boolean = false

    @DatabaseField
    var adminPassword: String? = null

    @DatabaseField
    var userPassword: String? = null

    /**
     * FinishDBBuild seeds this as false.
     */
    @DatabaseField
    var securityEnabled: Boolean = false

    companion object {
        private const val serialVersionUID = 1L
    }
}
