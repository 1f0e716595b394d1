/*
 * Implements AppDatabase by constructing a fresh data source implementation on every getter call,
 * with nothing cached between calls. A FirebaseFirestore instance comes from Koin injection and is
 * handed only to the contact, search-query and stream sources. The other six sources are built
 * with no arguments. Because the Firestore property is resolved through Koin, a FirebaseFirestore
 * definition must be registered before any of those three getters runs.
 */
package com.zalvilio.word.data.database

import com.google.firebase.firestore.FirebaseFirestore
import com.zalvilio.word.data.database.challenges.FiveLettersDataSource
import com.zalvilio.word.data.database.challenges.FiveLettersDataSourceImpl
import com.zalvilio.word.data.database.mysteryword.MysteryWordDatasource
import com.zalvilio.word.data.database.mysteryword.MysteryWordDatasourceImpl
import com.zalvilio.word.data.database.usource.contact.ContactSource
import com.zalvilio.word.data.database.usource.contact.ContactSourceImpl
import com.zalvilio.word.data.database.usource.message.MessageSource
import com.zalvilio.word.data.database.usource.message.MessageSourceImpl
import com.zalvilio.word.data.database.usource.registration.RegistrationDataSource
import com.zalvilio.word.data.database.usource.registration.RegistrationDataSourceImpl
import com.zalvilio.word.data.database.usource.search.SearchQuerySource
import com.zalvilio.word.data.database.usource.search.SearchQuerySourceImpl
import com.zalvilio.word.data.database.usource.settings.SettingsDataSource
import com.zalvilio.word.data.database.usource.settings.SettingsDataSourceImpl
import com.zalvilio.word.data.database.usource.stream.StreamDataSource
import com.zalvilio.word.data.database.usource.stream.StreamDataSourceImpl
import com.zalvilio.word.data.database.usource.user.UserSource
import com.zalvilio.word.data.database.usource.user.UserSourceImpl

import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class AppRepository: AppDatabase, KoinComponent{

    /**
     * Koin's inject() delegate resolves this lazily on first read. A missing FirebaseFirestore
     * definition therefore fails only when getContactSource, getSearchQSource or
     * getStreamDatasource is first called, not when the repository is created.
     */
    val firestore: FirebaseFirestore by inject()

    /**
     * Each override returns a newly constructed object, so any state kept inside one source is not
     * shared with a source returned by an earlier call.
     */
    override fun getRegistration(): RegistrationDataSource =
            RegistrationDataSourceImpl()

    override fun getUserSource(): UserSource =
            UserSourceImpl()

    override fun getContactSource(): ContactSource {
        return ContactSourceImpl(firestore)
    }

    override fun getMessageSource(): MessageSource {
        return MessageSourceImpl()
    }

    override fun getSearchQSource(): SearchQuerySource {
        return SearchQuerySourceImpl(firestore)
    }

    override fun getSettingSource(): SettingsDataSource {
        return SettingsDataSourceImpl()
    }

    override fun getFive(): FiveLettersDataSource {
        return FiveLettersDataSourceImpl()
    }

    override fun getStreamDatasource(): StreamDataSource {
        return StreamDataSourceImpl(firestore)
    }

    override fun getMysteryWordDataSource(): MysteryWordDatasource {
        return MysteryWordDatasourceImpl()
    }

}
