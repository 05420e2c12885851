/*
 * Sets up the application process at launch: screen-size units, image preview loading, the DouYin
 * SDK, crash reporting tagged with channel and version, and the HTTP layer. The converter turns
 * each reply into a success or a failure by reading the HTTP status first and then the "code"
 * field inside the JSON body; a 401 at either level posts a re-login dialog. checkUpdateApp asks
 * for update info for the current channel and version, and both the forced and the optional path
 * end in bindService, which starts DownloadService and follows its progress through conn. The
 * progress views are set only by showUpdateDialog, so only the forced path shows download
 * progress.
 */
package com.eltalix.yitui

import android.app.ProgressDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.multidex.MultiDexApplication
import com.angcyo.dsladapter.L
import com.drake.net.error.RequestParamsException
import com.drake.net.error.ResponseException
import com.drake.net.error.ServerResponseException
import com.drake.net.get
import com.drake.net.initNet
import com.drake.net.onDialog
import com.drake.net.utils.scopeNet
import com.google.gson.Gson
import com.eltalix.yitui.model.ApkData
import com.eltalix.yitui.model.ApkModel
import com.eltalix.yitui.open.DouYinOpenUtil
import com.eltalix.yitui.ui.login.LoginActivity
import com.eltalix.yitui.util.AppManager
import com.eltalix.yitui.util.DownloadService
import com.eltalix.yitui.util.LogUtils
import com.eltalix.yitui.util.LoggerInterceptor
import com.eltalix.yitui.util.getVersionName
import com.eltalix.yitui.util.installAPK
import com.eltalix.yitui.util.preview.ImagePreviewLoader
import com.eltalix.yitui.util.sp
import com.eltalix.yitui.widget.roundview.RoundButton
import com.kongzue.dialog.v3.CustomDialog
import com.kongzue.dialog.v3.MessageDialog
import com.leon.channel.helper.ChannelReaderUtil
import com.previewlibrary.ZoomMediaLoader
import com.tencent.bugly.Bugly
import com.tencent.bugly.crashreport.CrashReport
import com.yanzhenjie.kalle.Request
import com.yanzhenjie.kalle.Response
import com.yanzhenjie.kalle.simple.Converter
import com.yanzhenjie.kalle.simple.Result
import com.yanzhenjie.kalle.simple.cache.CacheMode
import com.yx.hospitalonline.utils.click
import java.io.File
import java.lang.reflect.Type
import me.jessyan.autosize.AutoSizeConfig
import me.jessyan.autosize.unit.Subunits
import org.json.JSONObject

class MyApp : MultiDexApplication() {

    /**
     * Null until bindService first runs, then holds the result of Context.bindService;
     * unbindService sets it to false so the connection is released once.
     */
    private var isBindService: Boolean? = null


    override fun onCreate() {
        super.onCreate()
        // Set before anything else so other code can reach the Application through MyApp.app;
        // reading it before onCreate throws UninitializedPropertyAccessException.
        app = this
        AutoSizeConfig.getInstance().unitsManager
            .setSupportDP(true)
            .setSupportSP(true).setSupportSubunits(Subunits.NONE)
        ZoomMediaLoader.getInstance().init(ImagePreviewLoader())
        // DouYin may answer into a new process: its SDK is ready from the start, as DouYinOpenUtil asks.
        DouYinOpenUtil.initDouYin()
        // Channel and version name are attached to every crash report, the same values the update
        // request sends.
        val strategy =
            CrashReport.UserStrategy(this).apply {
                setAppChannel(getChannel())
                setAppVersion(getVersionName(this@MyApp))
            }

        // Bugly starts with debug mode off and the strategy above.
        Bugly.init(this, "YOUR_BUGLY_APP_ID", false, strategy)

        L.init("zijie", false)


        // Every relative request path, such as the update path in checkUpdateApp, is resolved
        // against the companion url.
        initNet(url) {
            converter(object : Converter {
                @Suppress("UNCHECKED_CAST")
                override fun <S, F> convert(
                    succeed: Type,
                    failed: Type,
                    request: Request,
                    response: Response,
                    result: Result<S, F>
                ) {
                    // The body can be read only once, so it is kept as a string for both the log
                    // line and the JSON parsing.
                    val responseBody = response.body().string()
                    val code = response.code()
                    LogUtils.i("返回值：", responseBody)
                    when (code) {
                        in 200..299 -> {
                            responseBody.let {
                                // JSONObject throws if the body is not a JSON object; a missing
                                // "code" reads as 0 and falls to the else branch.
                                val responses = JSONObject(it)
                                val resultCode = responses.optInt("code")
                                when (resultCode) {
                                    200 -> {
                                        // A request for String gets the raw body; any other type
                                        // gets the whole envelope parsed by Gson, which is why
                                        // ApkModel callers read .data.
                                        val data = if (succeed == String::class.java) {
                                            it
                                        } else {
                                            Gson().fromJson<Any>(it, succeed)
                                        }

                                        result.setSuccess(data as S)
                                    }
                                    // Session expiry reported inside a successful HTTP reply.
                                    401 -> {
                                        // The caller gets the failure as well as the dialog.
                                        loginOut()
                                        result.setFailure(
                                            ResponseException(resultCode, responses.optString("msg"), request) as F
                                        )
                                    }
                                    else -> {
                                        // Any other business code becomes a ResponseException
                                        // carrying the server's "msg" text.
                                        val msg = responses.optString("msg")
                                        result.setFailure(
                                            ResponseException(
                                                resultCode,
                                                msg,
                                                request
                                            ) as F
                                        )
                                    }
                                }
                            }
                        }
                        // This branch must stay above 400..499, because when takes the first
                        // match; moved below it, a 401 would throw without the re-login dialog.
                        401 -> {

                            loginOut()
                            throw RequestParamsException(code, request)
                        }
                        in 400..499 -> throw RequestParamsException(
                            code,
                            request
                        )

                        in 500..Int.MAX_VALUE -> throw ServerResponseException(
                            code,
                            request
                        )

                    }

                }
            })
            addInterceptor(LoggerInterceptor("请求开始", true))
            // Requests that ask for a loading dialog get a ProgressDialog built on the requesting
            // context.
            onDialog { _, context ->
                ProgressDialog(context).apply { setMessage("正在加载中") }
            }
        }


    }

    /**
     * Called from the converter, off the main thread: the dialog is posted to the main thread.
     */
    private fun loginOut() = Handler(Looper.getMainLooper()).post {
        // The dialog is built on whichever activity AppManager reports as current when the post
        // runs.
        val messageDialog = MessageDialog.build(AppManager.getInstance().currentActivity())

        messageDialog.setTitle("温馨提示")
            .setMessage("登录失效，前往重新登录")
            .setOkButton("确定") { _, _ ->
                sp().edit().clear().apply()
                // Confirming clears the shared preferences from sp(), opens LoginActivity from the
                // current activity, and then finishes all activities AppManager tracks.
                val tx =
                    Intent(AppManager.getInstance().currentActivity(), LoginActivity::class.java)
                AppManager.getInstance().currentActivity().startActivity(tx)
                AppManager.getInstance().finishAllActivity()
                true
            }
            .show()

    }

    /**
     * Falls back to "test" when no channel is found in the package; the value goes into Bugly and
     * into the update request path.
     */
    private fun getChannel(): String =
        ChannelReaderUtil.getChannel(this) ?: "test"

    /**
     * Views from the forced-update dialog; on the optional path they stay null and the progress
     * listener's safe calls do nothing.
     */
    private var progressBar: ProgressBar? = null
    private var submitApk: RoundButton? = null
    private var mApkData: ApkData? = null


    /**
     * 更新操作
     */
    fun checkUpdateApp() {
        // If the await throws, the rest of the block is skipped and no update dialog appears.
        scopeNet {
            // With channel "test" and version "1.0.0" the path becomes
            // apk/tik-apk/getApk/test/1.0.0 under url, cached per HTTP cache headers.
            val appUpdate =
                get<ApkModel>(
                    "apk/tik-apk/getApk/${getChannel()}/${getVersionName(this@MyApp)}",
                    cache = CacheMode.HTTP
                ).await()
            mApkData = appUpdate.data


                // No dialog is shown when the response carries no data.
                mApkData?.let { apkData ->
                    if (apkData.isConstraint == 1 ) {
                        showUpdateDialog(apkData)
                    } else {
                        val messageDialog =
                            MessageDialog.build(AppManager.getInstance().currentActivity())
                        messageDialog.setTitle("V${apkData.versions}更新")
                            .setMessage(apkData.updateDescription)
                            .setOkButton("立即更新")
                            .setCancelButton("取消")
                            .setCancelable(false)
                            .setOnOkButtonClickListener { _, _ ->
                                messageDialog.doDismiss()
                                // Here the download starts only after the user confirms.
                                bindService(apkData)
                                true
                            }
                            .show()

                    }
                }

        }

    }


    /**
     * Written in bindService and read by the install button, which exists only in
     * showUpdateDialog, after bindService has run.
     */
    private lateinit var fileName : String

    /**
     * Clears the download folder, then starts DownloadService by binding with BIND_AUTO_CREATE, so
     * the service lives while this connection is bound.
     */
    private fun bindService(apkData: ApkData  ) {
        // Every file in the app's external Downloads folder is deleted first, so earlier APKs do
        // not pile up next to the new one.
        val downloadPath =
            this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        if (downloadPath != null && downloadPath.exists()) {
            for (file: File in downloadPath.listFiles()) {
                file.delete()
            }
        }
        //构建启动服务的intent
        val it = Intent(this, DownloadService::class.java)
        //设置下载的地址
        it.putExtra(DownloadService.BUNDLE_KEY_DOWNLOAD_URL, apkData.apkUrl)
        it.putExtra(DownloadService.BUNDLE_KEY_DOWNLOAD_VERSION, apkData.versions)
        //设置下载的apk的名字
        fileName = apkData.apkUrl.substring(
            apkData.apkUrl.lastIndexOf("/"),
            apkData.apkUrl.length
        )
        it.putExtra(DownloadService.BUNDLE_KEY_DOWNLOAD_NAME, fileName)

        // 通过绑定服务的方式启动
        isBindService = bindService(it, conn, Context.BIND_AUTO_CREATE)
    }


    /**
     * 和DownloadService交互的桥梁
     */
    private val conn = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {


            // The cast works because DownloadService hands out its own DownloadBinder, which
            // exposes the service object in the same process.
            val binder = service as DownloadService.DownloadBinder
            val downloadService = binder.service
            downloadService.setOnProgressListener(object : DownloadService.OnProgressListener {
                override fun onProgress(fraction: Float) {
                    // A fraction of 0.37 shows 37 on the bar and "37%" on the button.
                    progressBar?.progress = (fraction * 100).toInt()
                    submitApk?.text = "${(fraction * 100).toInt()}%"
                    // Reaching the service's UNBIND_SERVICE value marks completion: the listener
                    // is detached, the button gets the install label, and the connection is
                    // released.
                    if (fraction == downloadService.UNBIND_SERVICE) {
                        if (isBindService!!) {
                            downloadService.setOnProgressListener(null)
                            submitApk?.text =  "立即安装"
                            unbindService()
                        }
                    }
                }
            })
        }

        // Nothing is reset on disconnect; isBindService keeps its value.
        override fun onServiceDisconnected(name: ComponentName) {
        }
    }

    //解绑服务
    private fun unbindService() {
        // The flag check keeps unbindService(conn) from running twice for one binding.
        if (isBindService!!) {
            unbindService(conn)
            isBindService = false
        }
    }


    private fun showUpdateDialog(apkData: ApkData) {

        // onBind stores the progress bar and button in fields so the listener in conn can update
        // them.
        CustomDialog.build(
            AppManager.getInstance().currentActivity(),
            R.layout.item_row_progress_bar,
            object : CustomDialog.OnBindView {
                override fun onBind(dialog: CustomDialog, v: View) {

                    val tvTitle = v.findViewById<TextView>(R.id.update_apk_title)
                    val intro = v.findViewById<TextView>(R.id.update_apk_intro)
                    progressBar = v.findViewById(R.id.update_progress_bar)

                    // A null description keeps the text from the layout.
                    intro.text = apkData.updateDescription ?: intro.text

                    tvTitle.text = "V${apkData.versions}更新"

                    submitApk = v.findViewById<RoundButton>(R.id.update_apk_submit).apply {
                        click {
                            // Taps before the download completes do nothing; this compares against
                            // the label written in onProgress, so both strings must match.
                            if (submitApk?.text == "立即安装") {
                                // Installs the file written under fileName in the same Downloads
                                // folder bindService cleared.
                                installAPK(
                                    this@MyApp,
                                    File(
                                        getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                                        fileName
                                    )
                                )
                            }
                        }
                    }


                }
            })
            .setAlign(CustomDialog.ALIGN.DEFAULT)
            .setCancelable(false)
            .show()
        // The download starts right after the dialog appears, with no tap needed.
        bindService(apkData)
    }


    companion object {
        lateinit var app: MyApp
        const val token: String = "token"
        /**
         * Base address handed to initNet; all request paths are relative to it.
         */
        const val url: String = "https://api.example/"

    }

}
