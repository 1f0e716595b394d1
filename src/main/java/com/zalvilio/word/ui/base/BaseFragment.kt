/*
 * Base for fragments implementing MVP.FragmentView. Most view calls go to the hosting BaseActivity
 * recorded in onAttach, while the loading dialog and toasts are handled in the fragment itself.
 * Forwarding through parentActivity throws if the fragment is detached or its host is not a
 * BaseActivity. getBaseActivity returns null in that case instead.
 */
package com.zalvilio.word.ui.base

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.widget.Toast

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

import com.zalvilio.word.data.models.User
import com.zalvilio.word.ui.main.MainActivity
import com.zalvilio.word.util.LoadingUtil

abstract class BaseFragment: Fragment(),
    MVP.FragmentView {


    /**
     * Set only in onAttach, and only when the host context is a BaseActivity.
     */
    private var baseActivity: BaseActivity? = null
    private var progressDialog: ProgressDialog? = null
    

    /**
     * The !! makes every forwarding call throw NullPointerException before attach or under a
     * non-BaseActivity host.
     */
    override val parentActivity: BaseActivity
        get() = baseActivity!!

    override fun checkPayments(user: User, fragment: Fragment) {

    }


    /**
     * Goes through the nullable getter, so without a BaseActivity host this does nothing instead
     * of throwing.
     */
    override fun startHome() {
        getBaseActivity()?.startHome()
    }

    override fun startMain() {
        parentActivity.startMain()
    }


    /**
     * Unlike the activity's own restartActivity, this only starts MainActivity and finishes the
     * host, with no scene transition.
     */
    override fun restartActivity(){
        parentActivity.startActivity(Intent(parentActivity, MainActivity::class.java ))
        parentActivity.finish()
    }

    override fun setCurrentUser(accessToken: String, uid: String, email: String) {
    }


    @LayoutRes
    abstract fun setLayoutResId(): Int

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if(context is BaseActivity){
            baseActivity = context
            // Tells the activity a fragment was attached, once the host has been recorded.
            baseActivity!!.onAttachFragment(this)

        }
    }

    override fun hideLoading() {
        if(progressDialog != null && progressDialog!!.isShowing){
            progressDialog!!.cancel()
        }
    }

    override fun showLoading(loadingText: String) {
        hideLoading()
        // Uses the fragment's context, which is null while the fragment is detached.
        progressDialog = LoadingUtil.showLoadingDialog(context)
    }

    override fun showToast(msg: String) {
        // activity!! throws when the fragment is not attached.
        Toast.makeText(activity!!, msg, Toast.LENGTH_SHORT).show()
    }

    override fun writeToLog(msg: String) {
        parentActivity.writeToLog(msg)
    }

    override fun replaceFragment(fragment: Fragment, tag: String) {
        parentActivity.replaceFragment(fragment, tag)
    }

    override fun showAlert(title: String, message: String) {
        parentActivity.showAlert(title, message)
    }

    fun getBaseActivity(): BaseActivity? {
        return baseActivity
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
