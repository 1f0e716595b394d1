/*
 * Defines the home screen contract: the view takes the user as LiveData and exposes its
 * BaseActivity, and the generic presenter adds attach, detach and view accessors for a view of
 * type V.
 */
package com.zalvilio.word.ui.home

import androidx.lifecycle.LiveData

import com.zalvilio.word.data.models.User
import com.zalvilio.word.ui.base.BaseActivity
import com.zalvilio.word.ui.base.MVP

interface HomeMVP{

    interface View: MVP.View{
        fun takeUser(user: LiveData<User>)
        fun baseActivity(): BaseActivity

    }

    interface Presenter<V>: MVP.Presenter{



        fun onAttatch(view: V?)

        fun setView(view: V?)
        fun getView(): V?

        fun onDetatch(view: V?)

    }

}
