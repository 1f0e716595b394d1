/*
 * Shows the login screen and hands its input to a LoginPresenter that is built lazily from
 * Koin-injected dependencies. Once the activity is created, it attaches itself to the presenter,
 * plays a slide-in animation and wires the buttons. Sign-in clicks pass the typed email and
 * password to the presenter, which checks them and calls back on this view. The eye button
 * switches the password field between two input types, and on destroy the presenter is detached.
 */
package com.zalvilio.word.ui.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.zalvilio.word.R
import com.zalvilio.word.data.models.User
import com.zalvilio.word.ui.base.BaseFragment
import com.zalvilio.word.ui.register.RegisterFragment
import kotlinx.android.synthetic.main.login_fragment.*
import org.koin.android.ext.android.get

class LoginFragment : BaseFragment(), LoginMVP.FragmentView {

    private var isActivated = false
    /**
     * Assigned in setAnimations, so reading it before onActivityCreated has run throws, because it
     * is lateinit.
     */
    lateinit var animation: Animation
    override fun setLayoutResId(): Int {
        return R.layout.login_fragment
    }

    /**
     * Created on first access, which is the onAttatch call in onActivityCreated. The three get()
     * calls let Koin resolve the CompositeDisposable, SchedulerProvider and AppDatabase by the
     * parameter types, and this fragment is passed in as the first view.
     */
    val presenter: LoginMVP.Presenter<LoginMVP.FragmentView> by lazy {
        LoginPresenter(
            this,
            get(),
            get(),
            get()
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is not attached to the container here, because the fragment manager adds the
        // returned view itself.
        return inflater.inflate(setLayoutResId(), container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Attaching before the clicks are wired means every presenter callback from a click
        // reaches this view.
        presenter.onAttatch(this)
        setAnimations()
        setOnClicks()
        password_eye_btn.setOnClickListener {
            val getInputType = input_password.inputType
            // 129 is the text-password input type; a click while hidden shows the password, and
            // any other input type leaves the field unchanged.
            if (getInputType == 129) {
                turnVisible()
            } else if (getInputType == 145) {
                // Reached only after turnVisible has set 145, so successive clicks alternate
                // between the two methods.
                turnHidden()
            }
        }
    }

    /**
     * Sets input type 129 (hidden), so the next click takes the other branch.
     */
    private fun turnHidden() {
        password_eye_btn.setBackgroundResource(R.drawable.ic_visibility_off_black_24dp)
        input_password.inputType = 129
    }

    /**
     * Sets 145, the value the click handler checks before switching back through turnHidden.
     */
    private fun turnVisible() {
        password_eye_btn.setBackgroundResource(R.drawable.ic_visibility_black_24dp)
        input_password.inputType = 145
    }


    private fun setOnClicks() {
        signin_btn.setOnClickListener {
            // The text is read at click time, so empty fields reach the presenter as empty
            // strings, and the presenter rejects them with a toast.
            val email = input_email.text.toString()
            val pwd = input_password.text.toString()
            presenter.doSignIn(User.Info(email, pwd))
        }

        // Each click builds a new RegisterFragment instance.
        to_registration_btn.setOnClickListener { replaceFragment(RegisterFragment.instance(), "MainFragment") }
        forgot_pasword_btn.setOnClickListener { showToast("Forgot password btn clicked") }
    }


    private fun setAnimations() {
        // The animation is loaded against the host activity and set on the root login_frag view,
        // so it plays on that view.
        animation = AnimationUtils.loadAnimation(activity, R.anim.from_bottom)
        login_frag.setAnimation(animation)
    }

    companion object {
        /**
         * Returns a new fragment with no arguments on every call.
         */
        fun instance():LoginFragment {
            return LoginFragment()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching clears the presenter's view, so any sign-in result that arrives later is
        // dropped by its view?. calls.
        presenter.onDetatch(this)
    }
}
