/*
 * Collects feedback made of a free-text idea, an 11-character phone number and a category picked
 * from four radio buttons. Picking a category stores its code in feedbackType and recolors the
 * buttons so only the checked one uses c_ffffff. The commit button checks the two text fields and
 * answers with toasts. The contact link opens a dialog that is created once and can copy a fixed
 * value to the clipboard. Messages from the FeedbackViewModel, obtained through Koin, are shown as
 * toasts and then close the activity.
 */
package com.jy.cailing.ldx.ui.mine

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import com.jljz.ok.utils.StringUtils
import com.jljz.ok.utils.ToastUtils
import com.jy.cailing.ldx.R
import com.jy.cailing.ldx.ui.base.BaseVMActivity
import com.jy.cailing.ldx.util.StatusBarUtil
import com.jy.cailing.ldx.vm.FeedbackViewModel

import kotlinx.android.synthetic.main.activity_dy_feedback.*

import org.koin.androidx.viewmodel.ext.android.getViewModel

import org.jetbrains.anko.textColor

class DyFeedbackActivity : BaseVMActivity<FeedbackViewModel>() {
    override fun setLayoutId(): Int {
        return R.layout.activity_dy_feedback
    }


    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, rl_top)
        StatusBarUtil.darkMode(this)
        tv_title.text = "意见反馈"
        iv_back.setOnClickListener { finish() }
        et_idea.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                // The whole text length is checked, not the size of the change, so every edit that
                // leaves 200 or more characters shows the limit toast again.
                if (et_idea.text.length >= 200) {
                    ToastUtils.showShort("已达到最大输入限制")
                }
            }

            override fun afterTextChanged(editable: Editable) {

            }
        })

        // The callbacks are empty; the phone text is read only when committing.
        et_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {

            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

            }

        })

        // The codes are rb_jy 1, rb_ts 2, rb_gz 3 and rb_qt 99. Each branch sets all four colors,
        // so an earlier highlight never stays. An id outside these four leaves feedbackType and
        // the colors unchanged.
        rg_feedback.setOnCheckedChangeListener { radioGroup, id ->
            when (id) {
                R.id.rb_jy -> {
                    feedbackType = 1
                    rb_jy.textColor = resources.getColor(R.color.c_ffffff)
                    rb_ts.textColor = resources.getColor(R.color.color_ff)
                    rb_gz.textColor = resources.getColor(R.color.color_ff)
                    rb_qt.textColor = resources.getColor(R.color.color_ff)
                }
                R.id.rb_ts -> {
                    feedbackType = 2
                    rb_jy.textColor = resources.getColor(R.color.color_ff)
                    rb_ts.textColor = resources.getColor(R.color.c_ffffff)
                    rb_gz.textColor = resources.getColor(R.color.color_ff)
                    rb_qt.textColor = resources.getColor(R.color.color_ff)

                }
                R.id.rb_gz -> {
                    feedbackType = 3
                    rb_jy.textColor = resources.getColor(R.color.color_ff)
                    rb_ts.textColor = resources.getColor(R.color.color_ff)
                    rb_gz.textColor = resources.getColor(R.color.c_ffffff)
                    rb_qt.textColor = resources.getColor(R.color.color_ff)

                }
                R.id.rb_qt -> {
                    feedbackType = 99
                    rb_jy.textColor = resources.getColor(R.color.color_ff)
                    rb_ts.textColor = resources.getColor(R.color.color_ff)
                    rb_gz.textColor = resources.getColor(R.color.color_ff)
                    rb_qt.textColor = resources.getColor(R.color.c_ffffff)

                }
            }
        }

        tv_commit.setOnClickListener {
            // The length is counted before trimming, so eleven characters that include spaces pass
            // this check. Only the blank tests below use trimmed text.
            if (et_phone.text.toString().length != 11) {
                ToastUtils.showShort("请输入正确的手机号码")
                return@setOnClickListener
            }
            // Trimming with it <= ' ' strips spaces and control characters from both ends. An idea
            // made only of whitespace therefore counts as empty and gets the error toast.
            if (StringUtils.isEmpty(et_idea.text.toString().trim { it <= ' ' }) || StringUtils.isEmpty(et_phone.text.toString().trim { it <= ' ' }) || et_phone.text.toString().length != 11) {
                ToastUtils.showShort("反馈内容或者联系人不能为空")
            } else {
                // This branch is reached only with an 11-character phone that is not blank after
                // trimming and an idea that is not blank.
                ToastUtils.showShort("反馈成功")
                return@setOnClickListener
            }
        }

        tv_lxkf.setOnClickListener{
            showContact()
        }
    }

    private fun showContact() {
        // The dialog is created on the first call and reused after that. setContentView runs on
        // every call and inflates fresh views, so the two click listeners below are attached to
        // the new views each time.
        if (mDialog == null) {
            mDialog = Dialog(this, R.style.MyDialogStyle)
        }
        mDialog!!.setContentView(R.layout.contact_one)
        mDialog!!.findViewById<View>(R.id.dialog_share_diss).setOnClickListener {
            mDialog!!.dismiss()
        }
        // This copies the same label and value as DyContactActivity. The dialog stays open after
        // copying.
        mDialog!!.findViewById<View>(R.id.tv_wx_copy).setOnClickListener {
            // 获取剪切板管理器
            val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // 设置内容到剪切板
            cm.primaryClip = ClipData.newPlainText("Label", "1234567890")
            Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show();
        }
        // Touching outside cancels the dialog and the close view dismisses it. In both cases
        // mDialog keeps the instance for the next call.
        mDialog!!.setCanceledOnTouchOutside(true)
        mDialog!!.show()

    }

    override fun initData() {}

    override fun startObserve() {
        // The observer is tied to this activity's lifecycle. The first message that arrives is
        // shown and then ends the screen.
        mViewModel.getMessage().observe(this, androidx.lifecycle.Observer {
            ToastUtils.showShort(it)
            finish()
        })
    }

    override fun initVM(): FeedbackViewModel {
        // Resolved through Koin with no qualifier and no parameters.
        return getViewModel(FeedbackViewModel::class, null, null)
    }

    /**
     * This stays null until showContact first runs.
     */
    private var mDialog: Dialog? = null
    /**
     * Starts at 1, the same code rb_jy sets. The radio group listener updates it.
     */
    var feedbackType = 1
}
