/*
 * The default provider; each call builds a new StandardLoginFragment for LoginActivity.
 */
package com.velrotor.reader.login

import com.velrotor.reader.base.authenticate.AuthenticationProvider

/** The reader's own sign-in. */
class StandardAuthenticationProvider : AuthenticationProvider {
    override fun createLoginFragment() = StandardLoginFragment()
}
