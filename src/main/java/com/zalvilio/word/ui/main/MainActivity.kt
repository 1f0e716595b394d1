package com.zalvilio.word.ui.main

import android.os.Bundle
import com.zalvilio.word.R
import com.zalvilio.word.ui.base.BaseActivity
import org.koin.android.ext.android.get

/**
 * The launcher: its presenter shows the login screen to a signed-out user and opens home for a
 * signed-in one.
 */
class MainActivity : BaseActivity(), MainMVP.View {

    /**
     * Lazy, so Koin's get() runs on first use in onCreate, after the activity exists.
     */
    val presenter: MainMVP.Presenter<MainMVP.View> by lazy { MainPresenter(this, get(), get(), get()) }

    override fun setLayoutRes(): Int = R.layout.frag_container

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(setLayoutRes())
        presenter.onAttatch(this)
        // Runs after attaching, so the presenter's answer, home or login, reaches this view.
        presenter.onStart()
    }

    override fun navigateHome() = startHome()

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDetatch(this)
    }
}
