/*
 * Builds the agreement dialog from a plain layout. The message is assembled in code, and the two
 * bracketed titles in it become clickable spans that open WebHelper pages. Each button dismisses
 * the dialog before calling back. Nothing is stored here; the caller decides what onAgree and
 * onDelay do.
 */
package com.jy.cailing.ldx.ui.splash

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.Window
import android.widget.TextView
import com.jy.cailing.ldx.R
import com.jy.cailing.ldx.ui.web.WebHelper

/**
 * The first-start agreement dialog: the two agreements open as pages, "同意" and "不同意" close it
 * and report the choice. It can't be cancelled.
 */
object AgreementDialog {

    interface AgreementCallBack {
        fun onDelay()
        fun onAgree()
    }

    fun showAgreementDialog(activity: Activity, callBack: AgreementCallBack) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_agreement)
        // With both off, back presses and outside taps do nothing, so only the two buttons can
        // close it.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val userText = "《用户协议》"
        val privacyText = "《隐私政策》"
        val text = "欢迎使用" + activity.getString(R.string.app_name) +
                "！我们非常重视您的个人信息和隐私保护。在使用前，请您仔细阅读" + userText + "和" +
                privacyText + "，了解我们如何收集、使用和保护您的个人信息。点击“同意”即表示您已阅读并同意上述协议。"
        val span = SpannableString(text)
        // Each link's range is found by searching the built text, so it stays right whatever the
        // app name's length; a two-character name shifts both ranges by two.
        val userStart = text.indexOf(userText)
        span.setSpan(object : LinkSpan() {
            override fun onClick(widget: View) {
                // The keys name stored URLs that WebHelper reads; an unset key gives a toast
                // instead of a page.
                WebHelper.showWeb1(activity, "user_agreement", "用户协议")
            }
        }, userStart, userStart + userText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val privacyStart = text.indexOf(privacyText)
        span.setSpan(object : LinkSpan() {
            override fun onClick(widget: View) {
                WebHelper.showWeb1(activity, "privacy_agreement", "隐私协议")
            }
        }, privacyStart, privacyStart + privacyText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        val content = dialog.findViewById<TextView>(R.id.tv_agreement_content)
        content.text = span
        // LinkMovementMethod is what lets the spans receive taps; the transparent highlight hides
        // the flash on press.
        content.movementMethod = LinkMovementMethod.getInstance()
        content.highlightColor = Color.TRANSPARENT

        dialog.findViewById<TextView>(R.id.tv_agreement_agree).setOnClickListener {
            dialog.dismiss()
            callBack.onAgree()
        }
        dialog.findViewById<TextView>(R.id.tv_agreement_disagree).setOnClickListener {
            dialog.dismiss()
            callBack.onDelay()
        }
        dialog.show()
    }

    /**
     * Gives both links the same look: a fixed colour and no underline.
     */
    private abstract class LinkSpan : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            ds.color = Color.parseColor("#FF4D6A")
            ds.isUnderlineText = false
        }
    }
}
