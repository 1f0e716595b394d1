/*
 * Acts as the presenter for the linking screen. It keeps a nullable reference to its view, set on
 * attach and cleared on detach, and fetches accounts through a client in onStart.
 */
package com.zalvilio.word.ui.plaid

import com.plaid.client.PlaidClient
import com.plaid.client.request.AccountsGetRequest
import com.plaid.client.response.AccountsGetResponse
import com.zalvilio.word.data.database.AppDatabase
import com.zalvilio.word.ui.base.BasePresenter
import com.zalvilio.word.util.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable

class PlaidAppPresenter(
    view: PlaidAppMVP.View?,
    compositeDisposable: CompositeDisposable,
    schedulerProvider: SchedulerProvider,
    appDatabase: AppDatabase
) : BasePresenter(compositeDisposable, schedulerProvider, appDatabase), PlaidAppMVP.Presenter<PlaidAppMVP.View> {

    /**
     * Null after onDetatch, so callers of getView must allow for a missing view.
     */
    private var view: PlaidAppMVP.View? = view
    private var plaidClient: PlaidClient? = null

    override fun getView() = view

    override fun setView(view: PlaidAppMVP.View?) {
        this.view = view
    }

    override fun onAttatch(view: PlaidAppMVP.View?) {
        setView(view)
    }

    /**
     * The argument is ignored; detaching always clears the view.
     */
    override fun onDetatch(view: PlaidAppMVP.View?) {
        setView(null)
    }

    override fun onStart() {
        val accessToken = ""
        // execute() is synchronous and blocks the calling thread until the response arrives, and
        // body()!! throws when the response has no body.
        val accountsGetResponse: AccountsGetResponse = plaidClient!!.service().accountsGet(AccountsGetRequest(accessToken)).execute().body()!!
        val accounts = accountsGetResponse.accounts
        for (account in accounts) {

        }
    }

    override fun takeData(data: HashMap<String, String>) {
    }

}
