/*
 * Contract between the requests screen and its presenter. Presenter extends HomeMVP.Presenter,
 * which supplies the lifecycle and view methods that RequestPresenter overrides.
 */
package com.zalvilio.word.ui.listofusers.requests

import androidx.lifecycle.LiveData
import com.google.firebase.firestore.DocumentChange
import com.zalvilio.word.data.models.Contacts
import com.zalvilio.word.data.models.User
import com.zalvilio.word.ui.base.MVP
import com.zalvilio.word.ui.home.HomeMVP

interface RequestsMVP {
    interface View: MVP.View{
        fun displayRequests(requests: LiveData<List<DocumentChange>>)
        /**
         * Receives the row's adapter position, whereas the presenter's acceptRequest takes the
         * User instead.
         */
        fun acceptRequest(contacts: Contacts, position: Int)

    }
    interface Presenter<V>: HomeMVP.Presenter<V>{
        fun acceptRequest(contacts: Contacts, user: User)

    }
}
