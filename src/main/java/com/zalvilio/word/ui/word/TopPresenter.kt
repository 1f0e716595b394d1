/*
 * Feeds the letter-display view from the database and sends it home once a round ends. onAttatch
 * stores the view and onDetatch clears it, and every view call goes through getView() with a safe
 * call, so results arriving after detach are dropped. onStart opens the word stream subscription,
 * and breakStatus runs a timed exit on a global coroutine that detaching does not cancel.
 */
package com.zalvilio.word.ui.word

import androidx.lifecycle.LiveData
import com.zalvilio.word.data.database.AppDatabase
import com.zalvilio.word.data.models.MysteryWord
import com.zalvilio.word.ui.base.BasePresenter
import com.zalvilio.word.util.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TopPresenter(
    private var view: TopMVP.View?,
    compositeDisposable: CompositeDisposable,
    schedulerProvider: SchedulerProvider,
    appDatabase: AppDatabase
    ): BasePresenter(compositeDisposable, schedulerProvider, appDatabase),
                                        TopMVP.Presenter<TopMVP.View>{

    /**
     * BACKGROUND: This presenter is going to pull the 5 letters set up for next round so user can
     * read the chars to try and get the word
     *
     */

    /*--------- GET VIEW ---------*/
    override fun getView(): TopMVP.View? {
        return view
    }

    /*--------- SET VIEW ---------*/
    override fun setView(view: TopMVP.View?) {
        this.view = view
    }

    /*---------- ON ATTATCH -----------*/
    override fun onAttatch(view: TopMVP.View?) {
        setView( view )
    }

    /*---------- ON DETATCH -----------*/
    override fun onDetatch(view: TopMVP.View?) {
        setView( null )
    }

    /*-------- ON START --------*/
    override fun onStart() {
        // The subscription is held in the shared compositeDisposable, and disposing that container
        // stops the takeLetters updates.
        compositeDisposable.add(
            appDatabase.getFive().wordStream()
            .compose( schedulerProvider.ioToMainObservableScheduler() )
            .subscribe( Consumer { data ->
                getView()?.takeLetters( data )
            } )
        )
    }

    override fun breakStatus() {
        getView()?.showLoading( "This round has ended.. Come back in a few minutes" )

        GlobalScope.launch(Dispatchers.Main) {
            // The 2.5-second pause keeps the round-ended message on screen before hideLoading and
            // startHome, and both calls do nothing if the view detached meanwhile.
            delay(2500)
            getView()?.hideLoading()
            getView()?.startHome()
        }
    }

    override fun exposeMysteryWord(): LiveData<MysteryWord> {
        return appDatabase.getMysteryWordDataSource().getMysteryWord()
    }

}
