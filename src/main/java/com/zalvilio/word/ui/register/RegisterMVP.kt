/*
 * Defines the registration contract: a view with nothing beyond MVP.View, and a presenter that
 * adds doRegister to the main presenter.
 */
package com.zalvilio.word.ui.register

import android.net.Uri

import com.zalvilio.word.data.models.User
import com.zalvilio.word.ui.base.MVP
import com.zalvilio.word.ui.main.MainMVP

interface RegisterMVP {

    interface FragmentView : MVP.View {

    }

    interface Presenter<V> : MainMVP.Presenter<V> {
        fun doRegister(user: User, photoUri: Uri)
    }
}
