/*
 * Hosts the signed-in user's screens in one fragment container. The presenter is attached in
 * onCreate and detached in onDestroy; it hands the user to takeUser as LiveData and new messages
 * through listenNotif. The first non-null user hides the loading view and opens the profile, and
 * later values only refresh the cached user. Each menu choice passes that user to the fragment it
 * opens, so until a user has arrived every choice falls through to the default handling.
 */
package com.zalvilio.word.ui.home

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.zalvilio.word.R
import com.zalvilio.word.data.models.User
import com.zalvilio.word.inapppurchase.NewMessageNotification
import com.zalvilio.word.ui.base.BaseActivity
import com.zalvilio.word.ui.challenges.eightletter.EightLettersFragment
import com.zalvilio.word.ui.listofusers.ListOfUsersFragment
import com.zalvilio.word.ui.listofusers.requests.RequestsFragment
import com.zalvilio.word.ui.main.MainFragment
import com.zalvilio.word.ui.membership.MembershipFragment
import com.zalvilio.word.ui.messages.MainMessageFragment
import com.zalvilio.word.ui.word.WordFragment
import org.koin.android.ext.android.get

/**
 * Home of a signed-in user: shows the profile, opens every other screen from the options menu and
 * posts a notification for each new message.
 */
class HomeActivity : BaseActivity(), HomeMVP.View {

    /**
     * Created on first use, in onCreate; the three get() calls resolve its dependencies through
     * Koin.
     */
    val presenter: HomeMVP.Presenter<HomeMVP.View> by lazy { HomePresenter(this, get(), get(), get()) }

    private var user: User? = null
    /**
     * Counts the notifications posted so far and is pre-incremented, so the first message is
     * posted with 1 and the second with 2.
     */
    private var notifications = 0

    override fun setLayoutRes(): Int = R.layout.frag_container

    override fun baseActivity(): BaseActivity = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(setLayoutRes())
        // Attached before onStart, so the presenter already has its view when it starts.
        presenter.onAttatch(this)
        presenter.onStart()
        // A null message is skipped and does not advance the counter.
        presenter.listenNotif().observe(this, Observer { message ->
            message?.let { NewMessageNotification.notify(this, it, ++notifications) }
        })
    }

    override fun takeUser(user: LiveData<User>) {
        user.observe(this, Observer { latest ->
            if (latest == null) return@Observer
            // Only the first user opens the profile, so a later update, such as a new token count,
            // does not replace a screen the user has moved to.
            if (this.user == null) {
                hideLoading()
                replaceFragment(MainFragment.instance(latest), "main")
            }
            this.user = latest
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.home_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Before the user arrives, every item, sign-out included, goes to the default handler.
        val user = user ?: return super.onOptionsItemSelected(item)
        when (item.itemId) {
            R.id.menu_play -> replaceFragment(WordFragment.instance(user), "word")
            R.id.menu_messages -> replaceFragment(MainMessageFragment.newInstance(), "messages")
            R.id.menu_find_users -> replaceFragment(ListOfUsersFragment.instance(user), "users")
            R.id.menu_requests -> replaceFragment(RequestsFragment.instance(user), "requests")
            R.id.menu_rewards -> replaceFragment(MembershipFragment.instance(user, "rewards"), "rewards")
            // Only membership goes through checkPayments, which receives both the user and the
            // fragment to show.
            R.id.menu_membership -> checkPayments(user, MembershipFragment.instance(user, "membership"))
            R.id.menu_eight_letters -> replaceFragment(EightLettersFragment.instance(user), "eight")
            R.id.menu_sign_out -> presenter.doSignOut()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Card entry is started from this activity, so its result is handed on to the fragments that
     * asked for it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every attached fragment receives every result, so each one has to check requestCode
        // itself; MainFragment does this and drops cancelled results.
        supportFragmentManager.fragments.forEach { it.onActivityResult(requestCode, resultCode, data) }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDetatch(this)
    }
}
