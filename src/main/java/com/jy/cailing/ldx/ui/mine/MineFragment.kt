/*
 * Builds the personal-center page from fragment_mine: initData hides the fl_container frame, and
 * initView pads the top bar for the status bar and binds each row through RxUtils.doubleClick to
 * an action. Most rows either start an activity through AnkoInternals with no extras or open a web
 * page through WebHelper.showWeb1 with a key and a title, and several log a MobclickAgent event id
 * first. The local-video row instead goes through checkAndRequestPermission. initData and initView
 * both call requireView, so they must run after the fragment's view exists, or requireView throws
 * IllegalStateException.
 */
package com.jy.cailing.ldx.ui.mine

import android.Manifest
import android.annotation.SuppressLint
import android.view.View
import android.widget.FrameLayout

import com.jy.cailing.ldx.R
import com.jy.cailing.ldx.dilog.PermissionWarningDialog
import com.jy.cailing.ldx.phonecall.LocalVideoListActivity
import com.jy.cailing.ldx.ui.base.BaseFragment
import com.jy.cailing.ldx.ui.web.WebHelper
import com.jy.cailing.ldx.util.RxUtils
import com.jy.cailing.ldx.util.StatusBarUtil
import com.umeng.analytics.MobclickAgent

import org.jetbrains.anko.internals.AnkoInternals

import vendor.permission.request.PermissionRequester

class MineFragment : BaseFragment() {

    val PROTECT = 2
    private var manufacturer: String? = null
    private var notificationEnabled = false


    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        // Both storage permissions are requested on every tap; LocalVideoListActivity opens only
        // when permission.granted is true, otherwise the warning dialog is shown.
        PermissionRequester(this)
            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            .subscribe { permission ->
                if (permission.granted) {

                  // The result can arrive after the tap, so requireActivity throws if the fragment
                  // has been detached by then; the empty array passes no extras.
                  AnkoInternals.internalStartActivity(requireActivity(), LocalVideoListActivity::class.java, emptyArray())

                } else {
                    // 用户拒绝了权限
                    PermissionWarningDialog(activity!!).show()

                }
            }
    }


    override fun initData() {
        requireView().findViewById<FrameLayout>(R.id.fl_container).visibility = View.GONE
    }


    override fun setLayoutResId(): Int {
        return R.layout.fragment_mine
    }

    override fun initView() {
        // activity!! throws if the fragment is not attached; rl_mine_top is the view handed to
        // StatusBarUtil for the status-bar padding.
        StatusBarUtil.setPaddingSmart(activity!!, requireView().findViewById(R.id.rl_mine_top))
        RxUtils.doubleClick(requireView().findViewById(R.id.iv_protect), object : RxUtils.OnEvent {
            override fun onEventClick() {
            }
        })

        RxUtils.doubleClick(requireView().findViewById(R.id.rl_call_show), object : RxUtils.OnEvent {
            override fun onEventClick() {
                AnkoInternals.internalStartActivity(requireActivity(), DyCallHistoryActivity::class.java, emptyArray())
            }
        })

        RxUtils.doubleClick(requireView().findViewById(R.id.rl_set_local), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // This row does not open LocalVideoListActivity directly; the storage request runs
                // on every tap, even after an earlier grant.
                checkAndRequestPermission()
            }
        })

        // 设置
        RxUtils.doubleClick(requireView().findViewById(R.id.rl_setting), object : RxUtils.OnEvent {
            override fun onEventClick() {
                AnkoInternals.internalStartActivity(requireActivity(), DyMineActivity::class.java, emptyArray())
            }
        })

        //隐私协议
        RxUtils.doubleClick(requireView().findViewById(R.id.rl_ys), object : RxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(getContext(), "ysxy")
                // privacy_agreement is the same string SplashActivity.getAgreementList uses as the
                // MmkvUtil key for the protocolType 1 URL, so the two must stay in step.
                WebHelper.showWeb1(getContext(), "privacy_agreement", "隐私协议")
            }
        })
        //用户协议
        RxUtils.doubleClick(requireView().findViewById(R.id.rl_xy), object : RxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(getContext(), "xhxy")
                // user_agreement matches the MmkvUtil key that getAgreementList fills from
                // protocolType 2.
                WebHelper.showWeb1(getContext(), "user_agreement", "用户协议")
            }
        })

        //意见反馈
        RxUtils.doubleClick(requireView().findViewById(R.id.rl_yjfk), object : RxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(getContext(), "yjfk")
                AnkoInternals.internalStartActivity(requireActivity(), DyFeedbackActivity::class.java, emptyArray())
            }
        })

        RxUtils.doubleClick(requireView().findViewById(R.id.rl_gywm), object : RxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(activity, "gywm")
                AnkoInternals.internalStartActivity(requireActivity(), DyAboutUsActivity::class.java, emptyArray())
            }
        })

        RxUtils.doubleClick(requireView().findViewById(R.id.rl_lxkf_mine), object : RxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(activity, "lxkf")
                AnkoInternals.internalStartActivity(requireActivity(), DyContactActivity::class.java, emptyArray())
            }
        })
        RxUtils.doubleClick(requireView().findViewById(R.id.rl_sdk), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // sdk_list_agreement matches the key stored for protocolType 7; unlike the rows
                // above, no MobclickAgent event is logged, and requireContext throws if the
                // fragment is detached.
                WebHelper.showWeb1(
                    requireContext(),
                    "sdk_list_agreement",
                    "第三方SDK列表"
                )
            }
        })
        RxUtils.doubleClick(requireView().findViewById(R.id.rl_detailed), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // detailed_list_agreement matches the key stored for protocolType 8.
                WebHelper.showWeb1(
                    requireContext(),
                    "detailed_list_agreement",
                    "收集个人信息明示清单"
                )
            }
        })



    }

}
