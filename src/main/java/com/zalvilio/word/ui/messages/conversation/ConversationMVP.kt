/*
 * Contract between the conversation screen and its presenter: the view receives LiveData streams
 * of messages and notifications, and the presenter takes a contact and sends messages.
 */
package com.zalvilio.word.ui.messages.conversation

import androidx.lifecycle.LiveData
import com.zalvilio.word.data.database.usource.message.NotificationMessage
import com.zalvilio.word.data.models.Contacts
import com.zalvilio.word.data.models.TextMessage
import com.zalvilio.word.ui.base.MVP
import com.zalvilio.word.ui.home.HomeMVP

interface ConversationMVP {
    interface View: MVP.FragmentView {
        fun ObserveLiveMessages(message:LiveData<TextMessage>)
        fun setNotification(notification:LiveData<NotificationMessage>)



    }
      /**
       * Attaching and detaching come from HomeMVP.Presenter, and the fragment calls onAttatch
       * before takeContact.
       */
      interface Presenter<V>: HomeMVP.Presenter<V> {
        fun takeContact(contacts: Contacts)
          fun sendMessage(textMessage: TextMessage)

      }
}
