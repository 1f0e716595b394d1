/*
 * Declares a callback contract that returns a MainActivity as the parent activity.
 */
package com.zalvilio.word.ui.base

import com.zalvilio.word.ui.main.MainActivity

interface FragmentCallback {
    fun getParentActivity(): MainActivity
}
