/*
 * Carries out account deletion and sign-out for the membership screen and reports back through a
 * nullable view. The view comes in through the constructor and is later replaced by onAttatch or
 * cleared by onDetatch. Every callback goes through view?., so after detach the results are
 * dropped silently. Deletion is started in a coroutine, and the outcome is handled when the
 * returned Task completes.
 */
package com.zalvilio.word.ui.membership

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.zalvilio.word.data.database.AppDatabase
import com.zalvilio.word.data.models.User
import com.zalvilio.word.ui.base.BasePresenter
import com.zalvilio.word.util.SchedulerProvider

import io.reactivex.disposables.CompositeDisposable

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MembershipPresenter(view: MembershipMVP.View?, compositeDisposable: CompositeDisposable, schedulerProvider: SchedulerProvider, appDatabase: AppDatabase) : BasePresenter(compositeDisposable = compositeDisposable, schedulerProvider = schedulerProvider, appDatabase = appDatabase), MembershipMVP.Presenter<MembershipMVP.View> {

    /**
     * override fun delete(#user) -> Unit {}
     * deletes the account in the background, restarts on success
     */

    override fun delete(user: User) {
        view?.showLoading("loaidng")
        // The work runs in GlobalScope, so it is not tied to the fragment's lifecycle and
        // continues after the screen is gone.
        GlobalScope.launch {
            val task = appDatabase.getRegistration().deleteAccount(user = user)
            // The loading indicator is hidden in both branches. Success restarts the activity, and
            // failure leaves the user on the screen with a toast.
            task.addOnCompleteListener(object: OnCompleteListener<Void>{ override fun onComplete(completedTask: Task<Void>) {
                if (completedTask.isSuccessful) {
                    view?.hideLoading()
                    view?.restartActivity()
                } else {
                    view?.hideLoading()
                    view?.showToast("Error: Please try again..")
                }
            }})
        }
    }

    override fun doSignOut() {
        view?.showLoading("signin out")
        // logOut is called without waiting for or checking any result, and the activity then
        // restarts straight away.
        appDatabase.getRegistration().logOut()
        view?.restartActivity()
    }

    private var view : MembershipMVP.View ?= view

    override fun getView(): MembershipMVP.View? { return view }

    override fun setView(view: MembershipMVP.View?) { this.view = view }

    override fun onAttatch(view: MembershipMVP.View?) {
        setView(view = view)
    }

    /**
     * The argument is ignored, and the stored view is always cleared.
     */
    override fun onDetatch(view: MembershipMVP.View?) {
        setView(view = null)
    }
}
