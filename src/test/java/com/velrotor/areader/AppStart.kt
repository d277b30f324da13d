/*
 * Starts the app under Robolectric and prints the injected factories, the current auth provider,
 * the launcher activity, its fragments, and the visible text, to give a look at startup without
 * asserting anything.
 */
package com.velrotor.areader

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * README's start, not a test: runs the app in Robolectric as the manifest starts it, opens the launcher activity
 * and prints what the screen shows. `mvn -B clean test -Dtest=AppStart`
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        // RuntimeEnvironment returns the application that the manifest names, so this cast fails
        // if the manifest names another class.
        val app = RuntimeEnvironment.getApplication() as ApplicationGenericWrapper
        println("App: ${app.javaClass.name}, injected ${app.tabBarItemFactory} and ${app.vlModuleFactory}")
        println("Auth provider: ${app.authenticateManager.currentProvider}")
        // The launcher is looked up from the manifest instead of being named here, so the printout
        // follows whatever activity the manifest launches.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launch.component!!.className) as Class<Activity>
        // setup runs create, start, post-create, resume and visible, so the fragments and views
        // exist before they are printed.
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        println("Screen: ${activity.javaClass.simpleName} \"${activity.title}\"")
        (activity as FragmentActivity).supportFragmentManager.fragments.forEach { println("  ${it.javaClass.simpleName}") }
        show(activity.findViewById(android.R.id.content), "    ")
    }

    private fun show(view: View, indent: String) {
        // A view that is not visible cuts off its whole subtree, because the recursion stops
        // there.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) println("$indent${view.javaClass.simpleName} \"${view.text}\"")
        // Children print at the same indent, so the output is a flat list of texts in layout
        // order.
        if (view is ViewGroup) (0 until view.childCount).forEach { show(view.getChildAt(it), indent) }
    }
}
