/*
 * Groupie list item that shows one incoming contact request and passes an accept tap to the
 * requests view, together with the item's adapter position.
 */
package com.zalvilio.word.ui.listofusers

import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.zalvilio.word.R
import com.zalvilio.word.data.models.Contacts
import com.zalvilio.word.ui.listofusers.requests.RequestsMVP
import com.squareup.picasso.Picasso
import com.xwray.groupie.Item

class RequestViewHolder(private val contactRequest: Contacts, private val view: RequestsMVP.View) : Item<com.xwray.groupie.ViewHolder>() {
    override fun bind(viewHolder: com.xwray.groupie.ViewHolder, position: Int) {
        viewHolder.itemView.findViewById<TextView>(R.id.req_name_txt).text = contactRequest.name
        viewHolder.itemView.findViewById<TextView>(R.id.textView).text = contactRequest.email
        val img = viewHolder.itemView.findViewById<ImageView>(R.id.start_message_btn)
        // Picasso loads photoUri asynchronously, and fit plus centerCrop scale the image to fill
        // the image view's measured size.
        Picasso.get().load(contactRequest.photoUri)
            .fit()
            .centerCrop()
            .into(img)
        // The accept button is looked up from the root of the attached view hierarchy rather than
        // from itemView. The position is read when the button is clicked, not when the item is
        // bound.
        viewHolder.root.rootView.findViewById<ImageButton>(R.id.accept_req_btn).setOnClickListener {
            view.acceptRequest(contactRequest, viewHolder.adapterPosition)
        }

    }

    override fun getLayout(): Int {
        return R.layout.request_adapter
    }
}
