/*
 * Builds and shows a bottom-sheet dialog with the user's name and email, a fixed price and a buy
 * label, and records whether it is showing. Each call to show inflates a new dialog. The
 * pay-with-card listener must be set before the pay button is tapped, because the click handler
 * unwraps it with !!.
 */
package com.zalvilio.word.ui.sqpayment

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zalvilio.word.R
import com.zalvilio.word.data.models.User

class OrderSheet() {

    companion object {
        private const val SHOWING_KEY = "showing"
    }

    /**
     * True from show until the pay button is tapped or the dialog is canceled.
     */
    private var showing: Boolean = false
    private var onPayWithCardClickListener:Runnable? = null

    fun setOnPayWithCardClickListener(listener : Runnable) {
        onPayWithCardClickListener = listener
    }


    fun show(activity: Activity,user:User) {

        showing = true

        val dialog = BottomSheetDialog(activity)
        val dialogView = LayoutInflater.from(activity).inflate(R.layout.settings_fragment, null)
        val cancelButton = dialogView.findViewById<View>(R.id.close_sheet_button)


        val payWithCardButton = dialogView.findViewById<View>(R.id.btn3)
        // Dismisses the sheet before running the listener, which on the checkout screen starts
        // card entry.
        payWithCardButton.setOnClickListener {
            dialog.dismiss()
            showing = false
            onPayWithCardClickListener!!.run()
        }

        val name = dialogView.findViewById<TextView>(R.id.name)
        name.text =user.name

        val address = dialogView.findViewById<TextView>(R.id.address)
        address.text = user.email

        val price = dialogView.findViewById<TextView>(R.id.price)
        price.text = "\$1.00"

        val buyButton = dialogView.findViewById<Button>(R.id.pay_with_card_button)
        buyButton.text = "Buy 10 tokens"

        cancelButton.setOnClickListener { dialog.dismiss() }

        dialog.setContentView(dialogView)
        // The view gets a parent only after setContentView, and the sheet behavior is looked up
        // from that parent.
        val parent = dialogView.parent as View
        val behavior = BottomSheetBehavior.from(parent)
        // The view has no measured height until the dialog is shown, so the peek height is set
        // here, and setting it to the full height opens the sheet expanded.
        dialog.setOnShowListener {
            behavior.peekHeight = dialogView.height
        }
        dialog.setOnCancelListener { showing = false }

        dialog.setCancelable(true)
        dialog.show()
    }
}
