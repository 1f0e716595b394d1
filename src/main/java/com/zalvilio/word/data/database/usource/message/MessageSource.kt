/*
 * Declares a source of text messages: sending one, following a conversation, and following the
 * user's notification document, each exposed as LiveData.
 */
package com.zalvilio.word.data.database.usource.message

import androidx.lifecycle.LiveData

import com.zalvilio.word.data.models.TextMessage

import io.reactivex.Observable

interface MessageSource {
    fun sendMessage(textMessage: TextMessage): Observable<LiveData<TextMessage>>
    fun getMessage(recipient: String): Observable<LiveData<TextMessage>>
    fun getMessages(): LiveData<TextMessage>
    fun getNotification(): LiveData<TextMessage>
    fun getLiveNotification(): LiveData<TextMessage>
}
