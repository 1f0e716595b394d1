/*
 * Drives the home screen. onStart checks sign-in, waits a second, and then either hands the view
 * the user's LiveData or restarts the activity, while doSignOut runs sign-out through the
 * scheduler provider and reports the result back. Data comes from AppDatabase's registration, user
 * and message sources. Every view call goes through getView() with a safe call, so any call that
 * arrives after onDetatch clears the view is skipped.
 */
package com.zalvilio.word.ui.home

import androidx.lifecycle.LiveData

import com.zalvilio.word.data.database.AppDatabase
import com.zalvilio.word.data.models.TextMessage
import com.zalvilio.word.data.models.User
import com.zalvilio.word.ui.base.BasePresenter
import com.zalvilio.word.util.SchedulerProvider

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class HomePresenter(view: HomeMVP.View?, compositeDisposable: CompositeDisposable,
                    schedulerProvider: SchedulerProvider, appDatabase: AppDatabase)
    : BasePresenter(compositeDisposable, schedulerProvider, appDatabase), HomeMVP.Presenter<HomeMVP.View> {


    private var view: HomeMVP.View? = view
    override fun setView(view: HomeMVP.View?) {
        this.view = view
    }

    override fun getView(): HomeMVP.View? {
        return this.view
    }

    override fun onAttatch(view: HomeMVP.View?) {

        this.view = view

    }

    override fun onStart() {

        getView()?.showLoading("Loading..")

        // The flag is read once, before the coroutine starts, so the branch taken after the delay
        // uses the sign-in state as it was when onStart ran.
        val userSignedIn = appDatabase.getRegistration().isUserSignedIn()

        // Runs on the main dispatcher so the view calls that follow the 1000 ms delay happen on
        // the UI thread.
        GlobalScope.launch(Dispatchers.Main) {

                delay(1000)

                if(userSignedIn){
                    onRealStart()
                }else{
                    getView()?.hideLoading()
                    getView()?.restartActivity()
                }

        }


    }

    override fun getUser(): LiveData<User> {
        return appDatabase.getUserSource().getLiveUser()
    }

    override fun refreshData() {
        appDatabase.getUserSource().refreshData()
    }

    private fun onRealStart(){

        val liveUser = appDatabase.getUserSource().getLiveUser()

        getView()?.takeUser(liveUser)


    }

    override fun listenNotif(): LiveData<TextMessage> {
        return appDatabase.getMessageSource().getLiveNotification()
    }

    override fun doSignOut() {

        getView()?.showLoading("See you next time!")

        // Composes the sign-out stream with the scheduler provider's io-to-main transformer and
        // keeps its subscription in compositeDisposable. Each emitted flag hides the loading
        // first, then true logs and restarts the activity while false shows a toast.
        compositeDisposable.add(appDatabase.getRegistration().signOut().compose(schedulerProvider.ioToMainObservableScheduler())
            .subscribe(Consumer {isOk ->

                if (isOk) {
                    getView()?.hideLoading()
                    getView()?.writeToLog("signing out")
                    getView()?.restartActivity()
                } else {
                    getView()?.hideLoading()
                    getView()?.showToast("Errrorrr")
                }

            }))

    }

    override fun onDetatch(view: HomeMVP.View?) {

        // Besides dropping the view, detaching also calls signOutUser on the user source.
        this.view = null
        appDatabase.getUserSource().signOutUser()
    }


}
