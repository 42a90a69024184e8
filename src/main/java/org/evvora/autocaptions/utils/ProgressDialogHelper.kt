/*
 * Builds, without showing, a cancelable AlertDialog holding an indeterminate spinner beside a
 * black message in a horizontal LinearLayout; the caller must call show() and dismiss(). After
 * create(), the window attributes are set to wrap content, so the dialog is only as large as its
 * content.
 */
package org.evvora.autocaptions.utils

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

abstract class ProgressDialogHelper  {

    companion object Factory {
        fun createProgressDialog(context: Context, message: String): AlertDialog {
            val layout = LinearLayout(context)
            layout.orientation = LinearLayout.HORIZONTAL
            // Padding values are raw pixels, not scaled by density.
            layout.setPadding(30, 30, 30, 30)
            layout.gravity = Gravity.CENTER
            val layoutParamsLinear = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParamsLinear.gravity = Gravity.CENTER
            layout.layoutParams = layoutParamsLinear
            val progressBar = ProgressBar(context)
            progressBar.isIndeterminate = true
            progressBar.setPadding(0, 0, 30, 0)
            // The spinner shares the container's LayoutParams object, so changing one later
            // changes the other.
            progressBar.layoutParams = layoutParamsLinear

            val layoutParamsText = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParamsText.gravity = Gravity.CENTER
            val textView = TextView(context)
            textView.text = message
            textView.setTextColor(Color.parseColor("#000000"))
            // TextView.textSize is in sp, so the text follows the user's font scale.
            textView.textSize = 20f
            textView.layoutParams = layoutParamsText
            layout.addView(progressBar)
            layout.addView(textView)

            val builder = AlertDialog.Builder(context)
            builder.setCancelable(true)
            builder.setView(layout)
            val dialog = builder.create()
            if (dialog.window != null) {
                val layoutParams = WindowManager.LayoutParams()
                // Copying first keeps every other window attribute; only width and height change.
                layoutParams.copyFrom(dialog.window?.attributes)
                layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
                dialog.window?.attributes = layoutParams
            }
            return dialog
        }
    }

}
