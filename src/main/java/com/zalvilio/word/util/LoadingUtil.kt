/*
 * Shows a spinner dialog with a custom layout on a transparent background and returns it so the
 * caller can dismiss it.
 */
package com.zalvilio.word.util

import android.app.ProgressDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable

import com.zalvilio.word.R

object LoadingUtil {
    fun showLoadingDialog(context: Context?): ProgressDialog {
        val progressDialog = ProgressDialog(context)
        // show() runs first so the dialog builds its default view, which setContentView then
        // replaces.
        progressDialog.show()
        val window = progressDialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        progressDialog.setContentView(R.layout.progressdialog)
        progressDialog.isIndeterminate = true
        // Neither back presses nor outside touches close it, so only the caller can dismiss it.
        progressDialog.setCancelable(false)
        progressDialog.setCanceledOnTouchOutside(false)
        return progressDialog
    }

}
