/*
 * Declares the Koin definitions: a new CompositeDisposable per request, single instances for the
 * AppRepositoryFactory result and for AppSchedulerProvider, and one factory per presenter.
 */
package com.zalvilio.word

import com.zalvilio.word.data.database.AppDatabase
import com.zalvilio.word.util.AppSchedulerProvider
import com.zalvilio.word.util.SchedulerProvider
import org.koin.dsl.module.module

/**
 * Koin module that provides the presenters and the dependencies they share.
 */
val presenterModule = module {
	factory(definition = CompositeDisposableFactory)
	single(definition = AppRepositoryFactory)
	single<SchedulerProvider> { AppSchedulerProvider() }
	// Each presenter factory receives this ModuleDefinition so that its invoke can resolve
	// dependencies from the Koin context.
	factory(definition = MainMessagePresenterFactory(this))
	factory(definition = ListOfUsersPresentersFactory(this))
	factory(definition = MainFragmentPresenterFactory(this))
	factory(definition = ConversationPresenterFactory(this))
	factory(definition = HomePresenterFactory(this))
	factory(definition = WordPresenterFactory(this))
	factory(definition = EightLettersPresenterFactory(this))
}
