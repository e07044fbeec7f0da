/*
 * Keeps calendars and events in memory so the code under test can query, insert and update them
 * through the ContentProvider interface. Queries on a "calendars" path filter rows by id. Any
 * other path matches events on calendar id, start and title, and returns their keys.
 */
package com.torrovik.timer

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.CalendarContract.Events

/** Stand-in for the device's calendar provider: only what CalendarMirror queries, inserts and updates. */
class FakeCalendarProvider : ContentProvider() {
    /** Rows of (_id, account_type, calendar_access_level), the projection CalendarMirror asks for. */
    val calendars = mutableListOf<Array<Any>>()
    /**
     * Events keyed by the id that insert returns; the linked map keeps insertion order, so query
     * lists matching ids in that order.
     */
    val events = linkedMapOf<Long, ContentValues>()

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
        // Columns come from the caller's projection, so each added row must give its values in
        // that same order.
        val cursor = MatrixCursor(projection)
        if (uri.pathSegments[0] == "calendars") {
            // With no args every calendar row is returned; otherwise the first arg is compared
            // with each row's id as text, e.g. "3" matches a row whose first element is 3L.
            calendars.filter { args == null || it[0].toString() == args[0] }.forEach { cursor.addRow(it) }
        } else {
            // An event matches only when its calendar id, start and title, read as strings, equal
            // the three args in that order; args must be non-null here.
            events.filterValues { listOf(it.getAsString(Events.CALENDAR_ID), it.getAsString(Events.DTSTART), it.getAsString(Events.TITLE)) == args!!.toList() }
                .keys.forEach { cursor.addRow(arrayOf<Any>(it)) }
        }
        return cursor
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // The id is the count of stored events plus one: on an empty map the first insert gets 1
        // and the next gets 2.
        val id = events.size + 1L
        events[id] = values!!
        return ContentUris.withAppendedId(uri, id)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?): Int =
        if (events.replace(ContentUris.parseId(uri), values!!) != null) 1 else 0

    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0

    override fun getType(uri: Uri): String? = null
}
