/*
 * Defines the parent word screen's contracts: the top and bottom screens' views extend this View,
 * and their connectToParent methods return one.
 */
package com.zalvilio.word.ui.word

import androidx.lifecycle.LiveData
import com.zalvilio.word.data.models.MysteryWord
import com.zalvilio.word.data.models.User
import com.zalvilio.word.ui.base.MVP
import com.zalvilio.word.ui.home.HomeMVP

interface WordMVP {

    interface View : MVP.FragmentView {
        fun showLiveUser(user: LiveData<User>)
        fun breakAlert(title: String, msg: String)
        fun displayWinner(user: User)
    }

    interface Presenter<V> : HomeMVP.Presenter<V> {
        fun exposeMysteryword(): LiveData<MysteryWord>
    }
}
