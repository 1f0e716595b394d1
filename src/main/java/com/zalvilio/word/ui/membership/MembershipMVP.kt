/*
 * Sets the contract between the membership fragment and its presenter: View lists the screen
 * operations that can be invoked, and Presenter extends the home presenter contract with account
 * deletion.
 */
package com.zalvilio.word.ui.membership

import com.zalvilio.word.data.models.User
import com.zalvilio.word.ui.base.MVP
import com.zalvilio.word.ui.home.HomeMVP
import com.xwray.groupie.Item
import com.xwray.groupie.ViewHolder

interface MembershipMVP {

    interface View : MVP.View {

        fun inflateMembership(user: User)

        fun inflateRewards(user: User)

        fun showDeleteConfirm(title: String, msg:String)

        fun initPlaid()

        fun remove(vh: Item<ViewHolder>)

        fun signOutClicked()

    }

    interface Presenter<V> : HomeMVP.Presenter<V> {

        fun delete(user: User)

    }
}
