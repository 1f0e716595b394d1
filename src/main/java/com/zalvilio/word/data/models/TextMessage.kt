/*
 * One chat message from senderId to recipientId; the defaults give a no-argument constructor, and
 * time defaults to creation time.
 */
package com.zalvilio.word.data.models

import androidx.annotation.Keep
import java.io.Serializable
import java.util.Date

@Keep
data class TextMessage(
    var text: String = "",
    var time: Date = Date(),
    var senderId: String = "",
    var recipientId: String = "",
    var senderName: String = "",
    var type: String = "",
    var isRead: Boolean = false
) : Serializable
