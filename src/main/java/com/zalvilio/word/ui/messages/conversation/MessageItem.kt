/*
 * Acts as the base Groupie item for message rows. On bind it subscribes twice to the same message
 * observable, with work on io and results on the main thread. One subscription writes the
 * formatted time. The other picks the bubble's background and side by comparing the sender with
 * the signed-in user. Both subscriptions are collected in one CompositeDisposable, which
 * onDestroyed empties.
 */
package com.zalvilio.word.ui.messages.conversation

import android.view.Gravity
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.zalvilio.word.R
import com.zalvilio.word.data.models.TextMessage
import com.zalvilio.word.util.SchedulerProvider
import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import java.text.SimpleDateFormat

abstract class MessageItem(
    private val message: Observable<TextMessage>
) : Item() {

    private val compositeDisposable = CompositeDisposable()
    private val schedulerProvider = SchedulerProvider()

    override fun bind(viewHolder: ViewHolder, position: Int) {
        setTimeText(viewHolder)
        setMessageRootGravity(viewHolder)
    }

    /**
     * A fresh short date and short time formatter for the default locale is created on every
     * emission, and tm.time is written to the time view.
     */
    private fun setTimeText(viewHolder: ViewHolder) = compositeDisposable.add(
        message.compose(schedulerProvider.ioToMainObservableScheduler())
            .subscribe { tm ->
                val df = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT)
                viewHolder.itemView.findViewById<TextView>(R.id.textView_message_time).text = df.format(tm.time)
            })

    /**
     * The animation is loaded again on each emission and stored in anim before the sender check
     * uses it.
     */
    private fun setMessageRootGravity(viewHolder: ViewHolder) = compositeDisposable.add(
        message.compose(schedulerProvider.ioToMainObservableScheduler())
            .subscribe { tm ->
                anim = AnimationUtils.loadAnimation(viewHolder.itemView.context.applicationContext, R.anim.from_bottom)

                // When nobody is signed in, currentUser?.uid is null, so senderId is compared
                // against null.
                if (tm.senderId == FirebaseAuth.getInstance().currentUser?.uid) {
                    viewHolder.itemView.findViewById<RelativeLayout>(R.id.message_root)
                        .apply {
                            // Only outgoing messages are given the slide-from-bottom animation.
                            animation = anim
                            setBackgroundResource(R.drawable.rect_round_white)
                            // The FrameLayout params here require message_root's parent to be a
                            // FrameLayout; outgoing bubbles wrap their content and sit at the end
                            // edge.
                            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END)
                        }

                } else viewHolder.itemView.findViewById<RelativeLayout>(R.id.message_root)
                    .apply {
                        setBackgroundResource(R.drawable.rect_round_primary_color)
                        // Incoming bubbles wrap their content and sit at the start edge.
                        layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START)
                    }
            })

    /**
     * clear disposes every collected subscription but leaves the container usable for later binds.
     */
    fun onDestroyed() = compositeDisposable.clear()
    
    /**
     * Reading this before the first emission throws UninitializedPropertyAccessException.
     */
    lateinit var anim: Animation
}
