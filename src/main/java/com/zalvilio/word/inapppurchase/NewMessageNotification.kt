/*
 * Builds and posts one notification for an incoming text message, and can remove it again. The
 * public notify puts together a NotificationCompat notification with big-text style, a content
 * intent, a share chooser action and a reply action. It then passes the notification to the
 * private notify, which posts it under a fixed key. cancel removes that same key, so the key
 * scheme in the two methods has to stay identical for each API level.
 */
package com.zalvilio.word.inapppurchase

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat

import com.zalvilio.word.App
import com.zalvilio.word.R
import com.zalvilio.word.data.models.TextMessage

object NewMessageNotification {
    private const val NOTIFICATION_TAG = "NewMessage"

    /**
     * number is shown as the notification's count through setNumber. The title is "New message
     * from " followed by senderName, and the message text serves as ticker, content text and
     * expanded big text.
     */
    fun notify(
        context: Context,
        textMessage: TextMessage, number: Int
    ) {
        val res = context.resources
        val picture = BitmapFactory.decodeResource(res, R.drawable.example_picture)
        val tickerText = textMessage.text
        val title = "New message from " + textMessage.senderName
        val text = textMessage.text
        // Posted on the app's channel, which App creates on API 26 and above.
        val builder = NotificationCompat.Builder(context, App.instance.CHANNEL_ID)
            .setDefaults(Notification.DEFAULT_ALL)
            .setSmallIcon(R.drawable.ic_stat_new_message)
            .setContentTitle(title)
            .setContentText(text)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setLargeIcon(picture)
            .setTicker(tickerText)
            .setNumber(number)
            .setContentIntent(PendingIntent.getActivity(
                context,
                0,
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://www.google.com")),
                PendingIntent.FLAG_UPDATE_CURRENT))
            .setStyle(NotificationCompat.BigTextStyle()
                .bigText(text)
                .setBigContentTitle(title)
                .setSummaryText("New message notication"))
            .addAction(
                R.drawable.ic_action_stat_share,
                res.getString(R.string.action_share),
                PendingIntent.getActivity(
                    context,
                    0,
                    Intent.createChooser(Intent(Intent.ACTION_SEND)
                        .setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, "Dummy text"), "Dummy title"),
                    PendingIntent.FLAG_UPDATE_CURRENT))
            .addAction(R.drawable.ic_action_stat_reply,
                res.getString(R.string.action_reply),null)
            .setAutoCancel(true)
            .build()
        // Hands the finished notification to the private overload, which chooses the posting key
        // by API level.
        notify(context, builder)
    }

    /**
     * On API 26 and above the notification is posted with the tag and id 0. Below that, it uses
     * the tag's hashCode as id and no tag. Each call reuses the same key, so a new message
     * replaces the shown notification instead of adding a second one.
     */
    private fun notify(context: Context, notification: Notification) {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.notify(NOTIFICATION_TAG, 0, notification)
        } else {
            nm.notify(NOTIFICATION_TAG.hashCode(), notification)
        }
    }

    /**
     * Mirrors the keys used by the private notify; if either method's key changes alone, cancel no
     * longer finds the posted notification.
     */
    fun cancel(context: Context) {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.cancel(NOTIFICATION_TAG, 0)
        } else {
            nm.cancel(NOTIFICATION_TAG.hashCode())
        }
    }
}
