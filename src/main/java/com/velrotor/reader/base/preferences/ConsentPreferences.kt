/*
 * A read-only view of the consent_preferences file, with one boolean per consent group name; any
 * group that was never written counts as unchecked.
 */
package com.velrotor.reader.base.preferences

import android.content.Context
import com.velrotor.reader.Application

/** The user's consent: one boolean a consent group, kept in the consent_preferences file. */
class ConsentPreferences private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("consent_preferences", Context.MODE_PRIVATE)

    fun isConsentGroupChecked(group: String) = prefs.getBoolean(group, false)

    companion object {
        // Builds a new wrapper over the same file on each call.
        fun instance() = ConsentPreferences(Application.getAppContext())
    }
}
