/*
 * Validates registration input and creates the account. doRegister checks the fields in order and
 * reports the first empty one through the view. createAccount then checks the email and, on the
 * main dispatcher, asks the registration source to create the user. It stores a profile copy keyed
 * by the returned uid, saves the photo URI and restarts the activity. The view is nullable, set on
 * attach and cleared on detach, so each view call uses getView with a safe call.
 */
package com.zalvilio.word.ui.register

import android.net.Uri

import com.zalvilio.word.data.database.AppDatabase
import com.zalvilio.word.data.models.User
import com.zalvilio.word.ui.base.BasePresenter
import com.zalvilio.word.util.SchedulerProvider

import io.reactivex.disposables.CompositeDisposable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RegisterPresenter(
    private var view: RegisterMVP.FragmentView?,
    compositeDisposable: CompositeDisposable,
    schedulerProvider: SchedulerProvider,
    appDatabase: AppDatabase)
    : BasePresenter(compositeDisposable, schedulerProvider, appDatabase),
    RegisterMVP.Presenter<RegisterMVP.FragmentView>
{
    override fun getView(): RegisterMVP.FragmentView? {
        return view
    }

    override fun setView(view: RegisterMVP.FragmentView?) {
        this.view = view
    }

    override fun onAttatch(view: RegisterMVP.FragmentView?) {
        setView(view)
    }


    override fun doRegister(user: User, photoUri: Uri) {
        // The first matching branch wins, so with both email and password empty only "Email must
        // be filled" is shown.
        when {
            user.info!!.email!!.isEmpty() -> {
                showMissingFieldError("Email")
            }

            user.info!!.password!!.isEmpty() -> {
                showMissingFieldError("Password")
            }

            user.name!!.isEmpty() -> {
                showMissingFieldError("Name")
            }

            photoUri.equals(null) -> {
                showMissingFieldError("Photo/Logo")
            }

            else -> {
               createAccount(user, photoUri)

            }
        }
    }

    private fun createAccount(user: User, photoUri: Uri){
        // An email is rejected only when it lacks both "@" and ".com ", so "a@b" passes and "abc"
        // is rejected.
        if (!user.email!!.contains("@") && !user.email!!.contains(".com ")){
            getView()?.showToast("Email is in a bad format")
        }else{
        // Resumes on the main thread; the view may be detached by the time the callback uses
        // getView().
        GlobalScope.launch(Dispatchers.Main) {
            val signUpTask = appDatabase.getRegistration().createUser(user)
            // A null result, or a result with no user, goes to the error toast.
            if (signUpTask?.user != null){

                // The profile's id comes from the uid of the newly created account.
                val newUser = user.copy(id = signUpTask.user!!.uid)
                // New accounts start at 20 tokens, level 1 and no rewards yet.
                appDatabase.getUserSource().createNewUser(newUser.copy(tokens = 20, level = 1, rewards = 0))
                appDatabase.getSettingSource().updateProfileImage(photoUri)
                getView()?.restartActivity()
            }else{
                getView()?.showToast("Sign up error. Please try again")
            }
        }
    }
}


    override fun saveUser(user: User){
            // Unlike doRegister, no fields are checked before the user is stored and the activity
            // restarted.
            appDatabase.getUserSource().createNewUser(user)

        getView()?.restartActivity()
    }

    private fun showMissingFieldError(field: String){
        getView()?.showToast("$field must be filled")
    }

    override fun onDetatch(view: RegisterMVP.FragmentView?) {
        setView(null)
        compositeDisposable.clear()
    }
}
