package com.zalvilio.word.ui.messages.conversation

import com.zalvilio.word.data.database.AppDatabase
import com.zalvilio.word.data.models.Contacts
import com.zalvilio.word.data.models.TextMessage
import com.zalvilio.word.ui.base.BasePresenter
import com.zalvilio.word.util.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable

class ConversationPresenter(
    private var view: ConversationMVP.View?,
    compositeDisposable: CompositeDisposable,
    schedulerProvider: SchedulerProvider,
    appDatabase: AppDatabase
) :
    BasePresenter(
        compositeDisposable = compositeDisposable,
        schedulerProvider = schedulerProvider,
        appDatabase = appDatabase
    ), ConversationMVP.Presenter<ConversationMVP.View> {

    override fun getView(): ConversationMVP.View? = view

    override fun setView(view: ConversationMVP.View?) {
        this.view = view
    }

    /**
     * Attaching only stores the view; no data loads until takeContact.
     */
    override fun onAttatch(view: ConversationMVP.View?) {
        setView(view)
    }


    override fun takeContact(contacts: Contacts) {
        // Messages are keyed by the contact id as a string; every call adds a subscription that
        // stays until detach. The view observes on this (main) thread at once, before the
        // listener's first snapshot can set the earlier messages.
        compositeDisposable.add(appDatabase.getMessageSource()
            .getMessage(contacts.id.toString())
            .subscribe {
                view?.ObserveLiveMessages(it)
            }

        )
    }

    /**
     * The result is ignored, so a failure here is not reported to the view.
     */
    override fun sendMessage(textMessage: TextMessage) {
        compositeDisposable.add(
            appDatabase.getMessageSource()
                .sendMessage(textMessage)
                .compose(schedulerProvider.ioToMainObservableScheduler())
                .subscribe {




            }
        )
    }



    override fun onDetatch(view: ConversationMVP.View?) {
        // The view is cleared before disposal so that nothing calls a detached view; clear() keeps
        // the container usable for a later attach.
        setView(null)
        compositeDisposable.clear()
    }
}
