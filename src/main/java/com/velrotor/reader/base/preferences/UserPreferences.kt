/*
 * Stores a username and password together in the user_preferences file and reports whether both
 * are present.
 */
package com.velrotor.reader.base.preferences

import android.content.Context
import com.velrotor.reader.Application

/** The signed-in user's credentials, kept in the user_preferences file. */
class UserPreferences private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE)

    val hasCredentials: Boolean
        get() = !prefs.getString("username", null).isNullOrEmpty() && !prefs.getString("password", null).isNullOrEmpty()

    fun storeCredentials(username: String?, password: String?) {
        // Null for either value removes its key, so hasCredentials turns false.
        prefs.edit().putString("username", username).putString("password", password).apply()
    }

    companion object {
        fun instance() = UserPreferences(Application.getAppContext())
    }
}
