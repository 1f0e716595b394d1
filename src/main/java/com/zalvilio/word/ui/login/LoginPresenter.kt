/*
 * Checks login input and signs the user in through the registration object that AppDatabase
 * provides, then reports the outcome to a nullable view. The view is set by the constructor or by
 * onAttatch and cleared by onDetatch, which also calls dispose. Every callback goes through
 * view?., so a result that completes after detach is dropped. doSignIn rejects empty fields with
 * toasts and otherwise launches signIn, which answers from a completion listener on the sign-in
 * task.
 */
package com.zalvilio.word.ui.login

import com.zalvilio.word.data.database.AppDatabase
import com.zalvilio.word.data.models.User
import com.zalvilio.word.ui.base.BasePresenter
import com.zalvilio.word.util.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LoginPresenter(
    private var view: LoginMVP.FragmentView?,
    compositeDisposable: CompositeDisposable,
    schedulerProvider: SchedulerProvider,
    appDatabase: AppDatabase
) : BasePresenter(compositeDisposable, schedulerProvider, appDatabase), LoginMVP.Presenter<LoginMVP.FragmentView> {

    private val MAINFRAGMENT = "MainFragment"
    private val LOGINFRAGMENT = "LoginFragment"


    override fun getView() = view

    override fun setView(view: LoginMVP.FragmentView?) {
        this.view = view
    }

    override fun onAttatch(view: LoginMVP.FragmentView?) {
        this.view = view
    }

    /**
     * Both fields are asserted non-null, so a null email or password throws instead of showing a
     * toast. The email is checked first: for example, an email of "" and a password of "" gives
     * only the email toast.
     */
    override fun doSignIn(usercred: User.Info) {
        when {
            usercred.email!!.count() == 0 -> view?.showToast("Email must be filled")
            usercred.password!!.count() == 0 -> view?.showToast("Password must be filled")
            else -> signIn(usercred)
        }
    }

    private fun signIn(usercred: User.Info) {
        // The launch uses GlobalScope with its default dispatcher, so it is not tied to this
        // presenter and dispose does not cancel it.
        GlobalScope.launch {

            appDatabase.getRegistration().signInUser(usercred.email.toString(), usercred.password.toString()).addOnCompleteListener {
                if (it.isSuccessful) {
                    view?.hideLoading()
                    view?.startHome()
                } else {
                    view?.hideLoading()
                    // The toast shows the exception's toString, which is its class name followed
                    // by its message, or the text null if there is no exception.
                    view?.showToast(it.exception.toString())
                }
            }
        }
    }


    private fun performLogin(usercred: User.Info) {
        view?.showLoading("Welcome back! Please wait..")
        GlobalScope.launch(Dispatchers.Main) {
            delay(1500)
            compositeDisposable.add(
                appDatabase.getRegistration().signUserIn(usercred.email!!, usercred.password!!)
                    .compose(schedulerProvider.ioToMainObservableScheduler())
                    .subscribe {
                        it.addOnCompleteListener { task ->
                            if (task.isSuccessful) {
                                view?.hideLoading()
                                view?.restartActivity()
                            } else {
                                view?.hideLoading()
                                view?.showToast(task.exception.toString())
                            }
                        }
                    }
            )
        }
    }

    override fun sendResetPassword() {
        appDatabase.getRegistration()

    }



    /**
     * The argument is ignored, so the stored view is cleared whichever view is passed, and then
     * BasePresenter's dispose is called.
     */
    override fun onDetatch(view: LoginMVP.FragmentView?) {
        this.view = null
        dispose()
    }

}
