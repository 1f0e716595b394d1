/*
 * Decides where the main screen goes at start-up. It reads the sign-in state once from the
 * registration source. After a one-second delay on the main dispatcher, it either navigates home
 * or replaces the current fragment with LoginFragment under the tag "login". The view is stored by
 * the constructor or onAttatch and cleared by onDetatch.
 */
package com.zalvilio.word.ui.main

import com.zalvilio.word.data.database.AppDatabase
import com.zalvilio.word.ui.base.BasePresenter
import com.zalvilio.word.ui.login.LoginFragment
import com.zalvilio.word.util.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainPresenter : BasePresenter, MainMVP.Presenter<MainMVP.View> {


    private var view : MainMVP.View? = null


    constructor(view: MainMVP.View?, compositeDisposable: CompositeDisposable, schedulerProvider: SchedulerProvider, appDatabase: AppDatabase) : super(compositeDisposable, schedulerProvider, appDatabase) {
        this.view = view
    }

    override fun getView(): MainMVP.View? {
        return view
    }

    override fun setView(view: MainMVP.View?) {
        this.view = view
    }

    override fun onAttatch(view: MainMVP.View?) {
        setView(view)
    }


    override fun onStart() {
       // This is read before launching, so the delayed block acts on the sign-in state as it was
       // when onStart ran.
       val userSignedIn = appDatabase.getRegistration().isUserSignedIn()

        // The block runs on Dispatchers.Main because it calls the view. It is launched in
        // GlobalScope, so onDetatch does not cancel it, and the getView()?. checks below skip the
        // view calls if the view was cleared during the delay.
        GlobalScope.launch(Dispatchers.Main){
            delay(1000)
            if(userSignedIn){
                getView()?.let {
                    it.writeToLog("User is Logged in")
                    it.hideLoading()
                    it.navigateHome()
                }
            } else {
                getView()?.let {
                    it.writeToLog("This user is not logged In.. Navigating to Registration..")
                    // In this branch, loading is hidden only after the fragment is replaced, while
                    // the signed-in branch hides it before navigating.
                    it.replaceFragment(LoginFragment.instance(), "login")
                    it.hideLoading()
                }
            }
        }
    }

    override fun onDetatch(view: MainMVP.View?) {
        setView(null)
    }
}
