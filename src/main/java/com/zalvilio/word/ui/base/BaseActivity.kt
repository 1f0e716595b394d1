/*
 * Gives the app's activities the shared MVP.View behavior: alert dialogs, a single loading dialog,
 * toasts, logging, navigation to Home or Main, and swapping fragments into frag_container.
 * Subclasses supply their layout through setLayoutRes. BaseFragment forwards most of its view
 * calls here through its parentActivity. checkPayments gates a requested fragment on the user's
 * membership and shows the checkout fragment when there is none.
 */
package com.zalvilio.word.ui.base

import android.app.ActivityOptions
import android.app.ProgressDialog
import android.content.Intent
import android.provider.Settings
import android.util.Log
import android.widget.Toast

import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.zalvilio.word.R
import com.zalvilio.word.data.models.User
import com.zalvilio.word.ui.home.HomeActivity
import com.zalvilio.word.ui.main.MainActivity
import com.zalvilio.word.ui.sqpayment.CheckoutActivity
import com.zalvilio.word.util.LoadingUtil
import com.zalvilio.word.util.replaceFragment

abstract class BaseActivity: AppCompatActivity(),
    MVP.View {

    /**
     * Only the latest dialog is tracked. showLoading hides the previous one before replacing the
     * reference, so at most one is tracked at a time.
     */
    private var progressDialog: ProgressDialog? = null

    @LayoutRes
    abstract fun setLayoutRes(): Int

    /**
     * Back pops the fragment back stack instead of finishing, so with an empty stack Back leaves
     * the activity open.
     */
    override fun onBackPressed() {
        supportFragmentManager.popBackStack()
    }

    /**
     * Cancelling the dialog or pressing Home finishes the activity, while Retry recreates it so
     * its lifecycle runs again from onCreate.
     */
    private fun showAlertMessage(title:String, msg:String){
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title).setMessage(msg)
            .setOnCancelListener { finish() }.setNegativeButton("Home"){ _, _ ->
                finish()
            }.setPositiveButton("Retry") { _, _ ->
                this.recreate()
            }.setIcon(android.R.drawable.ic_dialog_alert).show()

    }

    /**
     * Same as the generic alert, plus a Settings button that opens the system settings screen
     * without finishing this activity; Exit finishes it.
     */
    protected fun showTextAlertMessage(title:String, msg:String){
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title).setMessage(msg)
            .setNeutralButton("Setting") { dialog, which ->
                startActivity(Intent(Settings.ACTION_SETTINGS))
            }
            .setNegativeButton("Exit") { dialog, which ->
                finish()
            }.setPositiveButton("Retry") { dialog, which ->
                this.recreate()
            }.setIcon(android.R.drawable.ic_dialog_alert).show()

    }

    override fun showAlert(title: String, message: String) {
        showAlertMessage(title, message)
    }

    override fun restartActivity() {
        val intent = intent
        val animation = ActivityOptions.makeSceneTransitionAnimation(this)
        startActivity(intent, animation.toBundle())
        startActivity(Intent(applicationContext, MainActivity::class.java ))
        this.finish()

    }

    override fun setCurrentUser(accessToken: String, uid: String, email: String) {

    }

    override fun showLoading(loadingText: String) {
        hideLoading()
        progressDialog = LoadingUtil.showLoadingDialog(this)
    }

    /**
     * The dialog is only cancelled when it is showing. The reference stays set, so repeated calls
     * are harmless.
     */
    override fun hideLoading() {
        if(progressDialog != null && progressDialog!!.isShowing){
            progressDialog!!.cancel()
        }
    }

    override fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    override fun writeToLog(msg: String) {
        Log.i("REZZ", msg)
    }

    /**
     * finish removes the current activity, so Back from Home does not return here.
     */
    override fun startHome() {
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }

    override fun startMain() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun replaceFragment(fragment: Fragment, tag: String) {
        supportFragmentManager.replaceFragment(fragment, R.id.frag_container, tag)
    }

    /**
     * Example: membership null or "" replaces the container with CheckoutActivity.instance(user)
     * under tag "u". Any other value, such as "gold", shows the requested fragment under tag
     * "frag".
     */
    override fun checkPayments(user: User, fragment: Fragment) {
        // payments must be non-null; a user without payments throws NullPointerException here.
        val userPayments = user.payments!!

        // Without a membership the checkout is shown instead of the requested fragment
        if (userPayments.membership.equals(null)) {
            this.replaceFragment(CheckoutActivity.instance(user), "u")
        } else if (userPayments.membership.equals("")) {
            this.replaceFragment(CheckoutActivity.instance(user), "u")
        } else {
            this.replaceFragment(fragment, "frag")
        }
    }
}
