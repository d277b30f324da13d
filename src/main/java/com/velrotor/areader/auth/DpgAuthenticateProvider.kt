/*
 * Hands LoginActivity a new DpgLoginFragment each time this provider is the current one.
 */
package com.velrotor.areader.auth

import com.velrotor.reader.base.authenticate.AuthenticationProvider

/** Sign-in with the DPG account, through the PIP web login. */
class DpgAuthenticateProvider : AuthenticationProvider {
    override fun createLoginFragment() = DpgLoginFragment()
}
