/*
 * Sets itself as the app context in two places when it starts, then lets a subclass register its
 * authentication provider on the AuthenticateManager that the whole app shares.
 */
package com.velrotor.reader

import android.content.Context
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.authenticate.AuthenticateManager

/**
 * The reader's base application: it keeps the app context and the authentication manager, and lets the brand
 * register its authentication provider when the app starts.
 */
open class Application : android.app.Application() {
    val authenticateManager = AuthenticateManager()

    override fun onCreate() {
        super.onCreate()
        // Both context assignments run before registerAuthProvider, so a provider that reads
        // Application.getAppContext or ContextHolder during registration finds them already set.
        appContext = this
        ContextHolder.instance.context = this
        registerAuthProvider()
    }

    /** A brand sets its authentication provider here. */
    open fun registerAuthProvider() {
    }

    companion object {
        private lateinit var appContext: Context

        @JvmStatic
        fun getAppContext(): Context = appContext

        @JvmStatic
        fun getVersionName(): String = com.velrotor.reader.template.BuildConfig.VERSION_NAME
    }
}
