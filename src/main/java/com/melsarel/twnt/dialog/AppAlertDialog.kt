/*
 * Builds a plain, titleless Dialog from the dialog_alert layout. Callers chain the setters, each
 * of which stores a value and returns the builder, and then call show() once everything is set.
 * show reads the fields at that moment, applies the optional animation, icon and colours, wires
 * both buttons, displays the dialog and returns it so the caller can dismiss it. Texts that were
 * never set stay empty, and colours that were never set keep the layout's own.
 */
package com.melsarel.twnt.dialog

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.melsarel.twenty.twnty.R

class AppAlertDialog {

    /**
     * Collects the dialog's texts, colours, icon and callbacks; show() builds and shows it.
     */
    class AlertDialogBuilder(private val activity: Activity) {
        private var title = ""
        /**
         * Null keeps the layout's colour; the same holds for negativeColor and positiveColor.
         */
        private var titleColor: Int? = null
        private var message = ""
        private var negativeText = ""
        private var negativeColor: Int? = null
        private var positiveText = ""
        private var positiveColor: Int? = null
        private var animation: DialogAnimation? = null
        /**
         * True by default, so Back can close the dialog without running either callback.
         */
        private var cancelable = true
        /**
         * 0 means no icon, and the icon then stays hidden even when visibility is Visible.
         */
        private var icon = 0
        private var visibility: DialogVisibility? = null
        private var positiveCallback: DialogCallback? = null
        private var negativeCallback: DialogCallback? = null

        fun setTitle(title: String) = apply { this.title = title }
        fun setTitleColor(color: Int) = apply { titleColor = color }
        fun setMessage(message: String) = apply { this.message = message }
        fun setNegativeText(text: String) = apply { negativeText = text }
        fun setNegativeColor(color: Int) = apply { negativeColor = color }
        fun setPositiveText(text: String) = apply { positiveText = text }
        fun setPositiveColor(color: Int) = apply { positiveColor = color }
        fun setAnimation(animation: DialogAnimation) = apply { this.animation = animation }
        fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }
        /**
         * The icon and its visibility are set together. The icon shows only when visibility is
         * Visible and the id is not 0.
         */
        fun setIcon(icon: Int, visibility: DialogVisibility) = apply { this.icon = icon; this.visibility = visibility }
        fun setPositiveCallback(callback: DialogCallback) = apply { positiveCallback = callback }
        fun setNegativeCallback(callback: DialogCallback) = apply { negativeCallback = callback }

        /**
         * Either button dismisses the dialog first and then runs its own callback, if one was set.
         */
        fun show(): Dialog {
            val dialog = Dialog(activity)
            // Must come before setContentView, because window features can only be requested
            // before content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_alert)
            dialog.setCancelable(cancelable)
            // The window animation is set before show so that it applies on entry as well. With no
            // animation the theme's default stays.
            when (animation) {
                DialogAnimation.SIDE -> dialog.window?.attributes?.windowAnimations = R.style.DialogAnimSide
                DialogAnimation.POP -> dialog.window?.attributes?.windowAnimations = R.style.DialogAnimPop
                DialogAnimation.SLIDE -> dialog.window?.attributes?.windowAnimations = R.style.DialogAnimSlide
                null -> {}
            }

            val iconView = dialog.findViewById<ImageView>(R.id.img_dialog_icon)!!
            if (visibility == DialogVisibility.Visible && icon != 0) {
                iconView.setImageResource(icon)
                iconView.visibility = View.VISIBLE
            } else {
                iconView.visibility = View.GONE
            }
            val titleView = dialog.findViewById<TextView>(R.id.txt_dialog_title)!!
            titleView.text = title
            titleColor?.let { titleView.setTextColor(it) }
            dialog.findViewById<TextView>(R.id.txt_dialog_message)!!.text = message

            // A local helper shared by both buttons. Its listener dismisses first, so a callback
            // that opens another dialog or finishes the activity runs after this dialog is gone.
            fun button(id: Int, text: String, color: Int?, callback: DialogCallback?) {
                val button = dialog.findViewById<Button>(id)!!
                button.text = text
                color?.let { button.setTextColor(it) }
                button.setOnClickListener {
                    dialog.dismiss()
                    callback?.onConfirm()
                }
            }
            button(R.id.btn_dialog_negative, negativeText, negativeColor, negativeCallback)
            button(R.id.btn_dialog_positive, positiveText, positiveColor, positiveCallback)

            dialog.show()
            return dialog
        }
    }
}
