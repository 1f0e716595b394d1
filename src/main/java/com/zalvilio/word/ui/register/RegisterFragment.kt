/*
 * Runs the registration screen. The register button opens a dialog asking for a profile picture,
 * and its button starts the gallery picker. The returned image URI is shown in the image view and
 * then sent to the presenter together with the form fields. onActivityResult also handles a Google
 * sign-in result, turning the account into a logged-in User that the presenter saves. The
 * presenter is created lazily, attached in onActivityCreated and detached in onDestroy.
 */
package com.zalvilio.word.ui.register

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import androidx.appcompat.app.AlertDialog

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.tasks.Task
import com.zalvilio.word.R
import com.zalvilio.word.data.models.User
import com.zalvilio.word.ui.base.BaseFragment
import com.zalvilio.word.ui.login.LoginFragment
import com.zalvilio.word.util.AppConstants
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.register_fragment.*

import org.koin.android.ext.android.get

class RegisterFragment : BaseFragment(), RegisterMVP.FragmentView
{
    // Built on first access with this fragment as its view and three Koin-resolved dependencies,
    // so the same instance is reused from attach to detach.
    val presenter: RegisterMVP.Presenter<RegisterMVP.FragmentView>
        by lazy { RegisterPresenter(this, get(), get(), get()) }

    lateinit var animation: Animation

    companion object {
        fun instance(): RegisterFragment = RegisterFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(setLayoutResId(), container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Attaching before the click listeners are wired means any presenter callback from a click
        // finds a view through getView.
        presenter.onAttatch(this)
        setAnimations()
        setOnClicks()
        hideLoading()
    }

    private fun setAnimations(){
        animation = AnimationUtils.loadAnimation(activity, R.anim.from_bottom)
        // Sets the loaded bottom-entry animation on the fragment's root layout.
        register_frag.animation = animation
    }

    private fun setOnClicks(){
        to_sign_in_btn.setOnClickListener {
            replaceFragment(LoginFragment.instance(), "LoginFragment")
        }

        register_btn.setOnClickListener {
            displayUploadLogoAlert()
        }
    }


    // The dialog has only a positive button, so registration goes on only after the user picks an
    // image from it.
    private fun displayUploadLogoAlert(){
        AlertDialog.Builder(parentActivity)
            .setTitle("Upload a profile pic")
            .setMessage("Alright!, " +
                    "Now just upload a profile pic so we know your're somewhat human :D")
            .setPositiveButton("Upload pic"){dialog, which ->
                selectProfileImage()
            }
            .show()
    }


    private fun selectProfileImage(){
        val intent = Intent(Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.resolveActivity(parentActivity.packageManager)
        // Request code REQUEST_IMAGE marks the image pick; onActivityResult matches on it.
        startActivityForResult(intent, AppConstants.REQUEST_IMAGE)
    }

    // The two request-code checks are independent, so a sign-in result also reaches the second
    // check and logs "No data", as does a cancelled or empty image pick.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Check which request we're responding to
        if (requestCode == AppConstants.RC_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            // Success and failure are decided by the completed task, and a failed sign-in shows
            // its exception text as a toast.
            task.addOnCompleteListener { task->
                if(task.isSuccessful){
                    handleSignInResult(task)
                }else{
                    showToast(task.exception.toString())
                }
            }
        }

        if(requestCode == AppConstants.REQUEST_IMAGE && resultCode == Activity.RESULT_OK
            && data!= null){
            profileImgResult(data.data!!)
        }else{
            writeToLog("No data")
        }
    }

    // The User.Info takes the email, password and last-name fields, while the User's name comes
    // from the first-name field.
    private fun submitRegistration(img: Uri){
        val userInfo = User.Info(
            reg_input_email.text.toString(),
            reg_input_password.text.toString(),
            reg_input_last_name.text.toString())

        val user = User(
            name = input_fname.text.toString(),
            email = reg_input_email.text.toString(),
            photoUri = img.toString(),
            info = userInfo)

        presenter.doRegister(user, img)
    }

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>){
        // Reached only from the isSuccessful branch, so the result is expected to hold the
        // signed-in account.
        val account = completedTask.result!!
        showToast("Hello, "+ account.givenName)
        val user = User(
            isLoggedIn = true,
            email = account.email,
            name = account.givenName,
            id = account.id,
            photoUri = account.photoUrl?.toString())

        presenter.saveUser(user)
    }


    // Picasso loads the image asynchronously and rotates it 90 degrees, and submission happens
    // right away without waiting for the image to appear.
    private fun profileImgResult(photoUri: Uri){
        Picasso.get()
            .load(photoUri)
            .fit()
            .centerCrop()
            .rotate(90F)
            .into(reg_img_view)
        submitRegistration(photoUri)
    }


    // onCreateView inflates this layout.
    override fun setLayoutResId(): Int = R.layout.register_fragment

    override fun onDestroy() {
        super.onDestroy()
        // Detaching clears the presenter's view reference and its pending disposables.
        presenter.onDetatch(this)
    }
}
