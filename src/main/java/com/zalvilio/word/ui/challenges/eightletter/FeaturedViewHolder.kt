/*
 * Describes a Groupie list item for a featured video that inflates featured_stream_viewholder;
 * bind sets nothing, so the row shows the layout as inflated.
 */
package com.zalvilio.word.ui.challenges.eightletter

import com.zalvilio.word.R
import com.zalvilio.word.data.models.VideoUri
import com.xwray.groupie.Item
import com.xwray.groupie.ViewHolder

class FeaturedViewHolder(private val video: VideoUri, private val view: EightLettersMVP.View): Item<ViewHolder>() {
    override fun bind(viewHolder: ViewHolder, position: Int) {

    }

    override fun getLayout(): Int {
        return R.layout.featured_stream_viewholder
    }
}
