/*
 * A Groupie item that shows one MysteryWord in the top_half_frag layout: its reward, its five
 * letter slots and its hint.
 */
package com.zalvilio.word.data.database.challenges

import android.widget.TextView

import com.zalvilio.word.R
import com.zalvilio.word.data.models.MysteryWord
import com.zalvilio.word.data.models.User
import com.zalvilio.word.ui.word.WordMVP
import com.xwray.groupie.Item
import com.xwray.groupie.ViewHolder
import kotlinx.android.synthetic.main.top_half_frag.view.*

class MysteryWordsAdapter(private val mysteryWord: MysteryWord, private val user: User, private val view: WordMVP.View): Item<ViewHolder>() {

    // Copies the word's fields into the layout's synthetic view references on every bind. A
    // recycled row therefore always shows this item's word, and no earlier values are left in its
    // views.
    override fun bind(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView.price.text = mysteryWord.reward.toString()
        viewHolder.itemView.first.text = mysteryWord.first
        viewHolder.itemView.second.text = mysteryWord.second
        viewHolder.itemView.third.text = mysteryWord.third
        viewHolder.itemView.fourth.text = mysteryWord.fourth
        viewHolder.itemView.fifth.text = mysteryWord.fifth
        viewHolder.itemView.hint_txt.text = mysteryWord.hint
    }

    // Groupie uses this layout id to inflate the row and, by default, as the item's view type.
    override fun getLayout(): Int {
        return R.layout.top_half_frag
    }
}
