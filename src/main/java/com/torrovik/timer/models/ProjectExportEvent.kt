/*
 * ORMLite entity for the projectExportEvents table. Each row records a project's calculated time
 * and load count for one event date.
 */
package com.torrovik.timer.models

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

@DatabaseTable(tableName = "projectExportEvents")
class ProjectExportEvent : Serializable {

    /**
     * Not generated, so eventId must be set before the row is created.
     */
    @DatabaseField(id = true)
    var eventId: Long = 0

    /**
     * Paired with eventDate in a unique combination, so a second event for the same project and
     * eventDate fails on insert.
     */
    @DatabaseField(columnDefinition = "INTEGER REFERENCES projects(id) ON DELETE RESTRICT", foreign = true, uniqueCombo = true)
    var project: Project? = null

    @DatabaseField(uniqueCombo = true)
    var eventDate: Long = 0

    @DatabaseField
    var calculatedTime: Long = 0

    @DatabaseField
    var calculatedLoads: Long = 0

    companion object {
        private const val serialVersionUID = 1L
    }
}
