package com.zalvilio.word.ui.word

import androidx.lifecycle.LiveData
import com.zalvilio.word.data.database.AppDatabase
import com.zalvilio.word.data.models.MysteryWord
import com.zalvilio.word.ui.base.BasePresenter
import com.zalvilio.word.util.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class WordPresenter(
    private var view: WordMVP.View?,
    compositeDisposable: CompositeDisposable,
    schedulerProvider: SchedulerProvider,
    appDatabase: AppDatabase
): BasePresenter(compositeDisposable, schedulerProvider, appDatabase)
    , WordMVP.Presenter<WordMVP.View>{

    /**
     * BACKGROUND: This presenter checks whether the current round is live and, if so,
     * hands the live user to the view
     *
     */

    /*--------- GET VIEW ---------*/
    override fun getView(): WordMVP.View? {
        return view
    }

    /*--------- SET VIEW ---------*/
    override fun setView(view: WordMVP.View?) {
        this.view = view
    }

    /*---------- ON ATTATCH -----------*/
    override fun onAttatch(view: WordMVP.View?) {
        setView( view )
    }

    /*---------- ON DETATCH -----------*/
    override fun onDetatch(view: WordMVP.View?) {
        setView( null )
    }

    /*-------- ON START --------*/
    override fun onStart() {

        // This runs outside the view lifecycle, so each view call is null-safe after onDetatch.
        GlobalScope.launch(Dispatchers.Main) {
            //Check to see if live so user can play
            val word = appDatabase.getFive().getCurrentWordUpdate()

            getView()?.showLoading( "Loading.." )

            // The loading message always stays for at least 2 s, whatever the round status.
            delay(2000)

            // A null word counts as not live, as does any status other than the exact string
            // "LIVE".
            if( word?.status != "LIVE" ) {
                getView()?.hideLoading()
                getView()?.breakAlert( "Round is Over!", "Please come back in a couple minutes while we set up next round!" )
            } else {
                //Expose the current user to the view
                val liveUser = appDatabase.getUserSource().getLiveUser()

                getView()?.showLiveUser( liveUser )
                getView()?.hideLoading()
            }
        }
    }

    override fun exposeMysteryword(): LiveData<MysteryWord> {
        return  appDatabase.getMysteryWordDataSource().getMysteryWord()
    }
}
