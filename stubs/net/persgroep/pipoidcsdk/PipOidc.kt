// Stand-in for the PIP OIDC sign-in SDK, which is not served: init keeps the configuration, and the login web view
// loads the login page of its baseUrl and keeps the callback, through which a run answers as the page would.
package net.persgroep.pipoidcsdk

import android.content.Context
import android.webkit.WebView
import net.persgroep.pipoidcsdk.api.RequestInfo
import net.persgroep.pipoidcsdk.model.LoginResult
import net.persgroep.pipoidcsdk.service.AnalyticsDelegate

object PipOidc {
    class Configuration {
        var clientId = ""
        var baseUrl = ""
        var countryCode = ""
        var analyticsDelegate: AnalyticsDelegate? = null
    }

    var configuration: Configuration? = null
        private set

    fun init(configure: Configuration.() -> Unit, applicationContext: Context) {
        configuration = Configuration().apply(configure)
    }

    fun getLoginWebView(context: Context, requestInfo: RequestInfo, callback: (LoginResult) -> Unit): WebView {
        val config = checkNotNull(configuration) { "PipOidc.init was not called" }
        return LoginWebView(context, callback).apply {
            loadUrl("${config.baseUrl}/authorize?client_id=${config.clientId}&country=${config.countryCode}")
        }
    }

    class LoginWebView(context: Context, val callback: (LoginResult) -> Unit) : WebView(context)
}
