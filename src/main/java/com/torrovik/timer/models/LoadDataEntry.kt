/*
 * ORMLite entity for the loadData table. Each row holds a load count for a project between
 * beginDate and endDate, and Project sums loadCount over these rows.
 */
package com.torrovik.timer.models

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

@DatabaseTable(tableName = "loadData")
class LoadDataEntry : Serializable {

    @DatabaseField(generatedId = true)
    var id: Int = 0

    /**
     * Seconds since the epoch, the unit Project's day-window queries compare against.
     */
    @DatabaseField
    var beginDate: Long = 0

    @DatabaseField(canBeNull = true)
    var endDate: Long? = null

    @DatabaseField(canBeNull = true)
    var exportedDate: Long? = null

    @DatabaseField
    var loadCount: Int = 0

    /**
     * Not saved to the database.
     */
    var offsetMs: Int = 0

    /**
     * Stored as project_id; when SQLite enforces foreign keys, deleting a project that still has
     * rows here is refused.
     */
    @DatabaseField(columnDefinition = "INTEGER REFERENCES projects(id) ON DELETE RESTRICT", foreign = true)
    var project: Project? = null

    companion object {
        private const val serialVersionUID = 1L
    }
}
