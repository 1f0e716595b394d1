/*
 * Presenter for the incoming-requests screen. onStart fetches all requests from the contact source
 * and hands the resulting data to the view. acceptRequest saves the accepted contact for the user,
 * then shows a timed confirmation and navigates home.
 */
package com.zalvilio.word.ui.listofusers.requests

import com.zalvilio.word.data.database.AppDatabase
import com.zalvilio.word.data.models.Contacts
import com.zalvilio.word.data.models.User
import com.zalvilio.word.ui.base.BasePresenter
import com.zalvilio.word.util.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RequestPresenter(view: RequestsMVP.View?, compositeDisposable: CompositeDisposable, schedulerProvider: SchedulerProvider, appDatabase: AppDatabase)
    : BasePresenter(compositeDisposable, schedulerProvider, appDatabase), RequestsMVP.Presenter<RequestsMVP.View> {
    override fun onAttatch(view: RequestsMVP.View?) {
        this.view = view
    }

    override fun onDetatch(view: RequestsMVP.View?) {
        // Only the view reference is cleared here; a coroutine already launched by acceptRequest
        // keeps running.
        this.view = null
    }

    private var view: RequestsMVP.View? = view

    override fun getView() = view

    override fun setView(view: RequestsMVP.View?) {
        this.view = view
    }

    override fun onStart() {
        val req = appDatabase.getContactSource().getAllRequests()
        view?.displayRequests(req)
    }

    override fun acceptRequest(contacts: Contacts, user: User) {
        // Runs on the main dispatcher so the view calls happen on the UI thread. The view is
        // re-read after the 1500 ms delay, so if onDetatch ran in the meantime, hideLoading and
        // startHome are skipped.
        GlobalScope.launch(Dispatchers.Main) {
            view?.showLoading("Congrats! You've made a new connection!")
            appDatabase.getContactSource().saveNewContact(contacts, user)
            delay(1500)
            view?.hideLoading()
            view?.startHome()
        }
    }
}
