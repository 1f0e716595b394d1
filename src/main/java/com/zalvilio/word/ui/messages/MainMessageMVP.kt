/*
 * Contract for the contacts screen. The view receives the stream of contact changes and row taps.
 * The presenter extends the home presenter contract with a request to load contacts.
 */
package com.zalvilio.word.ui.messages

import androidx.lifecycle.LiveData
import com.google.firebase.firestore.DocumentChange
import com.zalvilio.word.data.models.Contacts
import com.zalvilio.word.data.models.User
import com.zalvilio.word.ui.base.MVP
import com.zalvilio.word.ui.home.HomeMVP

interface MainMessageMVP {

    interface View: MVP.View {

        fun onItemClicked(position: Int, contacts: Contacts, user: User)

        fun takeLiveContacts(contact: LiveData<List<DocumentChange>>)
    }

    interface Presenter<V>: HomeMVP.Presenter<V> {

        fun getContacts()
    }
}
