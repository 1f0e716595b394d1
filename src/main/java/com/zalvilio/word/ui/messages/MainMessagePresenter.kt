package com.zalvilio.word.ui.messages

import com.zalvilio.word.data.database.AppDatabase
import com.zalvilio.word.ui.base.BasePresenter
import com.zalvilio.word.util.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable

/**
 * Keeps a nullable view and passes it all contacts as LiveData from the database's contact source.
 * On detach it drops the view and disposes its CompositeDisposable.
 */
class MainMessagePresenter(
    private var view: MainMessageMVP.View?,
    compositeDisposable: CompositeDisposable,
    schedulerProvider: SchedulerProvider,
    appDatabase: AppDatabase
): MainMessageMVP.Presenter<MainMessageMVP.View>,
    BasePresenter(compositeDisposable, schedulerProvider, appDatabase) {

    override fun getView() = view

    override fun setView(view: MainMessageMVP.View?) {
        this.view = view
    }

    override fun onAttatch(view: MainMessageMVP.View?) {
        this.view = view
    }


    override fun getContacts() {
        val contacts = appDatabase.getContactSource().getAllContacts()
        // After detach the view is null. The contacts are still fetched but not delivered.
        view?.takeLiveContacts(contacts)

    }

    override fun onDetatch(view: MainMessageMVP.View?) {
        this.view = null
        // A disposed CompositeDisposable disposes anything added to it later, so this presenter
        // cannot track new subscriptions after detach.
        compositeDisposable.dispose()
    }
}
