/*
 * Shows the PIP OIDC login web view and returns its outcome to the calling screen as an activity
 * result. onCreate first configures the SDK from string resources, then launches a coroutine that
 * requests the login web view and adds it to the frame layout. The SDK callback ends the activity
 * in both cases: success returns the access token and user email as extras with RESULT_OK, and
 * failure returns RESULT_CANCELED. The on-screen back button and the toolbar home item both just
 * finish.
 */
package com.velrotor.areader.auth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.tecnavia.epaper.st.nl.R
import kotlinx.coroutines.launch
import net.persgroep.pipoidcsdk.PipOidc
import net.persgroep.pipoidcsdk.api.RequestInfo
import net.persgroep.pipoidcsdk.model.LoginResult
import net.persgroep.pipoidcsdk.service.AnalyticsDelegate
import net.persgroep.pipoidcsdk.ui.Appearance

class DpgPipLoginWebViewActivity : AppCompatActivity() {
    /**
     * Passed into PipOidc.init in setupPipSdk as the SDK's analytics delegate.
     */
    val analyticsDelegateDPG: AnalyticsDelegate = AnalyticsDelegateDpg()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // SDK setup runs before getLoginWebView is requested.
        setupPipSdk()
        setContentView(R.layout.pip_login_webview_activity)
        val interactive = RequestInfo.Interactive(Appearance.LIGHT, null)

        // lifecycleScope cancels this coroutine when the activity is destroyed.
        lifecycleScope.launch {
            try {
                val loginWebView = PipOidc.getLoginWebView(this@DpgPipLoginWebViewActivity, interactive) { loginResult ->
                    println("Login result: $loginResult")
                    // Each branch finishes the activity, so the login web view does not outlive
                    // one result.
                    when (loginResult) {
                        is LoginResult.Success -> {
                            onLoginSuccess(loginResult.accessToken, loginResult.userinfo.email)
                            println("Login is successful")
                        }
                        is LoginResult.Failure -> {
                            onLoginError(loginResult.exception)
                            println("Login has failed")
                        }
                    }
                }
                val framelayout= findViewById<FrameLayout>(R.id.pip_framelayout)
                framelayout.addView(loginWebView)
            } catch (ex: Exception) {
                Log.e("DpgPipLogin", "Error during login webview creation", ex)
            }
            // This runs after the try block, so the back button is wired even when creating the
            // web view failed.
            val backbutton = findViewById<View>(R.id.pip_back_button)
            backbutton.setOnClickListener { finish() }

        }
    }
    private fun onResultCallback(){
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
    /**
     * Errors during init are only logged, and onCreate continues on to request the web view
     * anyway.
     */
    private fun setupPipSdk() {
        try {
            PipOidc.init(
                {
                    clientId = this@DpgPipLoginWebViewActivity.resources.getString(R.string.pip_client_id)
                    baseUrl = this@DpgPipLoginWebViewActivity.resources.getString(R.string.pip_base_url)
                    countryCode = this@DpgPipLoginWebViewActivity.resources.getString(R.string.country_code)
                    analyticsDelegate = analyticsDelegateDPG
                },
                this
            )
        } catch (ex: Exception) {
            Log.e("DpgPipLogin", "Error during login webview creation ${ex.message} ")
        }

    }
    private fun onLoginSuccess(idtoken:String, email: String) {
        val returnIntent = Intent()
        // These extra keys must match the ones DpgLoginFragment.onActivityResult reads. The SDK's
        // access token is sent under the pip_idtoken key.
        returnIntent.putExtra("pip_idtoken",idtoken)
        returnIntent.putExtra("pip_email",email)
        setResult(Activity.RESULT_OK, returnIntent);
        finish()
    }
    private fun onLoginError(err:Exception?) {
        Log.d("DPGLoginFragment", "errormessage: ${err?.localizedMessage}")
        setResult(Activity.RESULT_CANCELED);
        finish()
    }
}
