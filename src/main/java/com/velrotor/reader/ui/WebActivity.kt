/*
 * Shows one URL in a WebView that fills the screen under the given title; its helpers open either
 * this activity or the system's viewer for a URL.
 */
package com.velrotor.reader.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

/** Shows a web page under a title. */
class WebActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing title extra sets a null title.
        title = intent.getStringExtra(EXTRA_TITLE)
        // Throws if the url extra is missing, so start this activity through openWebActivity,
        // which always sets the extra.
        setContentView(WebView(this).apply { loadUrl(intent.getStringExtra(EXTRA_URL)!!) })
    }

    companion object {
        private const val EXTRA_URL = "url"
        private const val EXTRA_TITLE = "title"

        fun openWebActivity(activity: Activity?, url: String, title: String) {
            // With a null activity, both helpers do nothing.
            activity?.startActivity(Intent(activity, WebActivity::class.java).putExtra(EXTRA_URL, url).putExtra(EXTRA_TITLE, title))
        }

        fun startExternalBrowser(activity: Activity?, url: String) {
            activity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }
}
