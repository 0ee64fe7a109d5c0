/*
 * Shows a full-screen, vertically paged list of videos: it plays the item that snaps into view,
 * loads more pages near the end of the list, and lets the user set the shown video as the
 * call-screen video or as the ringtone. The companion's start function stores the list, start
 * index, category id and page in static fields before launching, and the activity reads them from
 * there. When scrolling settles, the scroll listener starts the snapped player and records
 * currentVideo and currentHolder, which the action buttons read later. A button sets actionType
 * and asks for storage permission. The "video" action opens the local picker. The "ring" and
 * "call" actions download the video and then run applySetting, whose system screens report back
 * through onActivityResult.
 */
package com.jy.cailing.ldx.phonecall

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.telecom.TelecomManager
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import cn.jzvd.Jzvd

import com.base.lib.util.file.FilePathUtil
import com.jljz.ok.utils.LogUtils
import com.jy.cailing.ldx.R
import com.jy.cailing.ldx.adapter.BaseRecAdapter
import com.jy.cailing.ldx.adapter.BaseRecViewHolder
import com.jy.cailing.ldx.bean.MessageWrap
import com.jy.cailing.ldx.bean.VideoListBean
import com.jy.cailing.ldx.dilog.PermissionWarningDialog
import com.jy.cailing.ldx.dilog.SetTingShowDialog
import com.jy.cailing.ldx.net.ApigRetrofitClient
import com.jy.cailing.ldx.ui.base.BaseActivity
import com.jy.cailing.ldx.ui.ring.RingSetUtil
import com.jy.cailing.ldx.util.MmkvUtil
import com.jy.cailing.ldx.util.RxUtils
import com.jy.cailing.ldx.util.ShowResultUtils
import com.jy.cailing.ldx.util.StatusBarUtil
import com.jy.cailing.ldx.util.isInternetAvailable
import com.jy.cailing.ldx.view.MyVideoPlayer

import com.umeng.analytics.MobclickAgent

import download.file.DownloadListener
import download.file.DownloadTask
import vendor.media.core.kit.download.DownloadUtils
import vendor.media.core.kit.util.DialerUtils
import vendor.media.core.kit.util.VideoProcessor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

import java.util.HashMap
import java.util.UUID

import com.bumptech.glide.Glide
import vendor.permission.request.PermissionRequester
import vendor.permission.request.PermissionResult

/**
 * 视频列表
 *
 */
class VideoListActivity : BaseActivity() {

    /**
     * Request codes sent to startActivityForResult and matched in onActivityResult. They must stay
     * distinct so each result reaches its own branch.
     */
    private val requestDefaultDialer = 100
    private val requestWriteSettings = 101
    private val requestLocalVideo = 102
    /**
     * Written by onHolder on every bind and by the scroll listener when scrolling settles, so it
     * holds whichever of the two wrote last. updateViewState and the button handlers act on it.
     */
    var currentHolder: VideoViewHolder? = null
    var adapter: VideoAdapter? = null
    /**
     * Coroutine of the page request in flight. The paging check skips a new request while it is
     * active, and onDestroy cancels it.
     */
    private var loadJob: Job? = null
    /**
     * Adapter position of the last settled item, starting at 0. It is compared with the newly
     * snapped position so that playback and paging react only when the page actually changes.
     */
    private var currentPosition = 0
    /**
     * Set in onPause, so onResume resumes playback only after a real pause and not on the first
     * resume after creation.
     */
    private var wasPaused = false
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Item whose url, name, id and song the download, ringtone and history steps read.
     */
    private var currentVideo: VideoListBean.DataDTO? = null
    private lateinit var snapHelper: PagerSnapHelper
    /**
     * Holds "video", "ring" or "call", set by the pressed button and read after the permission
     * grant, after the download and in the success dialog. It is null until a button is pressed,
     * and every when over it then does nothing.
     */
    private var actionType: String? = null
    /**
     * Shared by all items: the volume set through MyVideoPlayer.setVolume is global, and nothing
     * resets this flag when the page changes.
     */
    var muted = false
    /**
     * Turns false once a page comes back with fewer than 10 items. Nothing in this class turns it
     * back on.
     */
    private var canLoadMore = true


    override fun setLayoutId(): Int {
        return R.layout.activity_video_list
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Pads the top bar by the status bar height so the controls are not drawn under it.
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_video_top))
        snapHelper = PagerSnapHelper()
        // The snap helper makes each fling stop on exactly one item, and the idle handler relies
        // on that through findSnapView.
        snapHelper.attachToRecyclerView(findViewById(R.id.rcv_video_list))
        // Built from the companion's videoList, the same list getDataList appends to before it
        // calls notifyDataSetChanged.
        adapter = VideoAdapter(videoList)
        // Vertical scrolling follows the back control's enabled state. The download callbacks
        // disable that control during a download, so the list cannot move away from the item being
        // set.
        layoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return findViewById<LinearLayout>(R.id.ll_back).isEnabled
            }
        }
        findViewById<RecyclerView>(R.id.rcv_video_list).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rcv_video_list).adapter = adapter
        // Opens on the item chosen on the previous screen. onHolder autostarts the player when
        // that position binds.
        findViewById<RecyclerView>(R.id.rcv_video_list).scrollToPosition(startPosition)
        findViewById<LinearLayout>(R.id.ll_back).setOnClickListener {
            finish()
        }
        // Switches the global player volume between 0 and 1 and swaps the icon to match. The
        // toggle is refused while offline.
        findViewById<ImageView>(R.id.qlclldx_iv_voice).setOnClickListener {
            if (!isInternetAvailable()) {
                Toast.makeText(this, "网络连接异常！", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            // If setVolume throws, the exception is swallowed, and the icon and muted keep their
            // old values because those lines come after the call.
            try {
                if (!muted) {
                    MyVideoPlayer.setVolume(0)
                    // muted icon
                    findViewById<ImageView>(R.id.qlclldx_iv_voice).setImageResource(R.mipmap.video_sound_muted)
                    muted = true
                } else {
                    MyVideoPlayer.setVolume(1)
                    // sound-on icon
                    findViewById<ImageView>(R.id.qlclldx_iv_voice).setImageResource(R.mipmap.video_sound_on)
                    muted = false
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * 初始化数据
     */
    override fun initData() {
        // Only SCROLL_STATE_IDLE is handled; onScrolled is left empty on purpose of the interface.
        findViewById<RecyclerView>(R.id.rcv_video_list).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {}
            override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        // The snap view is the item that fills the screen once scrolling has
                        // settled.
                        val snapView = snapHelper.findSnapView(layoutManager)
                        val pos = rv.getChildAdapterPosition(snapView!!)
                        //判断可见view是否更新-只有完全滑动之后才播放
                        if (currentPosition != pos) {
                            // Releases every player before starting the newly snapped one, so only
                            // one video plays at a time.
                            Jzvd.releaseAllVideos()
                            val snappedHolder = rv.getChildViewHolder(snapView)
                            if (snappedHolder is VideoViewHolder) {
                                if (isInternetAvailable()) {
                                    snappedHolder.player.startVideo()
                                } else {
                                    Toast.makeText(this@VideoListActivity, "网络连接异常！", Toast.LENGTH_LONG)
                                        .show()
                                }
                            }
                            // Paging starts when the snapped item is second to last. For example,
                            // with 20 items it starts at position 18. page is incremented before
                            // the fetch, so the request asks for the next page. A page still
                            // loading is not asked for again.
                            if (pos == videoList!!.size - 2 && canLoadMore && loadJob?.isActive != true) {
                                page++
                                getDataList()
                            }
                        }
                        // Set after every settle: a drag that springs back may have bound the
                        // neighbour, and onHolder points both at it.
                        currentVideo = videoList?.get(pos)
                        currentHolder = rv.getChildViewHolder(snapView) as VideoViewHolder
                        currentPosition = pos
                    }
                }
            }
        })
    }

    /**
     * While ll_back is disabled, which is during a download, the back key is consumed by returning
     * true without finishing the activity. All other keys pass through unchanged.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            return if (findViewById<LinearLayout>(R.id.ll_back).isEnabled) {
                super.dispatchKeyEvent(event)
            } else {
                true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * RecyclerView的Adapter
     */
    inner class VideoAdapter(list: MutableList<VideoListBean.DataDTO>?) :
        BaseRecAdapter<VideoListBean.DataDTO, VideoViewHolder>(list) {

        /**
         * Each item inflates item_video_detail, and its views are looked up once in
         * VideoViewHolder.
         */
        override fun onCreateHolder(): VideoViewHolder {
            return VideoViewHolder(getViewByRes(R.layout.item_video_detail))
        }

        /**
         * Binds one item. It makes the item fill the screen, wires the action handlers, applies
         * the stored view state, sets up the player and poster, and autostarts only the item at
         * startPosition. Because it writes currentHolder and currentVideo, binding a neighbour
         * during a drag redirects both until the next settle.
         */
        override fun onHolder(
            holder: VideoViewHolder?,
            dto: VideoListBean.DataDTO?,
            position: Int
        ) {
            currentHolder = holder
            currentVideo = dto
            // The item takes the full parent height so each one covers a whole page, which
            // one-item-per-screen snapping depends on.
            holder?.itemView!!.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            // Preview stores VideoClick as true. updateViewState turns that into hiding the
            // preview controls and showing the set layout.
            RxUtils.doubleClick(holder.showText, object : RxUtils.OnEvent {
                override fun onEventClick() {
                    if (!isInternetAvailable()) {
                        Toast.makeText(this@VideoListActivity, "网络连接异常！", Toast.LENGTH_LONG).show()
                        return
                    }
                    MobclickAgent.onEvent(this@VideoListActivity, "yl")
                    MmkvUtil.set("VideoClick", true)
                    updateViewState()
                }
            })
            // "video" leads to the local video picker once storage permission is granted.
            RxUtils.doubleClick(holder.videoZzText, object : RxUtils.OnEvent {
                override fun onEventClick() {
                    MobclickAgent.onEvent(this@VideoListActivity, "spzz")
                    actionType = "video"
                    //开启内存读取权限
                    checkAndRequestPermission()
                }
            })
            // "ring" leads to a download and then the ringtone flow in applySetting.
            RxUtils.doubleClick(holder.ringZzText, object : RxUtils.OnEvent {
                override fun onEventClick() {
                    MobclickAgent.onEvent(this@VideoListActivity, "szls")
                    actionType = "ring"
                    //开启内存读取权限
                    checkAndRequestPermission()
                }
            })
            // The refuse, accept and set controls all start the same "call" flow and send the same
            // analytics event.
            RxUtils.doubleClick(holder.refuseButton, object : RxUtils.OnEvent {
                override fun onEventClick() {
                    MobclickAgent.onEvent(this@VideoListActivity, "szldx")
                    actionType = "call"
                    //开启内存读取权限
                    checkAndRequestPermission()
                }
            })
            RxUtils.doubleClick(holder.acceptButton, object : RxUtils.OnEvent {
                override fun onEventClick() {
                    MobclickAgent.onEvent(this@VideoListActivity, "szldx")
                    actionType = "call"
                    //开启内存读取权限
                    checkAndRequestPermission()
                }
            })
            RxUtils.doubleClick(holder.setLabel, object : RxUtils.OnEvent {
                override fun onEventClick() {
                    MobclickAgent.onEvent(this@VideoListActivity, "szldx")
                    actionType = "call"
                    //开启内存读取权限
                    checkAndRequestPermission()
                }
            })
            // Applies the stored state at once, since currentHolder now points at this holder.
            updateViewState()
            // Tapping the background flips the global VideoClick flag. This cannot happen for an
            // item that is already set, because updateViewState disables bgImage then.
            holder.bgImage.setOnClickListener {
                if (MmkvUtil.getBoolean("VideoClick")) {
                    MmkvUtil.set("VideoClick", false)
                } else {
                    MmkvUtil.set("VideoClick", true)
                }
                updateViewState()
            }
            // currentVideo equals dto at this point, because it was assigned at the top of this
            // method.
            holder.nameText.text = currentVideo?.nm
            holder.player.setUp(currentVideo?.url, currentVideo?.nm, Jzvd.SCREEN_NORMAL)
            Glide.with(context).load(currentVideo?.pvurl).into(holder.player.posterImageView)
            // The fill-parent display type is a global player setting and is reapplied on every
            // bind.
            Jzvd.setVideoImageDisplayType(Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_FILL_PARENT)
            // Only the start position autostarts on bind. Every other item is started by the
            // scroll listener after it settles.
            if (startPosition == position) {
                if (isInternetAvailable()) {
                    holder.player.startVideo()
                } else {
                    Toast.makeText(this@VideoListActivity, "网络连接异常！", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Routes system results. For the dialer-role request, RESULT_OK shows the success dialog,
     * which records the call video, and any other result shows the prompt. For write settings, the
     * grant is read from Settings.System.canWrite rather than from resultCode. The local picker
     * refreshes the view and posts setCallPhone.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.d("setdefault callback $resultCode")
        if (requestCode == requestDefaultDialer) {
            if (resultCode == Activity.RESULT_OK) {
                showSetSuccessDialog()
            } else {
                showSetPromptDialog()
            }
        } else if (requestCode == requestWriteSettings) {
            if (Settings.System.canWrite(this)) {
                setRing()
            } else {
                showSetPromptDialog()
            }
        } else if (requestCode == requestLocalVideo) {
            updateViewState()
            EventBus.getDefault().post(
                MessageWrap.getInstance("setCallPhone")
            )
        }
    }

    /**
     * Cancels any page load still running and releases all players, so neither outlives the
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        LogUtils.e("video list onDestroy")
        loadJob?.cancel()
        loadJob = null
        Jzvd.releaseAllVideos()
    }

    override fun onPause() {
        super.onPause()
        // Pauses playback through the player library. onResume continues it only when this pause
        // really happened.
        Jzvd.goOnPlayOnPause()
        wasPaused = true
    }

    override fun onResume() {
        super.onResume()
        if (wasPaused) {
            Jzvd.goOnPlayOnResume()
            wasPaused = false
        }
    }

    /**
     * The launch arguments live in static fields. They are shared by every instance and outlive
     * the activity, and getDataList appends to the very list object the caller passed in.
     */
    companion object {
        private var startPosition = 0
        var videoList: MutableList<VideoListBean.DataDTO>? = null
        private var categoryId: String? = ""
        private var page = 0
        /**
         * Stores the arguments, then starts the activity. For example, start(ctx, list, 5, id, 2)
         * opens on item 5, and the next paged request asks for page 3, because page is incremented
         * before the fetch.
         */
        fun start(
            context: Context,
            list: MutableList<VideoListBean.DataDTO>?,
            position: Int = 0,
            id: String? = "",
            pageNumber: Int = 0
        ) {
            val intent = Intent(context, VideoListActivity::class.java)
            startPosition = position
            videoList = list
            categoryId = id
            page = pageNumber
            context.startActivity(intent)
        }
    }

    /**
     * Caches the item's views once, for onHolder and updateViewState to use.
     */
    inner class VideoViewHolder(val rootView: View) : BaseRecViewHolder(rootView) {
        val nameText: TextView = rootView.findViewById(R.id.tv_video_name)
        val bgImage: ImageView = rootView.findViewById(R.id.iv_bg)
        val player: MyVideoPlayer = rootView.findViewById(R.id.jz_video)
        val showText: TextView = rootView.findViewById(R.id.tv_show)
        val videoZzText: TextView = rootView.findViewById(R.id.tv_video_zz)
        val ringZzText: TextView = rootView.findViewById(R.id.tv_ring_zz)
        val refuseButton: ImageView = rootView.findViewById(R.id.iv_refuse)
        val acceptButton: ImageView = rootView.findViewById(R.id.iv_accept)
        val setLabel: TextView = rootView.findViewById(R.id.tv_set)
        /**
         * updateViewState toggles these three layouts together: the first two show in the set and
         * default states, and the last shows while VideoClick is true.
         */
        val showLayout: RelativeLayout = rootView.findViewById(R.id.rl_show)
        val showRightLayout: LinearLayout = rootView.findViewById(R.id.ll_show_right)
        val setLayout: LinearLayout = rootView.findViewById(R.id.ll_set)
    }

    /**
     * 检查读取权限
     */
    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        if (!isInternetAvailable()) {
            Toast.makeText(this, "网络连接异常！", Toast.LENGTH_LONG).show()
            return
        }
        PermissionRequester(this)
            .request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .subscribe { permission: PermissionResult ->
                if (permission.granted) {
                    when (actionType) {
                        "video" -> {
                            val intent = Intent(this, LocalVideoListActivity::class.java)
                            startActivityForResult(intent, requestLocalVideo)
                        }
                        "ring", "call" -> {
                            downloadVideo()
                        }
                    }
                } else {
                    PermissionWarningDialog(this).show()
                }
            }
    }

    /**
     * 获取视频数据列表
     */
    private fun getDataList() {
        // Runs on the main dispatcher, so appending to the list and notifying the adapter happen
        // on the UI thread. The request sends categoryId as id, the current page as px, 10 as ps,
        // and as tc a random UUID with its dashes removed, which is 32 hex characters.
        loadJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val params: MutableMap<String, Any> = HashMap()
                params["a"] = "your_app_key"
                // categoryId must be non-null here, or the !! throws. That exception is caught
                // below and also rolls page back.
                params["id"] = categoryId!!
                params["px"] = page
                params["ps"] = 10
                params["tc"] = UUID.randomUUID().toString().replace("-", "")
                val bean = ApigRetrofitClient(2).service.getVideoList(params)
                bean.data?.let {
                    // A page shorter than ps marks the end of the list. For example, 7 items set
                    // canLoadMore to false, and no further page is requested.
                    if (it.size < 10) {
                        canLoadMore = false
                    }
                    videoList?.addAll(it)
                    adapter?.notifyDataSetChanged()
                }
            } catch (e: Exception) {
                // The page was not added, so the next load asks for it again.
                page--
            }
        }
    }

    /**
     * 下载设置
     */
    private fun downloadVideo() {
        // Downloads currentVideo's URL. A file that is already present goes straight to
        // tryApplySetting without processing. Start and progress disable the back control and show
        // the progress overlay. Error, pause and cancel enable it again and hide the overlay. On
        // completion the file is first processed, and the flow goes on only if processing
        // succeeds.
        DownloadUtils.download(currentVideo?.url, object : DownloadListener {
            override fun onAlreadyDownload() {
                LogUtils.d("download onAlreadyDownload")
                tryApplySetting()
            }

            override fun onPrepare(task: DownloadTask?) {
                LogUtils.d("download onPrepare")
            }

            override fun onStart(task: DownloadTask?) {
                LogUtils.d("download onStart")
                runOnUiThread {
                    findViewById<LinearLayout>(R.id.ll_back).isEnabled = false
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.VISIBLE
                }
            }

            override fun onDownloading(task: DownloadTask?) {
                LogUtils.d("download onDownloading")
                runOnUiThread {
                    findViewById<LinearLayout>(R.id.ll_back).isEnabled = false
                    // Shows progress as a whole percentage. A fractional value is truncated by
                    // toInt, so 42.7 shows as "42%".
                    findViewById<TextView>(R.id.tv_load_percent).text =
                        "${task?.progress?.toInt()}%"
                }
            }

            override fun onError(task: DownloadTask?, error_code: Int) {
                LogUtils.d("download onError")
                runOnUiThread {
                    if (!isInternetAvailable()) {
                        Toast.makeText(this@VideoListActivity, "网络连接异常！", Toast.LENGTH_LONG)
                            .show()
                    }
                    // Enabling ll_back again also lets the list scroll and the back key work.
                    findViewById<LinearLayout>(R.id.ll_back).isEnabled = true
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                }
            }

            override fun onCompleted(task: DownloadTask?) {
                LogUtils.d("download onCompleted")
                runOnUiThread {
                    findViewById<LinearLayout>(R.id.ll_back).isEnabled = true
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                    // The processor gets the file name and save directory, both derived from the
                    // same URL the download used.
                    val fileName = DownloadUtils.getFileName(currentVideo?.url)
                    VideoProcessor.process(
                        fileName,
                        DownloadUtils.getSaveDirPath(currentVideo?.url),
                        object : VideoProcessor.Callback {
                            override fun onResult(ok: Boolean?) {
                                // ok is unwrapped with !!, so a null result throws rather than
                                // counting as failure.
                                if (ok!!) {
                                    tryApplySetting()
                                } else {
                                    Toast.makeText(
                                        this@VideoListActivity, "视频处理失败！", Toast.LENGTH_LONG
                                    ).show()
                                }
                            }
                        })
                }
            }

            override fun onPause(task: DownloadTask?) {
                LogUtils.d("download onPause")
                runOnUiThread {
                    findViewById<LinearLayout>(R.id.ll_back).isEnabled = true
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                }
            }

            override fun onCancel(task: DownloadTask?) {
                LogUtils.d("download onCancel")
                runOnUiThread {
                    findViewById<LinearLayout>(R.id.ll_back).isEnabled = true
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                }
            }
        })
    }

    /**
     * 尝试设置
     */
    private fun tryApplySetting() {
        // The download or processing can finish after the activity has started finishing. In that
        // case nothing proceeds, because applySetting opens screens and dialogs.
        if (isFinishing) return
        applySetting()
    }

    /**
     * 设置铃声的方式
     */
    private fun applySetting() {
        // For "ring" on API 23 and above, it sets the ringtone when WRITE_SETTINGS is granted.
        // Otherwise it opens this package's write-settings page, and onActivityResult picks the
        // flow up again. Below API 23, "ring" does nothing.
        when (actionType) {
            "ring" -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(this)) {
                        setRing()
                    } else {
                        val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                        intent.data = Uri.parse("package:$packageName")
                        startActivityForResult(intent, requestWriteSettings)
                    }
                }
            }
            "call" -> {
                // For "call", being the default dialer already counts as success. Otherwise the
                // system is asked to make this package the default dialer. Below API 23 a toast
                // explains that this is not supported.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (DialerUtils.isDefaultDialer(this)) {
                        showSetSuccessDialog()
                    } else {
                        val intent = Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
                        intent.putExtra(
                            TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME,
                            packageName
                        )
                        // Starts the role request only when some activity can handle the intent.
                        // On devices with none, a toast is shown instead of letting
                        // startActivityForResult throw.
                        if (intent.resolveActivity(packageManager) != null) {
                            startActivityForResult(intent, requestDefaultDialer)
                        } else {
                            Toast.makeText(
                                this,
                                "该手机暂不支持设置默认电话应用！",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                } else {
                    Toast.makeText(
                        this, "Android 6.0 以上才支持修改默认电话应用！",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    /**
     * 显示设置提示
     */
    private fun showSetPromptDialog() {
        // Mode 1 shows the prompt variant. Its confirm listener is empty, so the dialog only
        // informs.
        val showDialog = SetTingShowDialog(this, 1)
        showDialog.setSureListener(object : SetTingShowDialog.Linstener {
            override fun onClick() {
            }
        })
        showDialog.show()
    }

    /**
     * 设置完成提示
     */
    private fun showSetSuccessDialog() {
        // On confirm, "ring" needs nothing more. "call" records the item in history, stores it as
        // the call video, clears preview mode, refreshes the view and posts setCallPhone for
        // EventBus subscribers.
        val showDialog = SetTingShowDialog(this)
        showDialog.setSureListener(object : SetTingShowDialog.Linstener {
            override fun onClick() {
                when (actionType) {
                    "ring" -> {
                    }
                    "call" -> {
                        // Scans the whole history for an entry with the same id, so setting the
                        // same video twice adds it only once. A video that is added has selected
                        // cleared first.
                        var inHistory = false
                        for (data in ShowResultUtils.historyList) {
                            if (data.id == currentVideo?.id) {
                                inHistory = true
                            }
                        }
                        if (!inHistory) {
                            currentVideo?.selected = false
                            ShowResultUtils.insertHistory(currentVideo!!)
                        }
                        // The set video is identified by its downloaded file's full path, which
                        // the call screen plays. updateViewState compares against this value.
                        MmkvUtil.set("CallPhoneVideo", FilePathUtil.getFilePath(currentVideo?.url))
                        // Clearing VideoClick makes updateViewState leave preview mode even if the
                        // user was previewing.
                        MmkvUtil.set("VideoClick", false)
                        updateViewState()
                        EventBus.getDefault().post(
                            MessageWrap.getInstance("setCallPhone")
                        )
                    }
                }
            }
        })
        showDialog.show()
    }

    /**
     * 实现设置铃声的方法
     */
    fun setRing() {
        RingSetUtil.INSTANCE.setDefaultRing(this, currentVideo?.url,
            currentVideo?.song?.name, currentVideo?.song?.singer, object : RingSetUtil.Listener {
                override fun onSuccess() {
                    showSetSuccessDialog()
                }

            })
    }

    /**
     * Puts currentHolder in one of three states. An item that is set shows "已设定" with preview and
     * background taps disabled. Preview mode (VideoClick true) shows only the set layout. The
     * default state shows the preview controls, and the set and default states both enable the
     * controls again.
     */
    fun updateViewState() {
        LogUtils.e("click status ${MmkvUtil.getBoolean("VideoClick")}")
        // An item counts as already set when the download path derived from its URL equals the
        // stored CallPhoneVideo value. In that case preview and the background toggle are disabled.
        // VideoClick is one global flag, not a per-item one, and nothing changes while
        // currentHolder is null.
        if (FilePathUtil.getFilePath(currentVideo?.url) == MmkvUtil.getString("CallPhoneVideo")) {
            currentHolder?.apply {
                showLayout.visibility = View.VISIBLE
                showRightLayout.visibility = View.VISIBLE
                setLayout.visibility = View.GONE
                showText.text = "已设定"
                bgImage.isEnabled = false
                showText.isEnabled = false
            }
        } else {
            currentHolder?.apply {
                showText.text = "预览"
                bgImage.isEnabled = true
                showText.isEnabled = true
            }
            if (MmkvUtil.getBoolean("VideoClick")) {
                currentHolder?.apply {
                    showLayout.visibility = View.GONE
                    showRightLayout.visibility = View.GONE
                    setLayout.visibility = View.VISIBLE
                }
            } else {
                currentHolder?.apply {
                    showLayout.visibility = View.VISIBLE
                    showRightLayout.visibility = View.VISIBLE
                    setLayout.visibility = View.GONE
                }
            }
        }
    }
}
