/*
 * Defines the letter-display screen's contracts, built on the shared word view and home presenter.
 */
package com.zalvilio.word.ui.word

import androidx.lifecycle.LiveData
import com.zalvilio.word.data.models.MysteryWord
import com.zalvilio.word.ui.home.HomeMVP

interface TopMVP {

    interface View : WordMVP.View {
        fun connectToParent(): WordMVP.View
        /**
         * TopPresenter passes each item from the database word stream here.
         */
        fun takeLetters(letters: LiveData<MysteryWord>)
    }

    interface Presenter<V> : HomeMVP.Presenter<V> {
        fun breakStatus()
        fun exposeMysteryWord(): LiveData<MysteryWord>
    }
}
