/*
 * Koin module that builds the app's object graph. Schedulers, the shared user model, the
 * repository, preferences and the data sources are singles, created once and reused by every
 * consumer in the container. Presenters, the network interceptor and disposable containers are
 * factories, built fresh on each request. Many factory objects receive the module definition
 * itself. Since singles are shared, any state they carry is seen by every component that injects
 * them.
 */
package com.zalvilio.word

import com.google.firebase.firestore.FirebaseFirestore
import com.zalvilio.word.data.database.AppDatabase
import com.zalvilio.word.data.database.mysteryword.MysteryWordDatasource
import com.zalvilio.word.data.database.usource.contact.ContactSource
import com.zalvilio.word.data.database.usource.message.MessageSource
import com.zalvilio.word.data.database.usource.registration.RegistrationDataSource
import com.zalvilio.word.data.database.usource.search.SearchQuerySource
import com.zalvilio.word.data.database.usource.settings.SettingsDataSource
import com.zalvilio.word.data.database.usource.stream.StreamDataSource
import com.zalvilio.word.data.database.usource.user.UserSource
import com.zalvilio.word.data.models.User
import com.zalvilio.word.network.NetworkConnectionInterceptor
import com.zalvilio.word.ui.challenges.eightletter.EightLettersMVP
import com.zalvilio.word.ui.home.HomeMVP
import com.zalvilio.word.ui.listofusers.ListOfUserMVP
import com.zalvilio.word.ui.listofusers.requests.RequestsMVP
import com.zalvilio.word.ui.login.LoginMVP
import com.zalvilio.word.ui.main.MainFragmentMVP
import com.zalvilio.word.ui.main.MainMVP
import com.zalvilio.word.ui.main.MainPresenter
import com.zalvilio.word.ui.membership.MembershipMVP
import com.zalvilio.word.ui.messages.MainMessageMVP
import com.zalvilio.word.ui.messages.conversation.ConversationMVP
import com.zalvilio.word.ui.plaid.PlaidAppMVP
import com.zalvilio.word.ui.register.RegisterMVP
import com.zalvilio.word.ui.sqpayment.CheckoutMVP
import com.zalvilio.word.ui.word.WordMVP
import com.zalvilio.word.util.PreferenceHelper
import com.zalvilio.word.util.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import org.koin.dsl.module.module

val appModule = module {
    // A factory, so every presenter gets its own container: disposing one leaves the others intact.
    factory(definition = CompositeDisposableFactory)
    // One SchedulerProvider serves the whole container, so every presenter receives the same
    // instance.
    single { SchedulerProvider() }
    // A single User instance, so a change made through one injected reference is seen by every
    // other holder of it.
    single { User() }
    single(definition = AppRepositoryFactory)

    // Presenters are factories, so each request builds a new presenter and no state carries over
    // from an earlier screen.
    factory(definition = MainPresenterFactory(this))
    factory(definition = NetworkConnectionInterceptorFactory(this))
    factory(definition = MainPresenterFactory2(this))
    factory(definition = LoginPresenterFactory(this))
    factory(definition = RegisterPresenterFactory(this))
    factory(definition = MainMessagePresenterFactory(this))
    factory(definition = ListOfUsersPresentersFactory(this))
    factory(definition = MainFragmentPresenterFactory(this))
    factory(definition = ConversationPresenterFactory(this))
    factory(definition = HomePresenterFactory(this))
    factory(definition = WordPresenterFactory(this))
    factory(definition = EightLettersPresenterFactory(this))
    factory(definition = MembershipPresenterFactory(this))
    factory(definition = CheckoutPresenterFactory(this))
    factory(definition = RequestPresenterFactory(this))
    // getInstance returns Firebase's default shared Firestore object, so this factory hands back
    // that same object each time.
    factory { FirebaseFirestore.getInstance() }
    factory(definition = PlaidAppPresenterFactory(this))

    single(definition = AppPreferenceHelperFactory(this))

    // Data sources are singles, so all presenters resolved from this module share the same source
    // instances.
    single(definition = RegistrationDataSourceFactory)
    single(definition = UserSourceFactory)
    single(definition = SearchQuerySourceFactory(this))
    single(definition = SettingsDataSourceFactory)
    single(definition = StreamDataSourceFactory(this))
    single(definition = MessageSourceFactory)
    single(definition = ContactSourceFactory(this))

    single(definition = MysteryWordDatasourceFactory)
}
