/*
 * Sets the contract between the user-search screen and its presenter: the view forwards request
 * taps and receives search results, while the presenter handles search text and contact requests.
 */
package com.zalvilio.word.ui.listofusers

import androidx.lifecycle.LiveData
import com.google.firebase.firestore.DocumentChange
import com.zalvilio.word.data.models.Contacts
import com.zalvilio.word.data.models.User
import com.zalvilio.word.ui.base.MVP
import com.zalvilio.word.ui.home.HomeMVP
import com.xwray.groupie.ViewHolder

interface ListOfUserMVP {

    interface View: MVP.View {
        fun sendRequestClicked(item: Contacts, position: Int, viewHolder: ViewHolder)
        /**
         * The view receives a LiveData to observe, not a finished list, so results arrive whenever
         * it emits.
         */
        fun getEmailSearch(emailSearch: LiveData<List<DocumentChange>>)
    }

    interface Presenter<V> : HomeMVP.Presenter<V>{
        fun requestContactClicked(contact: Contacts, user: User)
        fun acceptRequest(contact: Contacts, user: User)
        fun searchInput(searchText: String)
        fun addContactClicked(contact: Contacts, user: User)
    }
}
