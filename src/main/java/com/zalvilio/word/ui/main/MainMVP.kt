/*
 * Declares the main screen contract: a view that can navigate home, and a presenter that holds it
 * between onAttatch and onDetatch.
 */
package com.zalvilio.word.ui.main

import com.zalvilio.word.ui.base.MVP

interface MainMVP{

    interface View : MVP.View {
        fun navigateHome()
    }

    interface Presenter<V> : MVP.Presenter {
        fun onAttatch(view: V?)
        fun onDetatch(view: V?)
        fun getView() : V?
        fun setView(view: V?)
    }
}
