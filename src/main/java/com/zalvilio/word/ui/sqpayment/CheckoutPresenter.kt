/*
 * Keeps the checkout view reference and records a payment in the database, and its remaining
 * lifecycle hooks do nothing.
 */
package com.zalvilio.word.ui.sqpayment

import com.zalvilio.word.data.database.AppDatabase
import com.zalvilio.word.data.models.User
import com.zalvilio.word.ui.base.BasePresenter
import com.zalvilio.word.util.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable

class CheckoutPresenter(
    private var view: CheckoutMVP.View?,
    compositeDisposable: CompositeDisposable,
    schedulerProvider: SchedulerProvider,
    appDatabase: AppDatabase
) : BasePresenter(compositeDisposable, schedulerProvider, appDatabase),
    CheckoutMVP.Presenter<CheckoutMVP.View> {

    public override fun getView(): CheckoutMVP.View? {
        return view
    }

    public override fun setView(view: CheckoutMVP.View?) {
        this.view = view
    }

    /**
     * Only the user and a fixed -10 reach the database, while the card argument is not read.
     */
    override fun savePayment(card: Card, user: User) {
        appDatabase.getFive().addUserAttempts(-10, user)
    }

    /**
     * onAttatch and onDetatch set and clear the view through setView, so getView returns null
     * after detaching.
     */
    override fun onAttatch(view: CheckoutMVP.View?) {
        setView(view)
    }

    override fun onDetatch(view: CheckoutMVP.View?) {
        setView(null)

    }

    override fun saveUser(user: User) {
    }

    override fun onStart() {

    }
}
