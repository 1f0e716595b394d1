/*
 * Declares the contracts for the linking screen; its presenter adds takeData to HomeMVP's
 * presenter.
 */
package com.zalvilio.word.ui.plaid

import com.zalvilio.word.ui.base.MVP
import com.zalvilio.word.ui.home.HomeMVP

interface PlaidAppMVP {

    interface View: MVP.View

    interface Presenter<V>: HomeMVP.Presenter<V> {
        fun takeData(data: HashMap<String,String>)
    }
}
