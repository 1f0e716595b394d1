/*
 * Extension functions on FragmentManager that change what a container shows, each committing its
 * transaction right away.
 */
package com.zalvilio.word.util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.zalvilio.word.R

fun FragmentManager.replaceFragment(
    fragment: Fragment,
    container:Int,
    fragTag: String,
    slideIn: Int = R.anim.from_bottom,
    slideOut: Int = android.R.anim.fade_out
) {
    // The back-stack entry lets a back press restore the previous fragment; animations are set
    // before replace so they apply to it.
    this.beginTransaction().addToBackStack("back")
        .setCustomAnimations(slideIn, slideOut)
        .replace(container, fragment).commit()
}

fun FragmentManager.switchFragments(
    currentfragment: Fragment,
    newFragment: Fragment,
    container:Int,
    fragTag: String,
    slideIn: Int = R.anim.from_bottom,
    slideOut: Int = android.R.anim.fade_out
) {
    // Hides rather than removes the current fragment, so it stays alive; this transaction is not
    // added to the back stack.
    this.beginTransaction().hide(currentfragment)
        .add(container, newFragment).commit()
}
