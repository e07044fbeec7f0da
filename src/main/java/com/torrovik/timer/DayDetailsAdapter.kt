/*
 * Binds each DayDetailItem to one row: the project name, a multi-line stats block and a notes
 * block. Preferences are read on every bind, so a changed setting applies to rows as they are
 * rebound.
 */
package com.torrovik.timer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.torrovik.timer.util.TimeFormatter

class DayDetailsAdapter(
    private val items: List<DayDetailItem>
) : RecyclerView.Adapter<DayDetailsAdapter.VH>() {

    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val projectName: TextView = itemView.findViewById(R.id.projectName)
        val statsText: TextView = itemView.findViewById(R.id.statsText)
        val notesText: TextView = itemView.findViewById(R.id.notesText)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_day_detail_entry, parent, false)
        return VH(view)
    }

    /**
     * The yearly lines appear only when both MainActivity.feature5 and the saved-yearly-time
     * preference are on. The year-to-date figure is the item's seconds before the day plus that
     * day's seconds, so 36000 + 5400 gives 41400 seconds.
     */
    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        // Project name
        holder.projectName.text = item.projectName

        // Preferences
        val sp = PreferenceManager.getDefaultSharedPreferences(holder.itemView.context)
        val notesEnabled = sp.getBoolean("pref_feature_notes", false)

        // Format values
        val selectedDayDuration = TimeFormatter.getDuration(TimeFormatter.HOURS_DECIMAL, item.secondsWorked)
        val yearAsOfSeconds = item.yearlySecondsAsOf + item.secondsWorked
        val yearAsOfDuration = TimeFormatter.getDuration(TimeFormatter.HOURS_DECIMAL, yearAsOfSeconds)

        val eligibleForYearly = sp.getBoolean("pref_feature_save_yearly_time_to_calendar", false)
        val yearlySection = if (MainActivity.feature5 && eligibleForYearly) {
            buildString {
                append("Total Hours This Year: ").append(yearAsOfDuration).append('\n')
                append("Total Loads This Year: ").append(item.totalProjectLoads).append('\n')
            }
        } else ""

        // Stats block in one TextView
        holder.statsText.text = buildString {
            append("Hours Today: ").append(selectedDayDuration).append('\n')
            append("Loads Today: ").append(item.loads).append('\n')
            append(yearlySection)
            append("(Edits: ").append(item.editsCount).append(")\n")
        }

        // Notes block
        val notesSection = if (notesEnabled) {
            buildString {
                append("Project Notes:").append('\n')
                val notes = item.notes
                if (!notes.isNullOrEmpty()) {
                    append(notes)
                }
            }
        } else {
            "Project Notes:\nFeature not enabled in settings."
        }
        holder.notesText.visibility = View.VISIBLE
        holder.notesText.text = notesSection
    }

    override fun getItemCount(): Int = items.size
}
