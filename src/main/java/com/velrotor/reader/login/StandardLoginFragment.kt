/*
 * Base login fragment that holds a LoginViewModel scoped to itself, reads resources through
 * ContextHolder, and keeps input handed over by its opener.
 */
package com.velrotor.reader.login

import android.content.res.Resources
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.velrotor.reader.base.ContextHolder

/** The reader's login screen; brands extend it with their own sign-in. */
open class StandardLoginFragment : Fragment() {
    /**
     * Created on first use and scoped to this fragment.
     */
    val viewModel: LoginViewModel by lazy { ViewModelProvider(this)[LoginViewModel::class.java] }

    val appResources: Resources
        get() = ContextHolder.instance.appResources

    /** Input that the opener gave for the sign-in, such as a voucher code. */
    var alternativeInput: String? = null
        private set

    fun setAlternativeInputFromIntent(input: String?) {
        alternativeInput = input
    }
}
