/*
 * Keeps the subject and access token that the PIP web login returned, in one private preferences
 * file that every instance() reads and writes.
 */
package com.velrotor.areader.auth

import android.content.Context
import com.velrotor.reader.Application

/** What the PIP web login returned, kept in the dpg_pip_pref file. */
class DpgPipPref private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("dpg_pip_pref", Context.MODE_PRIVATE)

    var sub: String?
        get() = prefs.getString("sub", null)
        set(value) = prefs.edit().putString("sub", value).apply()

    var access_token: String?
        get() = prefs.getString("access_token", null)
        set(value) = prefs.edit().putString("access_token", value).apply()

    companion object {
        // Builds a new wrapper on each call, but all of them share the same file, so a value
        // written through one is read by the next.
        fun instance() = DpgPipPref(Application.getAppContext())
    }
}
