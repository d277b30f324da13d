/*
 * Reads one value by key from saved instance state first and the intent's extras second; a key
 * that is absent or null in saved state falls through to the intent.
 */
package com.velrotor.reader.utilities

import android.content.Intent
import android.os.Bundle

object ActivityUtility {
    /** The value under [key] in the saved state, else in the intent's extras. */
    @Suppress("DEPRECATION")
    fun get(intent: Intent?, savedInstanceState: Bundle?, key: String): Any? =
        savedInstanceState?.get(key) ?: intent?.extras?.get(key)
}
