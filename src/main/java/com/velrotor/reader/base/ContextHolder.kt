/*
 * One shared holder of the app context, set by Application.onCreate; reading context or
 * appResources before that throws because the field is lateinit.
 */
package com.velrotor.reader.base

import android.content.Context
import android.content.res.Resources

/** Holds the application context, which the app sets when it starts. */
class ContextHolder {
    lateinit var context: Context

    val appResources: Resources
        get() = context.resources

    companion object {
        @JvmStatic
        val instance = ContextHolder()
    }
}
