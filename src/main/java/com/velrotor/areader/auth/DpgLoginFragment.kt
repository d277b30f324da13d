/*
 * Runs the login screen. It restores a provisional item and an alternative input from the
 * launching intent or saved state, and it wires a sign-in button and an optional external buy
 * button. Sign-in starts DpgPipLoginWebViewActivity for a result. On RESULT_OK the returned token
 * is decoded as a JWT, its sub claim and token string are stored in DpgPipPref, and the email and
 * sub are handed to viewModel.signIn. The buy button appears only when its configured URL is
 * non-blank.
 */
package com.velrotor.areader.auth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.auth0.android.jwt.JWT
import com.tecnavia.epaper.st.nl.R
import com.velrotor.reader.base.model.ProvisionalItem
import com.velrotor.reader.base.utils.L
import com.velrotor.reader.login.StandardLoginFragment
import com.velrotor.reader.ui.WebActivity
import com.velrotor.reader.utilities.ActivityUtility
import org.json.JSONException

class DpgLoginFragment : StandardLoginFragment(){
    private val TAG = "DpgLoginFragment"
    private var loginFragmentView: View? = null
    /**
     * Request code that links signIn's startActivityForResult call to the check in
     * onActivityResult.
     */
    private val PIP_AUTH = 4200
    private var mLoginButton: Button? = null
    private var externalBuyButton: Button? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is inflated here, and its buttons are looked up later in onViewCreated.
        loginFragmentView = inflater.inflate(R.layout.fragment_dpg_login, container, false)
        // ActivityUtility.get is given both the activity intent and savedInstanceState under the
        // same key, and its result is cast to a nullable ProvisionalItem.
        viewModel.setProvisional(
            ActivityUtility.get(
                activity?.intent,
                savedInstanceState,
                "loginbuy.provisional_key"
            ) as ProvisionalItem?
        )

        setAlternativeInputFromIntent(
            ActivityUtility.get(
                activity?.intent,
                savedInstanceState,
                "loginbuy.alternative_input_key"
            ) as String?
        )

        return loginFragmentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mLoginButton = view.findViewById(dk.velrotor.webview.R.id.sign_in_button)
        mLoginButton?.setOnClickListener { signIn() }
        externalBuyButton = view.findViewById(R.id.external_buy_button)
        // An empty or whitespace-only URL resource hides the button with GONE, so it takes no
        // layout space; any other value shows it.
        externalBuyButton?.visibility =
            if (appResources.getString(R.string.loginbuy_external_buy_url).isNotBlank())
                View.VISIBLE
            else
                View.GONE
        externalBuyButton?.setOnClickListener { handleExternalBuyClick() }
    }

    private fun handleExternalBuyClick() {
        val url = appResources.getString(R.string.loginbuy_external_buy_url)
        // A true boolean resource opens the URL in the in-app WebActivity with the sign-up string
        // as title; false hands it to an external browser.
        if (appResources.getBoolean(R.bool.loginbuy_external_buy_should_open_webview)) {
            WebActivity.openWebActivity(activity, url, appResources.getString(dk.velrotor.webview.R.string.sign_up))
        } else {
            WebActivity.startExternalBrowser(activity, url)
        }
    }

    private fun signIn() {
        val intent = Intent(context, DpgPipLoginWebViewActivity::class.java)
        startActivityForResult(intent, PIP_AUTH)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code, or a cancelled result such as the one onLoginError sends, is
        // ignored without a message.
        if(requestCode == PIP_AUTH && resultCode == Activity.RESULT_OK) {
            if(data !=null) {
                val pipIdToken = data.getStringExtra("pip_idtoken")
                val pipEmail = data.getStringExtra("pip_email")
                // A null or blank token stops here, before JWT parsing, so viewModel.signIn is not
                // called.
                if (pipIdToken.isNullOrBlank()) return

                try {
                    val jwt = JWT(pipIdToken)
                    // The email extra wins when present. If it is null or empty, the JWT email
                    // claim is used instead.
                    val email = if (pipEmail.isNullOrEmpty()) jwt.getClaim("email").asString() else pipEmail
                    // The JWT sub claim is passed as the second argument to viewModel.signIn and
                    // is also stored in DpgPipPref.
                    val pass = jwt.getClaim("sub").asString()

                    DpgPipPref.instance().sub = pass
                    // jwt.toString() is stored as access_token.
                    DpgPipPref.instance().access_token = jwt.toString()

                    println("Login is successful" + ". Calling viewmodel.signin with $email")
                    this.viewModel.signIn(email, pass)

                } catch (exception: JSONException) {
                    // Only JSONException is caught here, and a caught one is just logged, so
                    // sign-in does not proceed.
                    L.d(TAG, "decode exception: ${exception.localizedMessage}")
                }

            }
        }
    }
}
