/*
 * Fills a month grid with one cell per string in days, treating an empty string as a cell without
 * a day. When highlightToday is set, today's cell gets a circle background and white text. Days
 * listed in exportedDays show a footer label and pass their number to onDayClick on tap. Holders
 * are recycled, so each bind resets background, color, padding, footer and listener in both
 * branches.
 */
package com.torrovik.timer

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.util.Calendar

class MonthGridAdapter(
    private val days: List<String>,
    private val highlightToday: Boolean,
    private val onDayClick: (day: Int) -> Unit,
    private val exportedDays: Set<Int>
) : RecyclerView.Adapter<MonthGridAdapter.DayVH>() {

    class DayVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val dayNumber: TextView = itemView.findViewById(R.id.dayNumber)
        val viewDataContainer: View = itemView.findViewById(R.id.viewDataContainer)
        val viewDataLabel: TextView = itemView.findViewById(R.id.viewDataLabel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayVH {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_month_day_placeholder, parent, false)
        return DayVH(v)
    }

    override fun onBindViewHolder(holder: DayVH, position: Int) {
        val label = days[position]
        holder.dayNumber.text = label

        // Save original text color once from XML
        if (holder.dayNumber.tag == null) {
            holder.dayNumber.tag = holder.dayNumber.currentTextColor
        }
        // The tag keeps the first color seen on this view, so a cell tinted white for today
        // regains its XML color when it is rebound to another day.
        val originalTextColor = holder.dayNumber.tag as Int

        // Only the day number is compared, e.g. label "7" matches on the 7th of whichever month is
        // shown.
        val isToday = highlightToday &&
                label.isNotEmpty() &&
                label == Calendar.getInstance().get(Calendar.DAY_OF_MONTH).toString()

        if (isToday) {
            holder.dayNumber.setBackgroundResource(R.drawable.bg_today_circle)
            holder.dayNumber.setTextColor(Color.WHITE)
            val pad = (2 * holder.itemView.resources.displayMetrics.density).toInt()
            holder.dayNumber.setPadding(pad, pad, pad, pad)
        } else {
            holder.dayNumber.background = null
            holder.dayNumber.setTextColor(originalTextColor)
            holder.dayNumber.setPadding(6, 6, 6, 6)
        }

        // Empty labels stop before toInt, so blank cells are never parsed.
        val isExportedDay = label.isNotEmpty() && exportedDays.contains(label.toInt())

        // show/hide the whole footer area
        holder.viewDataContainer.visibility = if (isExportedDay) View.VISIBLE else View.GONE
        holder.viewDataLabel.text = if (isExportedDay)
            holder.itemView.context.getString(R.string.inapp_calendar_view_data)
        else ""

        // tap behavior
        holder.itemView.isClickable = isExportedDay
        holder.itemView.isEnabled = isExportedDay
        // Clears any listener left from an earlier bind of this recycled holder before one is
        // added back for exported days.
        holder.itemView.setOnClickListener(null)
        if (isExportedDay) {
            holder.itemView.setOnClickListener {
                onDayClick(label.toInt())
            }
        }
    }


    override fun getItemCount() = days.size
}
