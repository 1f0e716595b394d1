/*
 * Shows a checkout screen for the user passed in its arguments. Members get a greeting dialog;
 * anyone else gets a button that opens an OrderSheet. The sheet's pay-with-card action starts the
 * SDK card-entry activity, and its result comes back through onActivityResult. There a successful
 * entry goes to the app's background card handler, is saved through the presenter and is confirmed
 * with a dialog. A canceled entry reopens the sheet after the entry animation, so
 * onActivityCreated must attach the presenter and assign orderSheet before either path runs.
 */
package com.zalvilio.word.ui.sqpayment

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import com.zalvilio.word.App
import com.zalvilio.word.R
import com.zalvilio.word.data.models.User
import com.zalvilio.word.ui.base.BaseFragment
import org.koin.android.ext.android.get
import sqip.Callback
import sqip.CardEntry
import sqip.CardEntryActivityResult
import sqip.InAppPaymentsSdk

class CheckoutActivity : BaseFragment(), CheckoutMVP.View {
    /**
     * Built on first use, and the three get() calls take the presenter's other dependencies from
     * Koin.
     */
    val presenter: CheckoutMVP.Presenter<CheckoutMVP.View> by lazy {
        CheckoutPresenter(this, get(), get(), get())
    }
    /**
     * Bound to the main looper, so the delayed reopening of the sheet runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Assigned only on the non-member path in onActivityCreated, and showOrderSheet and the
     * delayed reopen both depend on that.
     */
    private lateinit var orderSheet: OrderSheet

    override fun setLayoutResId(): Int = R.layout.activity_payment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(setLayoutResId(), container, false)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        presenter.onAttatch(this)

        // The cast needs a User stored under "user", as instance() does, and it throws if the
        // argument is absent.
        val user = arguments?.getSerializable("user") as User

        // A null payments object and a null membership both count as not being a member.
        if (user.payments?.membership == null) {
            InAppPaymentsSdk.squareApplicationId.equals("YOUR_SQUARE_APPLICATION_ID")

            // Create and initialize the OrderSheet UI.
            val orderSheet = OrderSheet()
            // Kept in the field so showOrderSheet, the missing-id dialog and the delayed reopen
            // can reach the same sheet later.
            this.orderSheet = orderSheet
            orderSheet.setOnPayWithCardClickListener (Runnable {
                startCardEntryActivity()
            })


            // requireView succeeds here because onCreateView has already returned the inflated
            // layout.
            requireView().findViewById<Button>(R.id.dollar_btn)
                .setOnClickListener {
                    // With the placeholder id a warning dialog appears first, and its OK button
                    // still opens the sheet.
                    if (InAppPaymentsSdk.squareApplicationId == "REPLACE_ME") {
                        showMissingSquareApplicationIdDialog()
                    } else {
                        showOrderSheet(user)
                    }
                }

        } else {
            introDialog("Hello, ${user.name}!", "Looks like you're already a member!")
        }


    }

    private fun startCardEntryActivity() {
        // Started from the host activity rather than from this fragment.
        CardEntry.startCardEntryActivity(parentActivity)
    }

    private fun showMissingSquareApplicationIdDialog() {
        // Read again from arguments because the dialog's OK button opens the sheet for this user.
        val user = arguments?.getSerializable("user") as User
        AlertDialog.Builder(parentActivity, R.style.Theme_AppCompat_Light_Dialog_Alert)
            .setTitle(R.string.missing_application_id_title)
            .setMessage(Html.fromHtml(getString(R.string.missing_application_id_message)))
            .setPositiveButton(android.R.string.ok) { _, _ -> showOrderSheet(user) }
            .show()
    }

    internal fun showOrderSheet(user: User) = orderSheet.show(parentActivity, user)


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val user = arguments?.getSerializable("user") as User

        CardEntry.handleActivityResult(
            data,
            object : Callback<CardEntryActivityResult> {
                override fun onResult(cardEntryResult: CardEntryActivityResult) {

                    val cardBackgroundHandler = App.instance
                        .cardBackground()

                    // On success the SDK card and nonce are wrapped in a Card, which is handed to
                    // the background handler, saved through the presenter, and then confirmed with
                    // a dialog, in that order.
                    if (cardEntryResult.isSuccess) {
                        // The success value only exists for a successful card entry.
                        val card = Card(cardEntryResult.successValue.card,cardEntryResult.successValue.nonce)

                        cardBackgroundHandler.handleEnteredCardInBackground(card)

                        presenter.savePayment(card , user)
                        showSuccessCharge()
                    } else {
                        ChargeResult.error("Error")
                    }
                    // Checked apart from isSuccess, so a canceled entry first passes through the
                    // else branch and then reopens the sheet.
                    if (cardEntryResult.isCanceled) {
                        // Reopen the order sheet once the card entry animation has finished.
                        val resources = resources
                        // The delay comes from an integer resource, so the sheet reappears only
                        // after the card-entry animation has finished.
                        handler.postDelayed(
                            { showOrderSheet(user) },
                            resources.getInteger(R.integer.card_entry_activity_animation_duration_ms).toLong()
                        )
                    }
                }
            }
        )
    }

    fun showSuccessCharge() {
        val message =
            getString(R.string.successful_order_message)
        showOkDialog(R.string.successful_order_title, message)
    }


    /**
     * Shown to members, and both the Exit button and cancelling the dialog call restartActivity.
     */
    private fun introDialog(title: String, message: CharSequence) {
        AlertDialog.Builder(parentActivity)
            .setTitle(title)
            .setMessage(message)
            .setNegativeButton("Exit") { _, _ -> restartActivity() }
            .setOnCancelListener { restartActivity() }
            .show()
    }

    /**
     * The Continue button has no listener, so it only closes the dialog.
     */
    private fun showOkDialog(titleResId: Int, message: CharSequence) {
        AlertDialog.Builder(parentActivity)
            .setTitle(titleResId)
            .setMessage(message)
            .setPositiveButton("Continue", null)
            .show()
    }

    companion object {

        private const val LOAD_PAYMENT_DATA_REQUEST_CODE = 1

        /**
         * Stores the user under "user", the key that every read in this fragment uses.
         */
        fun instance(user: User): CheckoutActivity {
            val instance = CheckoutActivity()
            val args = Bundle()
            args.putSerializable("user", user)
            instance.arguments = args
            return instance
        }
    }


}
