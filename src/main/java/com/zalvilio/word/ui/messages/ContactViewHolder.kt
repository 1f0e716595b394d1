/*
 * Shows one contact as a row in a Groupie list. `bind` fills in the contact's name and loads its
 * photo with Picasso, scaled to fit the image view. Taps on the start-message button go to the
 * view's `onItemClicked`.
 */
package com.zalvilio.word.ui.messages

import android.widget.ImageView
import android.widget.TextView
import com.zalvilio.word.R
import com.zalvilio.word.data.models.Contacts
import com.zalvilio.word.data.models.User
import com.squareup.picasso.Picasso
import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder

 class ContactViewHolder(private val contacts: Contacts,  private val view: MainMessageMVP.View,
                             val user: User
): Item() {
     override fun bind(viewHolder: ViewHolder, position: Int) {
         viewHolder.itemView.findViewById<TextView>(R.id.contact_list_txt_view).text = contacts.name
         viewHolder.itemView.findViewById<ImageView>(R.id.start_message_btn).setOnClickListener {
             // The click lambda captures `position` and the constructor's `contacts` and `user` at
             // bind time, so each row reports its own values.
             view.onItemClicked(position, contacts, user)
         }
         Picasso.get().load(contacts.photoUri).fit().into(viewHolder.itemView.findViewById<ImageView>(R.id.contact_image))
     }

     override fun getLayout(): Int {
       return R.layout.user_contact_list
     }
 }
