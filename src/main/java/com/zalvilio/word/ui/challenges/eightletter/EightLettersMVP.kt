/*
 * Narrows the shared contracts for the eight-letter challenge: its view receives a word as
 * LiveData, and its presenter adds word fetching and removal.
 */
package com.zalvilio.word.ui.challenges.eightletter

import androidx.lifecycle.LiveData

import com.zalvilio.word.data.models.MysteryWord
import com.zalvilio.word.ui.base.MVP
import com.zalvilio.word.ui.home.HomeMVP

interface EightLettersMVP {

    interface View: MVP.FragmentView{

       fun getWord(word: LiveData<MysteryWord>)

    }

    interface Presenter<V>: HomeMVP.Presenter<V>{
        fun getNewWord()
        fun removeWord(word: MysteryWord)
    }

}
