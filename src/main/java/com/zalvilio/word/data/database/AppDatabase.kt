/*
 * Gives one accessor for each data source: registration, users, contacts, messages, search
 * queries, settings, the five-letter challenge, the stream and the mystery word. Callers depend on
 * this interface rather than on the concrete implementations.
 */
package com.zalvilio.word.data.database

import com.zalvilio.word.data.database.challenges.FiveLettersDataSource
import com.zalvilio.word.data.database.mysteryword.MysteryWordDatasource
import com.zalvilio.word.data.database.usource.contact.ContactSource
import com.zalvilio.word.data.database.usource.message.MessageSource
import com.zalvilio.word.data.database.usource.registration.RegistrationDataSource
import com.zalvilio.word.data.database.usource.search.SearchQuerySource
import com.zalvilio.word.data.database.usource.settings.SettingsDataSource
import com.zalvilio.word.data.database.usource.stream.StreamDataSource
import com.zalvilio.word.data.database.usource.user.UserSource

/**
 * AppRepository implements this interface by building a new source object on every call, so
 * callers should not expect the same instance twice.
 */
interface AppDatabase {
    fun getRegistration(): RegistrationDataSource
    fun getUserSource(): UserSource
    fun getContactSource(): ContactSource
    fun getMessageSource(): MessageSource
    fun getSearchQSource(): SearchQuerySource
    fun getSettingSource(): SettingsDataSource
    fun getFive(): FiveLettersDataSource
    fun getStreamDatasource(): StreamDataSource
    fun getMysteryWordDataSource(): MysteryWordDatasource
}
