package com.torrovik.timer.models

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Represents a single time data entry for a project within the logging system.
 * Each entry captures a specific period of time logged to a project.
 *
 * @property id The unique identifier for this time entry in the database.
 * @property beginDate The timestamp (in milliseconds) when the time entry began (clock in).
 * @property editedDate The timestamp (in milliseconds) when the time entry was last edited.
 * @property endDate The timestamp (in milliseconds) when the time entry ended (clock out), or null.
 * @property exportedDate The timestamp (in milliseconds) when the time entry was last exported, or null.
 * @property offsetMs An offset in milliseconds applied to this entry.
 * @property project The project associated with this time entry. Uses an `ON DELETE RESTRICT` SQL constraint,
 *                   meaning a project cannot be deleted if it is associated with any time entries.
 */
@DatabaseTable(tableName = "timeData")
class TimeDataEntry : Serializable {
    /**
     * The database generates the id on insert, so the 0 default marks an entry that has not been
     * stored yet.
     */
    @DatabaseField(generatedId = true)
    var id: Long = 0

    /**
     * Epoch milliseconds. Left at 0, it formats as the 1970 epoch in the device's time zone.
     */
    @DatabaseField
    var beginDate: Long = 0

    @DatabaseField(canBeNull = true)
    var editedDate: Long? = null

    /**
     * Null means no clock-out has been recorded; getFormattedEndDate then shows a placeholder.
     */
    @DatabaseField(canBeNull = true)
    var endDate: Long? = null

    @DatabaseField(canBeNull = true)
    var exportedDate: Long? = null

    /**
     * An Int of milliseconds covers at most 2,147,483,647 ms, which is about ±24.8 days.
     */
    @DatabaseField
    var offsetMs: Int = 0

    /**
     * Only the project's id is stored in this column. The definition is used as written, so SQLite
     * refuses to delete a referenced project only while foreign keys are enabled.
     */
    @DatabaseField(foreign = true, columnDefinition = "INTEGER REFERENCES projects(id) ON DELETE RESTRICT")
    var project: Project? = null

    /**
     * Formats the begin date of this entry into a human-readable string.
     * @return A formatted date string (pattern "MMM dd, yyyy HH:mm").
     */
    fun getFormattedBeginDate(): String {
        // SimpleDateFormat is not thread-safe, so each call builds its own instance. It uses the
        // default locale and time zone, so output varies between devices.
        val sdf = SimpleDateFormat("MMM dd, yyyy HH:mm", Locale.getDefault())
        return sdf.format(Date(beginDate))
    }

    /**
     * Formats the end date of this entry into a human-readable string.
     * @return A formatted date string, or "No End Date" if the end date is null.
     */
    fun getFormattedEndDate(): String {
        return endDate?.let {
            SimpleDateFormat("MMM dd, yyyy HH:mm", Locale.getDefault()).format(Date(it))
        } ?: "No End Date"
    }

    /**
     * Formats the edited date of this entry into a human-readable string.
     * @return A formatted date string, or "No Edited Date" if the edited date is null.
     */
    fun getFormattedEditedDate(): String {
        return editedDate?.let {
            SimpleDateFormat("MMM dd, yyyy HH:mm", Locale.getDefault()).format(Date(it))
        } ?: "No Edited Date"
    }

    /**
     * Companion object for TimeDataEntry.
     */
    companion object {
        /**
         * Changing this value makes previously serialized instances fail to deserialize.
         */
        private const val serialVersionUID = 1L // For Serializable
    }
}
