/*
 * Declares the login view and presenter contracts, where the presenter type extends
 * MainMVP.Presenter with sign-in and password-reset requests.
 */
package com.zalvilio.word.ui.login

import com.zalvilio.word.data.models.User
import com.zalvilio.word.ui.base.MVP
import com.zalvilio.word.ui.main.MainMVP

interface LoginMVP {

    interface FragmentView : MVP.FragmentView

    interface Presenter<V> : MainMVP.Presenter<V> {
        fun doSignIn(usercred: User.Info)
        fun sendResetPassword()
    }
}
