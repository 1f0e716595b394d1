/*
 * Declares the contracts shared by screens: View lists the UI actions a presenter can ask for,
 * such as loading, navigation, toasts and alerts. FragmentView adds access to the hosting
 * activity, and Presenter exposes user data as LiveData plus refresh, notification and sign-out
 * operations.
 */
package com.zalvilio.word.ui.base

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData

import com.zalvilio.word.data.models.TextMessage
import com.zalvilio.word.data.models.User

interface MVP {

    interface View {

        fun checkPayments(user: User, fragment: Fragment)
        fun showLoading(loadingText: String)
        fun replaceFragment(fragment: Fragment, tag: String)
        fun hideLoading()
        fun startHome()
        fun startMain()
        fun restartActivity()
        fun setCurrentUser(accessToken: String, uid: String, email: String)
        fun showToast(msg: String)
        fun writeToLog(msg: String)
        fun showAlert(title: String, message: String)



    }

    interface FragmentView: View{
        /**
         * Lets a fragment's presenter reach activity-level actions through the host.
         */
        val parentActivity: BaseActivity
    }

    interface Presenter {

        fun getUser(): LiveData<User>
        fun getGoogUser(id: String)
        fun onStart()

        fun refreshData()
        fun listenNotif(): LiveData<TextMessage>

        fun doSignOut()
        fun saveUser(user: User)





    }
}
