/*
 * ORMLite mapping for editLog rows: a generated id, a message and an epoch-seconds date tied to a
 * project.
 */
package com.torrovik.timer.models

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

@DatabaseTable(tableName = "editLog")
class EditLogEntry : Serializable {

    @DatabaseField(generatedId = true)
    var id: Long = 0

    /**
     * Holds only the project's id, declared as a RESTRICT reference to projects(id).
     */
    @DatabaseField(columnDefinition = "INTEGER REFERENCES projects(id) ON DELETE RESTRICT", foreign = true)
    var project: Project? = null

    @DatabaseField
    var message: String? = null

    /**
     * Epoch seconds.
     */
    @DatabaseField
    var date: Long = 0

    companion object {
        private const val serialVersionUID = 1L
    }
}
