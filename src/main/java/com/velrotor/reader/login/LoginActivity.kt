/*
 * Launcher that asks the current provider for its login fragment and puts it in the content view.
 */
package com.velrotor.reader.login

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.velrotor.reader.Application

/** The reader's launcher: it shows the login screen of the current authentication provider. */
class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the earlier fragment, so a new fragment is
        // added only on first creation.
        if (savedInstanceState == null) {
            // Throws if no provider is registered by the time the activity starts.
            val provider = (application as Application).authenticateManager.currentProvider!!
            supportFragmentManager.beginTransaction().replace(android.R.id.content, provider.createLoginFragment()).commit()
        }
    }
}
