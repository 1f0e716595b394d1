/*
 * Renders one chat message row by pushing the text of each emitted message into the row's text
 * view, then lets MessageItem fill in the time and bubble alignment. Equality and hashing depend
 * only on the message observable, compared with equals, so Groupie's diffing treats two items
 * holding equal observables as the same row.
 */
package com.zalvilio.word.ui.messages.conversation

import android.widget.TextView
import com.zalvilio.word.R
import com.zalvilio.word.data.models.TextMessage
import com.zalvilio.word.util.SchedulerProvider
import com.xwray.groupie.kotlinandroidextensions.ViewHolder
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

class ConversationViewHolder(
    private val message: Observable<TextMessage>,
    val view: ConversationMVP.View
) : MessageItem(message) {

    /**
     * Holds only the text subscription; it is separate from MessageItem's own set, so
     * MessageItem.onDestroyed does not clear it.
     */
    private val compositeDisposable = CompositeDisposable()
    private val schedulerProvider = SchedulerProvider()

    override fun getLayout(): Int {
        return R.layout.conversation_adapter
    }

    override fun bind(viewHolder: ViewHolder, position: Int) {
        // Each bind adds one more subscription, and each emission is delivered on the main thread,
        // where the text view can be written.
        compositeDisposable.add(message.compose(schedulerProvider.ioToMainObservableScheduler())
            .subscribe { message -> viewHolder.itemView.findViewById<TextView>(R.id.textView_message_text).text = message.text })

        // Called after the text subscription so MessageItem adds its time and alignment
        // subscriptions on the same view holder.
        super.bind(viewHolder, position)
    }

    /**
     * True only when other is a ConversationViewHolder whose message observable equals this one;
     * null and every other item type give false.
     */
    override fun isSameAs(other: com.xwray.groupie.Item<*>?): Boolean {
        when(other){
            is ConversationViewHolder -> {
                if (message != other.message){
                    return false
                }
                if (message == other.message) {
                    getChangePayload(this)
                    getChangePayload(other)
                }
                return true
            }
        }
        return false
    }

    /**
     * Any object that is not a ConversationViewHolder turns into null through as?, which isSameAs
     * rejects.
     */
    override fun equals(other: Any?): Boolean = isSameAs(other as? ConversationViewHolder)

    /**
     * The hash comes from the message alone, which keeps it consistent with equals; a message hash
     * of 7 gives 7 * 31 = 217.
     */
    override fun hashCode(): Int {
        var result = message.hashCode()
        result = 31 * result
        return result
    }
}
