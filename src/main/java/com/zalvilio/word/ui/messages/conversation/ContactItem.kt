/*
 * Base class for Groupie list items whose subclasses do reactive work: each instance creates its
 * own disposable container, scheduler provider and repository.
 */
package com.zalvilio.word.ui.messages.conversation

import com.zalvilio.word.data.database.AppRepository
import com.zalvilio.word.util.SchedulerProvider
import com.xwray.groupie.kotlinandroidextensions.Item
import io.reactivex.disposables.CompositeDisposable

abstract class ContactItem() : Item(){
    protected val compositeDisposable = CompositeDisposable()
    protected val schedulerProvider = SchedulerProvider()
    protected val appDatabase = AppRepository()
}
