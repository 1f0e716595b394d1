/*
 * Serializable, mutable message with nullable sender name, text and time.
 */
package com.zalvilio.word.data.database.usource.message

import java.io.Serializable
import java.util.Date

data class NotificationMessage(var senderName: String? = null, var text: String? = null, var time : Date? = null) : Serializable {
    /**
     * Sender and text become empty strings; time stays null.
     */
    constructor() : this("", "")
}
