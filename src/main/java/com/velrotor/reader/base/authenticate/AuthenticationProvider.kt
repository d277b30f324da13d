/*
 * Each sign-in method supplies its own login fragment, and ProviderName lists the two providers
 * that a swap request can name.
 */
package com.velrotor.reader.base.authenticate

import androidx.fragment.app.Fragment

/** A way of signing in; the login activity shows the login screen of the current provider. */
interface AuthenticationProvider {
    fun createLoginFragment(): Fragment

    sealed class ProviderName {
        object STANDARD : ProviderName()
        object DPG : ProviderName()
    }
}
