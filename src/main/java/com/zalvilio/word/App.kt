/*
 * Sets up the process when the app starts: it stores a static reference to itself, starts Koin
 * with appModule, creates a notification channel on Android O and newer, and registers a
 * card-nonce background handler with the sqip CardEntry. Every property below is a lazy Koin
 * injection, so none of them can be read until onCreate has started Koin.
 */
package com.zalvilio.word

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import com.zalvilio.word.data.database.AppRepository
import com.zalvilio.word.data.models.User
import com.zalvilio.word.network.NetworkConnectionInterceptorImpl
import com.zalvilio.word.ui.login.LoginPresenter
import com.zalvilio.word.ui.main.MainFragmentPresenter
import com.zalvilio.word.ui.main.MainPresenter
import com.zalvilio.word.ui.register.RegisterPresenter
import com.zalvilio.word.ui.sqpayment.CardEntryBackgroundHandler
import com.zalvilio.word.ui.sqpayment.ChargeCall
import com.zalvilio.word.ui.sqpayment.ConfigHelper
import com.zalvilio.word.util.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import org.koin.android.ext.android.inject
import org.koin.android.ext.android.startKoin
import sqip.CardEntry

class App : Application() {
    val CHANNEL_ID = "com.zalvilio.mymvpapplication"

    companion object {
        /**
         * Assigned at the start of onCreate and only from inside App. Reading it before then
         * throws, because it is lateinit.
         */
        lateinit var instance: App
            private set
    }

    /**
     * inject is lazy, so the lookup runs on first access, not when App is built.
     */
    val compositeDisposable by inject<CompositeDisposable>()

    val schedulerProvider by inject<SchedulerProvider>()

    val mainPresenter by inject<MainPresenter>()

    val loginPresenter by inject<LoginPresenter>()

    val registerPresenter by inject<RegisterPresenter>()

    val mainFragmentPresenter by inject<MainFragmentPresenter>()

    val networkConnectionInterceptor by inject<NetworkConnectionInterceptorImpl>()

    val user by inject<User>()

    val appDatabase by inject<AppRepository>()

    override fun onCreate() {
        super.onCreate()
        instance = this

        // Must run before any injected property is read, or the lookup fails.
        startKoin(this, listOf(appModule))
        // NotificationChannel exists only from API 26 onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT))
        }
        // The returned handler is not kept; the only effect needed here is the registration with
        // CardEntry.
        cardBackground()
    }

    // Registers the handler that charges card nonces in the background
    fun cardBackground(): CardEntryBackgroundHandler {
        val retrofit = ConfigHelper.createRetrofitInstance()
        val chargeCall = ChargeCall.Factory(retrofit)

        return CardEntryBackgroundHandler(chargeCall, resources)
                .apply {
                    // apply hands back this same handler after it is registered, so the caller
                    // gets the registered instance.
                    CardEntry.setCardNonceBackgroundHandler(this)
                }
    }
}
