/*
 * Holds login screen state, the provisional item, across configuration changes, and signs the user
 * in by storing credentials.
 */
package com.velrotor.reader.login

import androidx.lifecycle.ViewModel
import com.velrotor.reader.base.model.ProvisionalItem
import com.velrotor.reader.base.preferences.UserPreferences

class LoginViewModel : ViewModel() {
    var provisionalItem: ProvisionalItem? = null
        private set

    fun setProvisional(item: ProvisionalItem?) {
        provisionalItem = item
    }

    /** Signs the user in: the credentials are stored in UserPreferences. */
    fun signIn(username: String?, password: String?) {
        // Nothing is checked here: null or empty values are stored as given, and then
        // hasCredentials is false.
        UserPreferences.instance().storeCredentials(username, password)
    }
}
