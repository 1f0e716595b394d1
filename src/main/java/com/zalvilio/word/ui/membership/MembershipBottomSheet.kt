/*
 * Builds and shows a bottom-sheet dialog that displays a user's token count and runs a
 * caller-supplied Runnable when its submit button is tapped. setSubmitClicklistener must be called
 * before that tap, because the click handler dereferences the stored callback with !!. Each show
 * call inflates a fresh layout and replaces the sheet field with a new dialog.
 */
package com.zalvilio.word.ui.membership

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zalvilio.word.R
import com.zalvilio.word.data.models.User

class MembershipBottomSheet {
    /**
     * Read at tap time rather than at show time, so a later setter call changes which Runnable
     * runs.
     */
    private var sheetCallback: Runnable? = null
    var sheet: BottomSheetDialog? = null
    private var showing = false

    fun setSubmitClicklistener(listener: Runnable) {
        this.sheetCallback = listener
    }

    fun show(activity: Activity, user: User): BottomSheetDialog {
        val view = activity.layoutInflater.inflate(R.layout.bottom_half_frag, null)
        sheet = BottomSheetDialog(activity)
        sheet!!.setContentView(view)
        // The behavior belongs to the dialog's container that wraps the inflated view, so it can
        // only be reached after setContentView has attached the view.
        val behavior = BottomSheetBehavior.from((view.parent as View))
        sheet!!.setOnShowListener(object : DialogInterface.OnShowListener {
            override fun onShow(dialogInterface: DialogInterface?) {
                // Applied once the dialog is shown: the peek height comes from the sheetHigt
                // dimension truncated to whole pixels, while the content is stretched to full
                // height so dragging up reveals the rest.
                behavior.peekHeight = view.resources.getDimension(R.dimen.sheetHigt).toInt()
                view.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            }

        })
        sheet!!.setOnCancelListener(object : DialogInterface.OnCancelListener {
            override fun onCancel(dialogInterface: DialogInterface?) {
                showing = false;
            }

        })
        sheet!!.setCancelable(true)
        (sheet!!.findViewById<TextView>(R.id.token))!!.text = user.tokens.toString()
        sheet!!.show()

        sheet!!.findViewById<Button>(R.id.submit_btm)!!.setOnClickListener { sheetCallback!!.run() }
        return sheet!!
    }

    companion object {
        private const val SHOWING_KEY = "showing"
    }
}
