/*
 * Presenter for a user list screen that forwards contact actions and email searches to data
 * sources reached through appDatabase, and sends the results back to an optional view. The view
 * reference is set from the constructor, replaced by onAttatch or setView, and cleared by
 * onDetatch. Because of that, each view call uses a safe call and is skipped while no view is
 * attached.
 */
package com.zalvilio.word.ui.listofusers

import com.zalvilio.word.data.database.AppDatabase
import com.zalvilio.word.data.models.Contacts
import com.zalvilio.word.data.models.User
import com.zalvilio.word.ui.base.BasePresenter
import com.zalvilio.word.util.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ListOfUsersPresenters(view: ListOfUserMVP.View?, compositeDisposable: CompositeDisposable, schedulerProvider: SchedulerProvider, appDatabase: AppDatabase)
    : BasePresenter(compositeDisposable, schedulerProvider, appDatabase), ListOfUserMVP.Presenter<ListOfUserMVP.View> {
    override fun onAttatch(view: ListOfUserMVP.View?) {
        this.view = view
    }

    override fun requestContactClicked(contact: Contacts, user: User) {
        // The toast is shown before sendRequest is called, so it appears regardless of what the
        // send then does.
        view?.showToast("Request has been sent to ${contact.name}!")
        appDatabase.getContactSource().sendRequest(contact, user)
    }

    private var view: ListOfUserMVP.View? = view

    override fun getView() = view

    override fun setView(view: ListOfUserMVP.View?) {
        this.view = view
    }

    override fun addContactClicked(contact: Contacts, user: User) {
        // The save runs in a coroutine on the global scope's default dispatcher, so the click
        // handler returns at once and onDetatch does not cancel the work.
        GlobalScope.launch {
        appDatabase.getContactSource().saveNewContact(contact, user)
        }
    }

    override fun onDetatch(view: ListOfUserMVP.View?) {
        dispose()
        this.view = null
    }

    override fun searchInput(searchText: String) {
        val emials = appDatabase.getSearchQSource().getEmailSearch(searchText)
        view?.getEmailSearch(emials)
    }

    override fun acceptRequest(contact: Contacts, user: User) {
        // Unlike addContactClicked, this save runs directly on the caller's thread.
        appDatabase.getContactSource().saveNewContact(contact, user)
    }
}
