/*
 * Base presenter holding a shared Rx CompositeDisposable, a SchedulerProvider and the AppDatabase.
 * It exposes the current user and the latest notification message as LiveData from the database's
 * sources. The other MVP.Presenter calls are empty by default for subclasses to override.
 */
package com.zalvilio.word.ui.base

import androidx.lifecycle.LiveData

import com.zalvilio.word.data.database.AppDatabase
import com.zalvilio.word.data.models.TextMessage
import com.zalvilio.word.data.models.User
import com.zalvilio.word.util.SchedulerProvider

import io.reactivex.disposables.CompositeDisposable

abstract class BasePresenter(
    compositeDisposable: CompositeDisposable,
    schedulerProvider: SchedulerProvider,
    appDatabase: AppDatabase
): MVP.Presenter {

    /**
     * Each lazy delegate just returns the matching constructor argument on first access.
     */
    val compositeDisposable: CompositeDisposable by lazy { compositeDisposable }
    val appDatabase: AppDatabase by lazy { appDatabase }
    val schedulerProvider: SchedulerProvider by lazy { schedulerProvider }

    override fun refreshData(){

    }
    override fun getGoogUser(id: String) {

    }


    override fun doSignOut() {

    }

    override fun onStart() {

    }

    override fun saveUser(user: User){

    }

    override fun getUser(): LiveData<User> {
        return appDatabase.getUserSource().getLiveUser()
    }

    override fun listenNotif(): LiveData<TextMessage> {
        return appDatabase.getMessageSource().getLiveNotification()
    }

    protected fun dispose(){
        // clear disposes every subscription added so far but leaves the container usable, so the
        // presenter can add new subscriptions afterwards.
        compositeDisposable.clear()
    }
}
