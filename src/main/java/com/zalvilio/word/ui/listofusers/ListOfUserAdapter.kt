package com.zalvilio.word.ui.listofusers

import android.view.View
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot
import com.zalvilio.word.R
import com.zalvilio.word.data.models.Contacts
import com.zalvilio.word.ui.messages.conversation.ContactItem
import com.xwray.groupie.kotlinandroidextensions.ViewHolder
import kotlinx.android.synthetic.main.user_list_item.view.*

class ListOfUserAdapter(private val user: Contacts, private val view: ListOfUserMVP.View) : ContactItem() {

    // Created on first bind and shared by later binds of this row.
    private val firestore: FirebaseFirestore by lazy{FirebaseFirestore.getInstance()}


    override fun bind(viewHolder: ViewHolder, position: Int) {
        // Contacts of the signed-in user live under contact/{uid}/contacts. This needs a signed-in
        // user, and the !! throws before the try below.
        val contacts = firestore.collection("contact")
            .document(FirebaseAuth.getInstance().currentUser!!.uid)
            .collection("contacts")
        // A reused row may still hide the button from an earlier user.
        viewHolder.itemView.send_req_btn.visibility = View.VISIBLE
        viewHolder.itemView.contact_list_txt_view.text = user.name
        viewHolder.itemView.userlist_email.text = user.email

        try {
            // Fires now and again on every later change to those contacts, rewriting this row each
            // time; an empty snapshot, or none on an error, leaves the row as bound. The listener of
            // the row's earlier bind is removed, so it no longer rewrites the row for another user.
            (viewHolder.itemView.tag as? ListenerRegistration)?.remove()
            viewHolder.itemView.tag = contacts.addSnapshotListener(EventListener<QuerySnapshot> { snapshot, exception ->
                if (snapshot != null && !snapshot.isEmpty){
                    for (document in snapshot.documentChanges){
                        val contact = document.document.toObject(Contacts::class.java)
                        // Offer the request button only for users that are neither existing contacts nor the signed-in user
                        if (contact.id != user.id && user.id != FirebaseAuth.getInstance().currentUser!!.uid){
                            viewHolder.itemView.contact_list_txt_view.text = user.name
                            viewHolder.itemView.userlist_email.text = user.email
                            viewHolder.itemView.send_req_btn.setOnClickListener{view.sendRequestClicked(user, viewHolder.adapterPosition, viewHolder)}

                        }
                            else{
                                // The bound user matched a change or is the signed-in user, so no
                                // request can be sent.
                                viewHolder.itemView.send_req_btn.visibility = View.GONE
                            viewHolder.itemView.contact_list_txt_view.text = user.name
                            viewHolder.itemView.userlist_email.text = user.email
                        }
                    }
                }
            })

        }catch (e: Exception){ }


        // Set on every bind, before any snapshot arrives.
        viewHolder.itemView.send_req_btn.setOnClickListener {
            view.sendRequestClicked(user, viewHolder.adapterPosition, viewHolder)
        }
    }

    override fun getLayout(): Int {
        return R.layout.user_list_item
    }


}
