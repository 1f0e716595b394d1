/*
 * Defines the guess-entry screen's contracts: its View extends the shared word view with winner
 * display, and its Presenter extends the home presenter with guess checking.
 */
package com.zalvilio.word.ui.word

import androidx.lifecycle.LiveData
import com.zalvilio.word.data.models.MysteryWord
import com.zalvilio.word.data.models.User
import com.zalvilio.word.ui.home.HomeMVP

interface BottomMVP {

    interface View : WordMVP.View {
        fun showWinner(winner: MysteryWord)
        fun connectToParent(): WordMVP.View
    }

    interface Presenter<V> : HomeMVP.Presenter<V> {
        /**
         * BottomPresenter charges the user one attempt per call while a round is open.
         */
        fun compare(user: User, guess: MysteryWord)
        fun exposeUser(): LiveData<User>
    }
}
