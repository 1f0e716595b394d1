/*
 * Robolectric tests of the rewards and membership screens reached from the home menu. They cover
 * account deletion, sign-out, the Plaid Link web view, and Moshi parsing of Plaid response models.
 * Most tests create a gold member through signUpMia, open home, and use openRewards to reach the
 * single rewards item whose buttons they press. Deletion and sign-out are checked by capturing the
 * restart intent, replaying it into a fresh MainActivity and expecting the login fragment. The
 * Plaid test swaps the fragment's lazily created presenter by reflection, so the data the web view
 * hands on can be recorded.
 */
package com.zalvilio.word.ui

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.squareup.moshi.Moshi
import com.zalvilio.word.R
import com.zalvilio.word.data.models.User
import com.zalvilio.word.data.models.plaid.Balance
import com.zalvilio.word.data.models.plaid.CustomerAuth
import com.zalvilio.word.data.models.plaid.Transactions
import com.zalvilio.word.latestAlert
import com.zalvilio.word.open
import com.zalvilio.word.openHome
import com.zalvilio.word.resetBackend
import com.zalvilio.word.shownFragment
import com.zalvilio.word.signUp
import com.zalvilio.word.ui.home.HomeActivity
import com.zalvilio.word.ui.login.LoginFragment
import com.zalvilio.word.ui.main.MainActivity
import com.zalvilio.word.ui.membership.MembershipFragment
import com.zalvilio.word.ui.plaid.PlaidApp
import com.zalvilio.word.ui.plaid.PlaidAppMVP
import com.zalvilio.word.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MembershipTest {
    /**
     * A getter, so FirebaseAuth.getInstance() is read again on each use.
     */
    private val auth get() = FirebaseAuth.getInstance()

    @Before
    fun setUp() = resetBackend()

    @Test
    fun rewardsScreenShowsRewardsAndEditsNames() {
        signUpMia { rewards = 35 }
        val home = openHome()
        // For a gold member, the membership entry shows MembershipFragment with an empty list; the
        // list fills only after the rewards entry is opened.
        home.open(R.id.menu_membership)
        assertTrue(home.shownFragment() is MembershipFragment)
        assertEquals(0, home.findViewById<RecyclerView>(R.id.membership_rc_view).adapter!!.itemCount)

        val item = openRewards(home)
        // Shows the 35 rewards given to signUpMia.
        assertEquals("35", item.findViewById<TextView>(R.id.rewards).text.toString())
        listOf(R.id.dashboard_txt, R.id.rewards_header, R.id.account_info_header, R.id.linked_account_header, R.id.settings_header)
            .forEach { assertTrue(item.findViewById<TextView>(it).isShown) }
        val labels = item.findViewById<View>(R.id.info_label_group)
        val fields = item.findViewById<View>(R.id.info_info)
        // The first press hides the name labels and shows the editable fields. The second press
        // restores them.
        item.findViewById<Button>(R.id.edit_names_btn).performClick()
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(labels.visibility, fields.visibility))
        item.findViewById<Button>(R.id.edit_names_btn).performClick()
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(labels.visibility, fields.visibility))
    }

    @Test
    fun deleteAccountRestartsAtLogin() {
        val user = signUpMia()
        val home = openHome()
        confirmDelete(openRewards(home)).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertLoginAfterRestart(home)
        // After deletion, the old email and password must no longer sign in.
        assertFalse(auth.signInWithEmailAndPassword(user.email!!, "secret1").isSuccessful)
    }

    @Test
    fun deleteFailingOrCancelled() {
        // build runs after signUpMia sets the info password to "secret1", so here the stored info
        // password becomes "changed".
        val user = signUpMia { info!!.password = "changed" }
        val home = openHome()
        val item = openRewards(home)
        confirmDelete(item).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // With the changed info password, deletion must fail with this exact toast.
        waitUntil("the error shows") { ShadowToast.getTextOfLatestToast() == "Error: Please try again.." }
        assertEquals(user.id, auth.currentUser?.uid)
        // A failed deletion signs nobody out and queues no restart.
        assertNull(shadowOf(home).nextStartedActivity)

        // The same item opens a fresh dialog; this time it is cancelled.
        confirmDelete(item).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Runs the work posted to the main looper, so the activity started by the cancel is queued
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        // Cancelling restarts HomeActivity and finishes the current one, leaving the user signed
        // in.
        assertEquals(HomeActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        assertTrue(home.isFinishing)
        assertEquals(user.id, auth.currentUser?.uid)
    }

    @Test
    fun signOutRestartsAtLogin() {
        signUpMia()
        val home = openHome()
        openRewards(home).findViewById<Button>(R.id.sign_outt_btn).performClick()
        // Sign-out takes effect at once, before the restart is awaited.
        assertNull(auth.currentUser)
        assertLoginAfterRestart(home)
    }

    @Test
    fun linkCardOpensPlaidLink() {
        signUpMia()
        val home = openHome()
        openRewards(home).findViewById<Button>(R.id.link_card).performClick()
        // The wait needs the fragment's view, since the web view below is found through the
        // activity.
        waitUntil("Plaid Link opens") { (home.shownFragment() as? PlaidApp)?.view != null }
        val plaid = home.shownFragment() as PlaidApp
        val webView = home.findViewById<WebView>(R.id.webview)
        assertTrue(webView.settings.javaScriptEnabled)
        val link = Uri.parse(shadowOf(webView).lastLoadedUrl)
        // The query is stripped so the base Link page is compared on its own.
        assertEquals("https://cdn.plaid.com/link/v2/stable/link.html", link.buildUpon().clearQuery().build().toString())
        // Only the first two parameters are checked for order; the full set is compared as a map
        // below.
        assertEquals(listOf("isWebview", "isMobile"), link.queryParameterNames.take(2))
        assertEquals(mapOf("isWebview" to "true", "isMobile" to "true", "key" to "YOUR_PLAID_PUBLIC_KEY", "product" to "auth",
            "apiVersion" to "v2", "env" to "sandbox", "clientName" to "Test App", "selectAccount" to "true", "webhook" to "http://requestb.in"),
            link.queryParameterNames.associateWith { link.getQueryParameter(it) })

        // Records what reaches the presenter's takeData; it stays null if nothing is handed on.
        var handedOn: HashMap<String, String>? = null
        val presenter = plaid.presenter
        // presenter is a lazy property, and its backing field "presenter$delegate" is replaced
        // with lazyOf a delegating object. Only takeData is overridden; every other call goes to
        // the presenter read on the line above, which also forced its creation.
        ReflectionHelpers.setField(plaid, "presenter\$delegate", lazyOf(object : PlaidAppMVP.Presenter<PlaidAppMVP.View> by presenter {
            override fun takeData(data: HashMap<String, String>) { handedOn = data }
        }))
        val client = shadowOf(webView).webViewClient
        // Loads about:blank before each call to the client, so lastLoadedUrl afterwards shows
        // whether the handler loaded a page itself.
        fun navigate(url: String): Boolean {
            webView.loadUrl("about:blank")
            return client.shouldOverrideUrlLoading(webView, request(url))
        }
        // Clears the log so that only entries from these navigations are counted.
        ShadowLog.clear()
        // A connected URL is handled (returns true), and all five query parameters are handed to
        // the presenter as a map.
        assertTrue(navigate("plaidlink://connected?public_token=pt-1&account_id=acc-1&account_name=Checking&institution_id=ins_3&institution_name=Chase"))
        assertEquals(mapOf("public_token" to "pt-1", "account_id" to "acc-1", "account_name" to "Checking", "institution_id" to "ins_3", "institution_name" to "Chase"), handedOn)
        // Account id, account name, institution id and institution name are logged in that order
        // under the tag REZZ.
        assertEquals(listOf("acc-1", "Checking", "ins_3", "Chase"), ShadowLog.getLogsForTag("REZZ").map { it.msg })
        // After connecting, the original Link URL is loaded again in place of about:blank.
        assertEquals(link.toString(), shadowOf(webView).lastLoadedUrl)

        handedOn = null
        // An exit URL is handled by logging its status, with no reload, so about:blank stays
        // loaded.
        assertTrue(navigate("plaidlink://exit?status=institution_not_found&link_request_id=lr-1&plaid_api_request_id=pr-1"))
        assertEquals("institution_not_found", ShadowLog.getLogsForTag("User status in flow: ").single().msg)
        assertEquals("about:blank", shadowOf(webView).lastLoadedUrl)
        // Any other URL is also reported as handled without being loaded.
        assertTrue(navigate("https://example.com/elsewhere"))
        assertEquals("about:blank", shadowOf(webView).lastLoadedUrl)
        // Neither the exit URL nor the other URL hands data to the presenter.
        assertNull(handedOn)
    }

    @Test
    fun plaidResponsesWithCentsParse() {
        val moshi = Moshi.Builder().build()
        // The shared JSON prefix is left open. It is closed with "}" for Balance and CustomerAuth,
        // and extended with a transactions array for Transactions, so each model parses fractional
        // amounts such as 100.25.
        val accounts = """{"accounts": [{"balances": {"available": 100.25, "current": 110.5}}]"""
        assertEquals(100.25, moshi.adapter(Balance::class.java).fromJson("$accounts}")!!.accounts!![0].balances!!.available)
        assertEquals(110.5, moshi.adapter(CustomerAuth::class.java).fromJson("$accounts}")!!.accounts!![0]!!.balances!!.current)
        val transactions = moshi.adapter(Transactions::class.java).fromJson("""$accounts, "transactions": [{"amount": 2307.21}]}""")!!
        assertEquals(listOf(100.25, 2307.21), listOf(transactions.accounts!![0].balances!!.available, transactions.transactions!![0].amount))
    }

    /** Mia, a gold member with a last name. */
    private fun signUpMia(build: User.() -> Unit = {}) = signUp("Mia") {
        // email is the email of the User being built, so the info email matches the account.
        info = User.Info(email, "secret1", "Stone")
        payments = User.Payments(membership = "gold")
        // build runs last, so a caller's changes override the defaults set above.
        build()
    }

    private fun openRewards(home: HomeActivity): View {
        home.open(R.id.menu_rewards)
        val list = home.findViewById<RecyclerView>(R.id.membership_rc_view)
        // Waits until exactly one item is laid out, then returns that item's view for its buttons.
        waitUntil("the rewards item shows") { list.childCount == 1 }
        assertEquals(1, list.adapter!!.itemCount)
        return list.getChildAt(0)
    }

    private fun confirmDelete(item: View): AlertDialog {
        item.findViewById<Button>(R.id.delete_account_btn).performClick()
        // The confirmation must be the newest alert and must be showing before one of its buttons
        // is pressed.
        return latestAlert().also { assertTrue(it.isShowing) }
    }

    private fun assertLoginAfterRestart(home: HomeActivity) {
        var intent: Intent? = null
        // nextStartedActivity removes the intent from the queue, so it is captured inside the
        // condition instead of being read again afterwards.
        waitUntil("the app restarts") { shadowOf(home).nextStartedActivity?.also { intent = it } != null }
        assertEquals(MainActivity::class.java.name, intent!!.component!!.className)
        assertTrue(home.isFinishing)
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // The login fragment must be the one in frag_container, not merely any fragment that is
        // attached.
        waitUntil("the login screen shows") { main.supportFragmentManager.findFragmentById(R.id.frag_container) is LoginFragment }
    }

    /**
     * The smallest request the client needs: a main-frame GET with a gesture, not a redirect, and
     * with no headers.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
}
