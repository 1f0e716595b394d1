/*
 * Runs a five-letter mystery-word game screen as a parent fragment with two nested fragments
 * placed in top and bottom containers. The parent's presenter pushes a live user, and each
 * emission swaps in fresh top and bottom halves built with that user. The top half observes the
 * mystery word and either renders it or, when its status is not "LIVE", asks its presenter to
 * break. The bottom half gates submission on tokens, validates five letter inputs and sends the
 * guess for comparison; a win is routed back through the parent. Each view attaches to its lazily
 * built presenter in onActivityCreated and starts it in onStart.
 */
package com.zalvilio.word.ui.word

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import com.goibibo.libs.views.ScratchTextView
import com.zalvilio.word.R
import com.zalvilio.word.data.models.MysteryWord
import com.zalvilio.word.data.models.User
import com.zalvilio.word.ui.base.BaseFragment
import com.zalvilio.word.ui.main.MainFragment
import com.zalvilio.word.ui.sqpayment.CheckoutActivity
import com.vstechlab.easyfonts.EasyFonts

import kotlin.math.abs

import org.jetbrains.anko.backgroundColorResource
import org.koin.android.ext.android.get

class WordFragment: BaseFragment(), WordMVP.View {

    /**
     * Built on first access with this view and three Koin-injected dependencies resolved by type;
     * onActivityCreated touches it first, which runs before onStart calls presenter.onStart.
     */
    val presenter: WordMVP.Presenter<WordMVP.View> by lazy {
        WordPresenter(
            this,
            get(),
            get(),
            get()
        )
    }

    /**
     * Inflates the layout from setLayoutResId without attaching it, leaving that to the container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(setLayoutResId(), container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val user = arguments?.getSerializable("user") as User
        // Attaching comes before any observe call, so the presenter has its view before data
        // flows.
        presenter.onAttatch(this)
        presenter.exposeMysteryword().observe(this, Observer { mysteryword ->  })
    }

    override fun onStart() {
        super.onStart()
        presenter.onStart()
    }

    /**
     * Every user emission replaces both halves with new instances bound to that user, tagged "top"
     * and "bottom"; commit is queued, so the halves appear after this callback returns.
     */
    override fun showLiveUser(user: LiveData<User>) {
        hideLoading()
        user.observe(this, Observer { user ->
            activity!!.supportFragmentManager.beginTransaction()
                .replace(R.id.top_half_frag_container, TopWordDisplay.instance(user), "top")
                .replace(R.id.bottom_half_frag_container, BottomWordDisplay.instance(user), "bottom")
                .commit()
        })
    }

    /**
     * Continue goes home, while cancelling the dialog restarts the activity instead.
     */
    override fun breakAlert(title: String, msg: String) {
        AlertDialog.Builder(parentActivity)
            .setTitle(title)
            .setMessage(msg)
            .setPositiveButton("Continue") { _, _ -> startHome() }
            .setOnCancelListener { restartActivity() }
            .setIcon(android.R.drawable.stat_sys_warning)
            .show()
    }

    /**
     * Both halves must be present, since findFragmentById!! throws if either container is empty;
     * commitNow applies the detaches and the replace before returning.
     */
    override fun displayWinner(user: User) {
        activity!!.supportFragmentManager.beginTransaction()
            .detach(activity!!.supportFragmentManager.findFragmentById(R.id.top_half_frag_container)!!)
            .detach(activity!!.supportFragmentManager.findFragmentById(R.id.bottom_half_frag_container)!!)
            .replace(R.id.frag_container, MainFragment.instance(user))
            .commitNow()
    }

    override fun setLayoutResId(): Int  = R.layout.five_letter_split

    companion object {
        /**
         * Stores the user under the "user" key; onActivityCreated reads it back with a non-null
         * cast, so a fragment created without this factory throws there.
         */
        fun instance(user: User): WordFragment {
            val fragment =
                WordFragment()
            val args = Bundle()
            args.putSerializable("user", user)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Top half of the split screen: renders the live mystery word and receives scratch-reveal
     * callbacks.
     */
    class TopWordDisplay: BaseFragment(), TopMVP.View, ScratchTextView.IRevealListener {

        val presenter: TopMVP.Presenter<TopMVP.View> by lazy {
            TopPresenter(
                this,
                get(),
                get(),
                get()
            )
        }

        override fun onRevealed(tv: ScratchTextView?) {
            showToast("text is hunnit")
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(setLayoutResId(), container, false)
        }

        override fun onActivityCreated(savedInstanceState: Bundle?) {
            super.onActivityCreated(savedInstanceState)
            presenter.onAttatch(this)
            hideLoading()
            // This observer only logs each word; rendering is done in takeLetters.
            presenter.exposeMysteryWord().observe(this, Observer { word ->
                writeToLog(word.toString())
            })
        }

        /**
         * Unlike the parent's dialog, both Continue and cancel restart the activity.
         */
        override fun breakAlert(title: String, msg: String) {
            AlertDialog.Builder(parentActivity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("Continue") { _, _ -> restartActivity() }
                .setOnCancelListener { restartActivity() }
                .setIcon(android.R.drawable.stat_sys_warning)
                .show()
        }

        /**
         * Detaches this half and the bottom half in one transaction before the base home
         * navigation; commit is queued, so the detach may apply after super.startHome has run.
         */
        override fun startHome() {
            activity!!.supportFragmentManager.beginTransaction()
                .detach(this)
                .detach(activity!!.supportFragmentManager.findFragmentById(R.id.bottom_half_frag_container)!!)
                .commit()
            super.startHome()
        }

        override fun displayWinner(user: User) {

        }

        override fun onStart() {
            super.onStart()
            presenter.onStart()
        }

        override fun onRevealPercentChangedListener(stv: ScratchTextView?, percent: Float) {
        }

        override fun connectToParent(): WordMVP.View {
            // Forces a non-null presenter view, which is a WordMVP.View too; this throws if
            // the presenter has no view attached.
            return presenter.getView()!!
        }

        /**
         * Each emitted word is checked again, so a word that leaves "LIVE" while on screen
         * triggers breakStatus on the next update; any status other than exactly "LIVE", null
         * included, counts as not live.
         */
        override fun takeLetters(letters: LiveData<MysteryWord>) {
            letters.observe(this, Observer { word ->

                if (word.status != "LIVE") {
                    presenter.breakStatus()
                }
                else {
                    showWord(word)
                }
            })
        }

        /**
         * Every lookup uses view!! and context!!, so this must only run while the fragment is
         * attached and has a view.
         */
        private fun showWord(word: MysteryWord){
            view!!.findViewById<TextView>(R.id.first).typeface =
                EasyFonts.robotoBlackItalic(context!!.applicationContext)
            // A reward whose toString is 25 yields "$25.00"; the ".00" is appended as text, not
            // produced by number formatting.
            view!!.findViewById<TextView>(R.id.price).text = "$" + word.reward.toString() + ".00"
            view!!.findViewById<TextView>(R.id.price).setTextSize(TypedValue.COMPLEX_UNIT_SP, 36F)
            view!!.findViewById<TextView>(R.id.price).typeface =
                EasyFonts.robotoLightItalic(context!!.applicationContext)

            //the word letters
            view!!.findViewById<TextView>(R.id.second).typeface =
                EasyFonts.robotoBlack(activity!!.applicationContext)
            // Size is set in scaled pixels, so it follows the user's font-size setting.
            view!!.findViewById<TextView>(R.id.second).setTextSize(TypedValue.COMPLEX_UNIT_SP, 36F)

            view!!.findViewById<TextView>(R.id.second).backgroundColorResource = R.color.colorFullTrans
            view!!.findViewById<TextView>(R.id.second).text = word.second

            //the hint
            view!!.findViewById<TextView>(R.id.hint_txt).text = word.hint
            view!!.findViewById<TextView>(R.id.hint_txt).typeface =
                EasyFonts.ostrichRounded(context!!.applicationContext)

        }

        override fun showLiveUser(user: LiveData<User>) {

        }

        override fun setLayoutResId(): Int = R.layout.top_half_frag

        companion object {
            fun instance(user: User): TopWordDisplay {
                val fragment = TopWordDisplay()
                val args = Bundle()
                args.putSerializable("user", user)
                fragment.arguments = args
                return fragment
            }
        }
    }

    /**
     * Bottom half: shows the user's tokens, collects the five-letter guess and shows the result
     * dialogs.
     */
    class BottomWordDisplay: BaseFragment(), BottomMVP.View {

        val presenter: BottomMVP.Presenter<BottomMVP.View> by lazy {
            BottomPresenter(
                this,
                get(),
                get(),
                get()
            )
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(setLayoutResId(), container, false)
        }

        override fun onActivityCreated(savedInstanceState: Bundle?) {
            super.onActivityCreated(savedInstanceState)
            presenter.onAttatch(this)

            // The user comes from the creation arguments, so the token count shown is the value at
            // creation; the presenter's user stream below is only logged.
            val user = arguments?.getSerializable("user") as User
            view!!.findViewById<TextView>(R.id.token).text = user.tokens.toString()
            checkUserEligibility(user)

            hideLoading()
            presenter.exposeUser().observe(this, Observer {
                writeToLog(it.toString())
            })
        }

        /**
         * Reads the five inputs in order, first to fifth, into a MysteryWord that carries the
         * guess.
         */
        private fun getInputs(user: User){

            val first = view!!.findViewById<EditText>(R.id.edtFirst).text.toString()
            val second = view!!.findViewById<EditText>(R.id.edtSecond).text.toString()
            val third = view!!.findViewById<EditText>(R.id.edtThird).text.toString()
            val fourth = view!!.findViewById<EditText>(R.id.edtFourth).text.toString()
            val fifth = view!!.findViewById<EditText>(R.id.edtFifth).text.toString()

            val guess = MysteryWord(first, second, third, fourth, fifth)
            checkIfEmpty(user, guess)
        }

        /**
         * Only the first empty field is reported: with the second and fourth blank, the toast says
         * "Second letter is missing" and nothing is submitted.
         */
        private fun checkIfEmpty(user: User, guess: MysteryWord){
            if (guess.first!!.isEmpty()){ missing("First") }
            else if (guess.second!!.isEmpty()){ missing("Second")}
            else if (guess.third!!.isEmpty()){ missing("Third")}
            else if (guess.fourth!!.isEmpty()){ missing("Fourth")}
            else if (guess.fifth!!.isEmpty()){ missing("Fifth")}
            else{ submitGuessForComparison(user, guess)}
        }

        private fun submitGuessForComparison(user: User, guess: MysteryWord){
            presenter.compare(user, guess)
        }

        private fun checkUserEligibility(user: User){
            // abs makes this true only when tokens is exactly 0; for -3 it gives 3 and the submit
            // listener is installed. With zero tokens the submit button gets no listener and this
            // half is swapped for checkout.
            if (abs(user.tokens!!) <= 0){
                showToast("You do not have anymore tokens. Please visit memberships to get more!")
                startPay(user)
            }
            else {
                view!!.findViewById<Button>(R.id.submit_btm).setOnClickListener {
                    getInputs(user)
                }
            }
        }


        /**
         * Replaces this bottom half in its container with the checkout screen for the same user;
         * the top half stays in place.
         */
        private fun startPay(user: User){
            activity!!.supportFragmentManager.beginTransaction()
                .replace(R.id.bottom_half_frag_container, CheckoutActivity.instance(user))
                .commit()
        }

        private fun missing(s: String){
            showToast("$s letter is missing")
        }

        override fun onStart() {
            super.onStart()
            presenter.onStart()
        }

        override fun displayWinner(user: User) {
            // Delegates to the parent view, the word fragment in the activity's container, which
            // performs the actual screen change.
            connectToParent().displayWinner(user)
        }

        override fun connectToParent(): WordMVP.View {
            // The cast throws if that container holds no fragment or one that is not a
            // WordMVP.View, so this works only while the word fragment occupies it.
            return activity!!.supportFragmentManager.findFragmentById(R.id.frag_container) as WordMVP.View
        }

        override fun showWinner(winner: MysteryWord) {

            val title = "Congrats, ${winner.winner}! You just won!"

            // Letters are joined with no separator, so C, R, A, N, E with a reward of 50 gives
            // "CRANE, was the mystery word that won you $50!".
            val msg = "${winner.first}${winner.second}${winner.third}${winner.fourth}${winner.fifth}, was the " +
                    "mystery word that won you $${winner.reward}! Your rewards will be displayed in your menu!"

            showfTextAlertMessage(title, msg)

        }

        /**
         * Has no cancel listener, so dismissing with back closes it without the restart that
         * Continue triggers.
         */
        private fun showfTextAlertMessage(title: String, msg: String){
            AlertDialog.Builder(parentActivity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("Continue") { _, _ -> restartActivity() }
                .setIcon(android.R.drawable.star_big_on)
                .show()
        }

        override fun breakAlert(title: String, msg: String) {
            AlertDialog.Builder(parentActivity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("Continue") { _, _ -> restartActivity() }
                .setOnCancelListener { restartActivity() }
                .setIcon(android.R.drawable.stat_sys_warning)
                .show()
        }

        override fun showLiveUser(user: LiveData<User>) {

        }

        override fun setLayoutResId(): Int = R.layout.bottom_half_frag

        companion object {
            /**
             * Same argument contract as the parent's factory: the user goes under "user" and is
             * read back in onActivityCreated.
             */
            fun instance(user: User): BottomWordDisplay {
                val fragment = BottomWordDisplay()
                val args = Bundle()
                args.putSerializable("user", user)
                fragment.arguments = args
                return fragment
            }
        }
    }

}
