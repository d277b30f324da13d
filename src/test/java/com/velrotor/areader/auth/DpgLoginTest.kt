/*
 * Tests the DPG login flow: LoginActivity shows DpgLoginFragment with the inputs from its intent,
 * and the buy button opens a WebActivity, opens the browser, or is hidden, depending on resources.
 * It also checks that the PIP web login activity returns a token that is stored and signs the user
 * in, that failure and navigation close it without a result, and which results the fragment must
 * ignore.
 */
package com.velrotor.areader.auth

import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.ActionBar
import com.tecnavia.epaper.st.nl.R
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.model.ProvisionalItem
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.login.LoginActivity
import com.velrotor.reader.ui.WebActivity
import com.velrotor.reader.utilities.ActivityUtility
import net.persgroep.pipoidcsdk.PipOidc
import net.persgroep.pipoidcsdk.model.LoginResult
import net.persgroep.pipoidcsdk.model.Userinfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class DpgLoginTest {
    private val app = RuntimeEnvironment.getApplication()
    private val buyUrl = "https://www.example.com/abonnement"
    /**
     * A token in three dot-separated parts: the header and the claims, base64url-encoded without
     * padding, then a fixed last part, where the claims carry the sub and an email for the
     * fragment to fall back on.
     */
    private val token = listOf("""{"alg":"none"}""", """{"sub":"user-1","email":"claim@example.com"}""")
        .joinToString(".", postfix = ".x") { Base64.getUrlEncoder().withoutPadding().encodeToString(it.toByteArray()) }

    /**
     * By default the intent has no extras, so the fragment starts without a provisional item or
     * alternative input.
     */
    private fun launch(intent: Intent = Intent(app, LoginActivity::class.java)) =
        Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()

    /**
     * single throws unless the activity holds exactly one fragment.
     */
    private fun LoginActivity.fragment() = supportFragmentManager.fragments.single() as DpgLoginFragment

    private fun LoginActivity.click(id: Int) = findViewById<View>(id).performClick()

    /** Login resources with the buy URL and the web view switch replaced. */
    private fun useResources(url: String, openInWebView: Boolean) {
        // The real resources are kept so that everything except the two overrides is delegated to
        // them.
        val real = app.resources
        // Replaces the context behind ContextHolder, which StandardLoginFragment.appResources
        // reads, so only launches made after this call see the replaced values.
        ContextHolder.instance.context = object : ContextWrapper(app) {
            override fun getResources() = object : Resources(real.assets, real.displayMetrics, real.configuration) {
                override fun getString(id: Int) = if (id == R.string.loginbuy_external_buy_url) url else real.getString(id)
                // Every boolean resource answers the same value, and that is how the web-view
                // switch is set.
                override fun getBoolean(id: Int) = openInWebView
            }
        }
    }

    /**
     * Reads the stored username straight from the preferences file.
     */
    private fun signedInName() = app.getSharedPreferences("user_preferences", 0).getString("username", null)

    @Test
    fun loginScreenShowsDpgFragmentWithIntentInput() {
        val activity = launch(Intent(app, LoginActivity::class.java)
            .putExtra("loginbuy.provisional_key", ProvisionalItem())
            .putExtra("loginbuy.alternative_input_key", "voucher"))
        val fragment = activity.fragment()
        // The provisional item from the intent is expected to reach the shared view model, and the
        // alternative input to reach the fragment.
        assertNotNull(fragment.viewModel.provisionalItem)
        assertEquals("voucher", fragment.alternativeInput)
        assertEquals(View.VISIBLE, activity.findViewById<View>(dk.velrotor.webview.R.id.sign_in_button).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.external_buy_button).visibility)
        // Saved state comes before the intent.
        val intent = Intent().putExtra("k", "intent")
        assertEquals("saved", ActivityUtility.get(intent, Bundle().apply { putString("k", "saved") }, "k"))
        // An empty saved bundle does not hide the intent's value.
        assertEquals("intent", ActivityUtility.get(intent, Bundle(), "k"))
    }

    @Test
    fun externalBuyOpensWebActivityOrBrowserAndHidesWithoutUrl() {
        val activity = launch()
        // With the default resources, the buy button opens the buy URL in a WebActivity inside the
        // app.
        activity.click(R.id.external_buy_button)
        // Robolectric only records the intent of a started activity, so the test builds the
        // WebActivity from it.
        val web = Robolectric.buildActivity(WebActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals("Abonneren", web.title)
        // The WebView is the content view's only child, because WebActivity sets it with
        // setContentView.
        assertEquals(buyUrl, shadowOf(web.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as WebView).lastLoadedUrl)

        // A false switch makes the button start an ACTION_VIEW intent for the URL, which leaves
        // the app.
        useResources(buyUrl, openInWebView = false)
        val browserActivity = launch()
        browserActivity.click(R.id.external_buy_button)
        val browser = shadowOf(browserActivity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(buyUrl, browser.dataString)

        useResources(" ", openInWebView = true)
        // A URL that is only blank is expected to hide the button entirely.
        assertEquals(View.GONE, launch().findViewById<View>(R.id.external_buy_button).visibility)
    }

    @Test
    fun pipWebLoginSignsInWithTheReturnedToken() {
        val activity = launch()
        activity.click(dk.velrotor.webview.R.id.sign_in_button)
        // The sign-in button starts the PIP login activity for a result, which the test later
        // hands back.
        val started = shadowOf(activity).nextStartedActivityForResult
        val pip = Robolectric.buildActivity(DpgPipLoginWebViewActivity::class.java, started.intent).setup().get()
        // The Up arrow is expected to be shown in the action bar.
        assertTrue(pip.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
        val webView = pip.findViewById<android.view.ViewGroup>(R.id.pip_framelayout).getChildAt(0) as PipOidc.LoginWebView
        // The login page is expected to load from the configured PIP base URL.
        assertTrue(shadowOf(webView).lastLoadedUrl.startsWith("https://login.example.com/"))

        // Delivers a successful login straight to the web view's callback, so no page has to load.
        webView.callback(LoginResult.Success(token, Userinfo("pip@example.com")))
        assertTrue(pip.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(pip).resultCode)
        // Passes the PIP result back to LoginActivity, so the login screen handles it the way it
        // would handle a real result.
        shadowOf(activity).receiveResult(started.intent, shadowOf(pip).resultCode, shadowOf(pip).resultIntent)

        // sub is taken from the token's claims, the whole token is kept as the access token, and
        // the email from the login result becomes the username.
        assertEquals("user-1", DpgPipPref.instance().sub)
        assertEquals(token, DpgPipPref.instance().access_token)
        assertTrue(UserPreferences.instance().hasCredentials)
        assertEquals("pip@example.com", signedInName())
    }

    @Test
    fun pipFailureBackAndUpCloseTheLoginWithoutResult() {
        val intent = Intent(app, DpgPipLoginWebViewActivity::class.java)
        fun pip() = Robolectric.buildActivity(DpgPipLoginWebViewActivity::class.java, intent).setup().get()

        val failed = pip()
        (failed.findViewById<android.view.ViewGroup>(R.id.pip_framelayout).getChildAt(0) as PipOidc.LoginWebView)
            .callback(LoginResult.Failure(IllegalStateException("denied")))
        assertTrue(failed.isFinishing)
        // A failed login is expected to finish with RESULT_CANCELED and no data.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(failed).resultCode)

        val back = pip()
        back.findViewById<View>(R.id.pip_back_button).performClick()
        assertTrue(back.isFinishing)

        val up = pip()
        // clickMenuItem returns true only when the activity handles home, which it must do for Up
        // to close the screen.
        assertTrue(shadowOf(up).clickMenuItem(android.R.id.home))
        assertTrue(up.isFinishing)
    }

    @Test
    fun resultWithoutTokenOrOkChangesNothingAndEmailFallsBackToClaim() {
        val fragment = launch().fragment()
        fun result(request: Int, code: Int, idToken: String?, email: String?) = fragment.onActivityResult(
            request, code, Intent().putExtra("pip_idtoken", idToken).putExtra("pip_email", email))

        // Only request 4200 with RESULT_OK and a token that is not blank is acted on; each call
        // here breaks one of those conditions, and the call with a null intent breaks none but has
        // no data, so none of them may store anything.
        result(4200, Activity.RESULT_OK, " ", "pip@example.com")
        result(4200, Activity.RESULT_CANCELED, token, "pip@example.com")
        result(4201, Activity.RESULT_OK, token, "pip@example.com")
        fragment.onActivityResult(4200, Activity.RESULT_OK, null)
        assertFalse(UserPreferences.instance().hasCredentials)
        assertNull(DpgPipPref.instance().sub)

        // An empty pip_email makes the fragment use the email claim from the token's payload
        // instead.
        result(4200, Activity.RESULT_OK, token, "")
        assertEquals("claim@example.com", signedInName())
    }
}
