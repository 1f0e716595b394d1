/*
 * Presents the eight-letter challenge. It holds a nullable reference to its view, which onAttatch
 * and setView replace and onDetatch clears, and it passes the database, scheduler provider and
 * disposable container up to BasePresenter.
 */
package com.zalvilio.word.ui.challenges.eightletter

import com.zalvilio.word.data.database.AppDatabase
import com.zalvilio.word.data.models.MysteryWord
import com.zalvilio.word.ui.base.BasePresenter
import com.zalvilio.word.util.SchedulerProvider

import io.reactivex.disposables.CompositeDisposable

class EightLettersPresenter(view: EightLettersMVP.View?, compositeDisposable: CompositeDisposable,
                            schedulerProvider: SchedulerProvider, appDatabase: AppDatabase)
            : BasePresenter(compositeDisposable, schedulerProvider, appDatabase),
    EightLettersMVP.Presenter<EightLettersMVP.View>{

    override fun onAttatch(view: EightLettersMVP.View?) {

        this.view = view
    }

    override fun getNewWord() {
        TODO("not implemented")
    }

    override fun removeWord(word: MysteryWord) {
        TODO("not implemented")
    }

    /**
     * Dropping the reference on detach keeps the presenter from holding a destroyed fragment; the
     * argument is ignored.
     */
    override fun onDetatch(view: EightLettersMVP.View?) {
        this.view = null
    }


    /**
     * Starts as the constructor's view, so getView returns it even before onAttatch is called.
     */
    private var view: EightLettersMVP.View? = view
    override fun setView(view: EightLettersMVP.View?) {
        this.view = view
    }

    override fun getView(): EightLettersMVP.View? {
        return view
    }


}
