/*
 * Downloads an APK through the system DownloadManager while a client is bound, reports progress to
 * a listener, and passes the finished file to installAPK. Binding starts the work: onBind reads
 * the URL, version and file name extras and enqueues the request. The client then reaches the
 * service through DownloadBinder and calls setOnProgressListener, which registers a
 * ContentObserver on the downloads provider. Each change starts a once-a-second poll that reads
 * byte counts on a worker thread and posts them to the main-thread handler, which turns them into
 * a fraction. A completion broadcast drives checkStatus, and onDestroy releases the receiver, the
 * observer and the poller.
 */
package com.eltalix.yitui.util

import android.app.DownloadManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.os.Binder
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.widget.Toast

import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class DownloadService : Service() {

    /**
     * Created in downloadAPK; checkStatus and getBytesAndStatus dereference it with !!, so they
     * rely on onBind having run first.
     */
    private var downloadManager: DownloadManager? = null
    /**
     * Id returned by enqueue; every status and progress query filters by it, and it stays 0 until
     * a download is enqueued.
     */
    private var downloadId: Long = 0
    private var downloadUrl: String? = null
    private var downloadVersion: String? = null
    private var fileName: String? = null
    private lateinit var file: File
    private var downloadObserver: DownloadChangeObserver? = null
    private var onProgressListener: OnProgressListener? = null
    private lateinit var binder: DownloadBinder
    // 下载完成时回调的进度值
    val UNBIND_SERVICE = 2f

    private fun downloadAPK(fileApk: String) {
        fileName = fileApk
        // The path is fixed before enqueueing so that checkStatus can hand this same File to
        // installAPK.
        this.file = File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName!!)
        val uri = Uri.parse(downloadUrl)
        val request = DownloadManager.Request(uri)
        // Roaming is disallowed, and the system notification stays visible while the download
        // runs; it shows this title and a description carrying the version from the intent.
        request.setAllowedOverRoaming(false)
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
        request.setTitle("版本更新")
        request.setDescription("新版${downloadVersion}下载中...")
        request.setDestinationUri(Uri.fromFile(file))

        if (downloadManager == null) {
            downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        }
        if (downloadManager != null) {
            // enqueue returns at once; the transfer runs in the system download process, and
            // progress is observed separately.
            downloadId = downloadManager!!.enqueue(request)
        }
        // The filter matches every ACTION_DOWNLOAD_COMPLETE broadcast, not just this download's;
        // the flag lets onDestroy know the receiver must be released.
        registerReceiver(receiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        isReceiverRegistered = true
    }

    /** False once a failed download unregistered the receiver, so onDestroy does not do it again. */
    private var isReceiverRegistered = false

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Any completed download lands here; the status looked up for downloadId decides what
            // happens.
            checkStatus()
        }
    }

    private fun checkStatus() {
        val query = DownloadManager.Query()
        query.setFilterById(downloadId)
        val cursor = downloadManager!!.query(query)
        // If no row matches downloadId, nothing is done and the cursor is only closed.
        if (cursor.moveToFirst()) {
            val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
            when (status) {
                // Paused, pending and running states need no action here, because progress comes
                // from the observer's poll.
                DownloadManager.STATUS_PAUSED->{}
                DownloadManager.STATUS_PENDING->{}
                DownloadManager.STATUS_RUNNING->{}
                DownloadManager.STATUS_SUCCESSFUL->{
                    // close() comes first, so the poller stops and queued progress messages are
                    // dropped before the listener gets the final value 2f.
                    close()
                    onProgressListener?.onProgress(UNBIND_SERVICE)
                    installAPK(this, file)
                }
                DownloadManager.STATUS_FAILED->{
                    Toast.makeText(this, "下载失败", Toast.LENGTH_SHORT).show()
                    // After this, later broadcasts are not heard; the poller keeps its schedule
                    // until onDestroy calls close().
                    unregisterReceiver(receiver)
                    isReceiverRegistered = false
                }

            }
        }
        cursor.close()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Guarded by the flag because unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        if (isReceiverRegistered) unregisterReceiver(receiver)
        unregisterContentObserver()
        close()
    }

    override fun onCreate() {
        super.onCreate()
        binder = DownloadBinder()
    }

    /**
     * Call this after binding; it also starts progress observation, so a client that never sets a
     * listener gets no polling. Repeated calls replace the listener but keep the single observer.
     */
    fun setOnProgressListener(onProgressListener: OnProgressListener?) {
        this.onProgressListener = onProgressListener
        registerContentObserver()
    }

    private fun registerContentObserver() {
        if (downloadObserver == null) {
            downloadObserver = DownloadChangeObserver()
            // notifyForDescendants is true, so a change to any row under the downloads provider,
            // this download's included, triggers onChange.
            contentResolver.registerContentObserver(
                Uri.parse("content://downloads/"),
                true,
                downloadObserver!!
            )
        }
    }

    private fun unregisterContentObserver() {
        if (downloadObserver != null) {
            contentResolver.unregisterContentObserver(downloadObserver!!)
        }
    }

    inner class DownloadBinder : Binder() {
        /**
         * Gives a bound client in the same process direct access to this instance, for example to
         * call setOnProgressListener.
         */
        val service: DownloadService
            get() = this@DownloadService
    }

    override fun onBind(intent: Intent): IBinder? {
        // The name extra is required, because fileName!! throws NullPointerException without it.
        downloadUrl = intent.getStringExtra(BUNDLE_KEY_DOWNLOAD_URL)
        downloadVersion = intent.getStringExtra(BUNDLE_KEY_DOWNLOAD_VERSION)
        fileName = intent.getStringExtra(BUNDLE_KEY_DOWNLOAD_NAME)
        downloadAPK(fileName!!)
        return binder
    }

    interface OnProgressListener {
        /**
         * Receives bytes downloaded over total size while running, and 2f once the download
         * succeeds.
         */
        fun onProgress(fraction: Float)
    }

    private inner class DownloadChangeObserver : ContentObserver(handler) {
        init {
            // One poller per observer, and registerContentObserver creates at most one observer.
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
        }

        override fun onChange(selfChange: Boolean) {
            if (scheduledExecutorService != null && !scheduledExecutorService!!.isShutdown) {
                // Polls with no initial delay and a one-second period; once close() has shut the
                // executor down, new changes start nothing.
                scheduledExecutorService!!.scheduleAtFixedRate(progressRunnable, 0, 1, TimeUnit.SECONDS)
            }
        }
    }

    private var scheduledExecutorService: ScheduledExecutorService? = null

    private fun close() {
        if (scheduledExecutorService != null && !scheduledExecutorService!!.isShutdown) {
            scheduledExecutorService!!.shutdown()
        }
        // A null token clears every pending callback and message, including HANDLE_DOWNLOAD
        // messages not yet delivered.
        handler.removeCallbacksAndMessages(null)
    }

    private fun updateProgress() {
        val bytesAndStatus = getBytesAndStatus(downloadId)
        // Runs on the poller thread; arg1 carries bytes so far, arg2 the total and obj the status,
        // and the handler runs it on the main thread.
        handler.sendMessage(
            handler.obtainMessage(
                HANDLE_DOWNLOAD,
                bytesAndStatus[0],
                bytesAndStatus[1],
                bytesAndStatus[2]
            )
        )
    }

    private val handler = Handler { msg ->
        if (onProgressListener != null) {
            // Example: arg1 5242880 and arg2 10485760 give 0.5. The guards skip the -1 defaults of
            // a missing row and any total of 0 or less, so there is no division by zero.
            if (HANDLE_DOWNLOAD == msg.what) {
                if (msg.arg1 >= 0 && msg.arg2 > 0) {
                    onProgressListener!!.onProgress(msg.arg1.toFloat() / msg.arg2)
                }
            }
        }
        // Returning false passes the message on to Handler.handleMessage, which does nothing here.
        false
    }

    private val progressRunnable = Runnable { updateProgress() }

    private fun getBytesAndStatus(downloadId: Long): IntArray {
        // The defaults are -1 bytes, -1 total and status 0; they are kept when the query finds no
        // row.
        val bytesAndStatus = intArrayOf(-1, -1, 0)
        val query = DownloadManager.Query().setFilterById(downloadId)
        var cursor: Cursor? = null
        try {
            cursor = downloadManager!!.query(query)
            if (cursor != null && cursor.moveToFirst()) {
                bytesAndStatus[0] = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                bytesAndStatus[1] = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                bytesAndStatus[2] = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
            }
        } finally {
            cursor?.close()
        }
        return bytesAndStatus
    }

    companion object {
        /**
         * The message code of progress updates, and the only code the handler acts on.
         */
        const val HANDLE_DOWNLOAD = 1
        const val BUNDLE_KEY_DOWNLOAD_URL = "download_url"
        const val BUNDLE_KEY_DOWNLOAD_VERSION = "download_version"
        const val BUNDLE_KEY_DOWNLOAD_NAME = "download_name"
    }
}
