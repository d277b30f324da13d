/*
 * Holds the provider that LoginActivity shows; only setAuthProvider changes it, and
 * swapAuthProviderStream just carries switch requests to whoever subscribes.
 */
package com.velrotor.reader.base.authenticate

import io.reactivex.rxjava3.subjects.PublishSubject

/** Keeps the current authentication provider; swapAuthProviderStream asks the app to swap it. */
class AuthenticateManager {
    var currentProvider: AuthenticationProvider? = null
        private set

    val swapAuthProviderStream: PublishSubject<AuthenticationProvider.ProviderName> = PublishSubject.create()

    fun setAuthProvider(provider: AuthenticationProvider) {
        currentProvider = provider
    }
}
