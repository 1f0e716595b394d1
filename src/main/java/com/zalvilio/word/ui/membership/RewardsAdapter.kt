/*
 * Defines a Groupie list item that inflates the rewards layout. bind sets nothing, so the row
 * shows only the layout's own content.
 */
package com.zalvilio.word.ui.membership

import com.zalvilio.word.R
import com.zalvilio.word.data.models.User
import com.xwray.groupie.Item
import com.xwray.groupie.ViewHolder

class RewardsAdapter(private val user: User) : Item<ViewHolder>() {

    override fun getLayout() = R.layout.rewards_adapter

    override fun bind(viewHolder: ViewHolder, position: Int) { // nothing to bind

    }
}
