/*
 * Small Context and View helpers used across the app. The preference helpers all work on the one
 * private file returned by sp(), and each value is read or written with the method matching the
 * runtime type of the value or default passed in. The other helpers cover dp conversion, the
 * clipboard, the manifest version, handing an APK to the installer through a FileProvider uri,
 * toasts, and a dialog that shows a web page.
 */
package com.eltalix.yitui.util

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.core.content.FileProvider

import java.io.File

/**
 * The app's one preferences file.
 */
private const val SP_NAME = "yitui"

fun View.dp2px(dp: Int): Int = context.dp2px(dp)

/**
 * Adds 0.5 before truncating, so the result rounds to the nearest pixel: 3 dp at density 2.75
 * gives 8.25 + 0.5 = 8.75, which becomes 8.
 */
fun Context.dp2px(dp: Int): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()

/**
 * Returns null when the service is not a ClipboardManager.
 */
fun Context.getClipboardManager(): ClipboardManager? =
    getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager

fun Context.sp(): SharedPreferences = getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

/**
 * The stored value of the default's type, or the default when nothing is stored under key.
 */
@Suppress("UNCHECKED_CAST")
fun <T> Context.getSpValue(key: String, default: T): T {
    val sp = sp()
    // The type of default picks the getter, so a key written as Int must be read with an Int
    // default. SharedPreferences throws ClassCastException on a type mismatch, and a null or
    // other-typed default is returned without reading the file.
    return when (default) {
        is String -> sp.getString(key, default)
        is Int -> sp.getInt(key, default)
        is Long -> sp.getLong(key, default)
        is Float -> sp.getFloat(key, default)
        is Boolean -> sp.getBoolean(key, default)
        else -> default
    } as T
}

fun <T> Context.putSpValue(key: String, value: T) {
    val editor = sp().edit()
    // Types without their own setter are stored as toString(). A null value goes to putString(key,
    // null), which removes the key.
    when (value) {
        is String -> editor.putString(key, value)
        is Int -> editor.putInt(key, value)
        is Long -> editor.putLong(key, value)
        is Float -> editor.putFloat(key, value)
        is Boolean -> editor.putBoolean(key, value)
        else -> editor.putString(key, value?.toString())
    }
    // apply commits to memory at once and writes to disk in the background.
    editor.apply()
}

/**
 * versionName of the manifest
 */
fun getVersionName(context: Context): String {
    // Falls back to an empty string when the package has no versionName.
    return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}

/**
 * 安装apk：经 MyFileProvider 的 content uri 打开安装界面
 */
fun installAPK(context: Context, file: File) {
    // The authority must match a FileProvider declared in the manifest as the package name plus
    // .fileprovider; otherwise getUriForFile throws.
    val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
    val intent = Intent(Intent.ACTION_VIEW)
    intent.setDataAndType(uri, "application/vnd.android.package-archive")
    // Read permission lets the installer open the content uri, and NEW_TASK allows starting from a
    // non-activity context.
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
}

fun toast(context: Context, msg: String) {
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}

// Same JVM signature as toast(Context, String): a JVM name of its own.
@JvmName("toastExt")
fun Context.toast(msg: String) {
    toast(this, msg)
}

/**
 * 标题 + 网页的弹窗
 */
fun webDialogShow(activity: Activity, title: String, url: String) {
    val webView = WebView(activity)
    // With a WebViewClient set, followed links load inside this WebView instead of opening another
    // app.
    webView.webViewClient = WebViewClient()
    webView.loadUrl(url)
    // The close button has a null listener, so it only dismisses the dialog.
    AlertDialog.Builder(activity)
        .setTitle(title)
        .setView(webView)
        .setPositiveButton("关闭", null)
        .show()
}
