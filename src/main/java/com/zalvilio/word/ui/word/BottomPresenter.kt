package com.zalvilio.word.ui.word

import androidx.lifecycle.LiveData
import com.zalvilio.word.data.database.AppDatabase
import com.zalvilio.word.data.models.MysteryWord
import com.zalvilio.word.data.models.User
import com.zalvilio.word.ui.base.BasePresenter
import com.zalvilio.word.util.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class BottomPresenter(
    private var view: BottomMVP.View?,
    compositeDisposable: CompositeDisposable,
    schedulerProvider: SchedulerProvider,
    appDatabase: AppDatabase
): BasePresenter(compositeDisposable, schedulerProvider, appDatabase)
    , BottomMVP.Presenter<BottomMVP.View> {

    /**
     * BACKGROUND: This presenter compares the user's guess against the current mystery word
     * and reports a missing letter or the winner
     *
     */

    /*--------- GET VIEW ---------*/
    override fun getView(): BottomMVP.View? {
        return view
    }

    /*--------- SET VIEW ---------*/
    override fun setView(view: BottomMVP.View?) {
        this.view = view
    }

    /*---------- ON ATTATCH -----------*/
    override fun onAttatch( view: BottomMVP.View? ) {
        setView( view )
    }

    /*---------- ON DETATCH -----------*/
    override fun onDetatch( view: BottomMVP.View?) {
        setView( null )
    }

    /*-------- ON START -------*/
    override fun onStart() {
        getView()?.writeToLog( "btm" )
    }

    override fun compare(user: User, guess: MysteryWord) {

        // The winner and restart paths leave this loading state up; only missing() hides it.
        getView()?.showLoading( "Sending.. " )

        // This coroutine is not tied to the view, so it may finish after onDetatch and every view
        // call stays null-safe.
        GlobalScope.launch(Dispatchers.Main) {
            //1. Get current word from live database
            val word = appDatabase.getFive().getCurrentWordUpdate()

            //2. If the round is gone or already has a winner, push the entry and restart
            if( word == null || word.winner != null ) {
                getView()?.showLoading( "Redirecting back to home.." )
                // The pause keeps the redirect message on screen before the guess is pushed and
                // the activity restarts.
                delay(1500)
                // The guess is still pushed for a closed round, but no attempt is deducted on this
                // path.
                appDatabase.getMysteryWordDataSource().pushEntry( guess, user )
                getView()?.restartActivity()
                return@launch
            }

            //3. Deduct 1 attempt from user who sent in entry
            delay(1500)
            // This runs before the letters are compared, so a winning entry costs an attempt too.
            subtractAttempt(user)

            //4. Report the first letter that doesn't match, otherwise declare the winner
            if(word.first != guess.first) missing( guess.first )
            else if(word.second != guess.second) missing( guess.second )
            else if(word.third != guess.third) missing( guess.third )
            else if(word.fourth != guess.fourth) missing( guess.fourth )
            else if(word.fifth != guess.fifth) missing( guess.fifth )
            else declareWinner( word, user )
        }
    }

    private fun subtractAttempt(user: User) {
        appDatabase.getFive().addUserAttempts( 1, user )
    }

    /**
     * Reached only when all five letters match. The same winner-stamped copy is posted, then
     * updated, then shown.
     */
    private fun declareWinner( word: MysteryWord, user: User ) {

        //1. Since there were no issues with this entry, post it as the winner to the database
        appDatabase.getFive().postWinner( word.copy( winner = user.name, winnerId = user.id ), user )
        appDatabase.getFive().updateWinner( word.copy( winner = user.name, winnerId = user.id ), user )
        getView()?.showWinner( word.copy( winner = user.name, winnerId = user.id ) )
    }

    /**
     * Only the first mismatch from the left arrives here. For word A B C D E and guess A X C Y E,
     * X is reported and Y is not.
     */
    private fun missing( letter: String ) {
        getView()?.hideLoading()

        getView()?.showAlert( "Wrong", "Want to give it another shot?? Hint: The letter $letter, will never pass")
    }

    override fun exposeUser(): LiveData<User> {
        return appDatabase.getUserSource().getLiveUser()
    }
}
