/*
 * These are the checkout view and presenter contracts, where the presenter reuses the home
 * contract and adds savePayment.
 */
package com.zalvilio.word.ui.sqpayment

import com.zalvilio.word.data.models.User
import com.zalvilio.word.ui.base.MVP
import com.zalvilio.word.ui.home.HomeMVP

interface CheckoutMVP {

    interface View: MVP.View {

    }


    interface Presenter<V> : HomeMVP.Presenter<V> {
        fun savePayment(card: Card, user:User)

    }
}
