/*
 * Robolectric tests that pin down app rules outside any one screen: LiveBus delivery, how MyApp's
 * Kalle converter turns HTTP answers into results or exceptions, the token header and its masked
 * log line, where getFileFromUri puts content files, the back key, and what list items bind. Item
 * tests go through bind, which inflates a layout under AppTheme and calls onItemBind directly,
 * with no adapter or RecyclerView. Network tests go through withServer, a real JDK HttpServer on a
 * free local port that is stopped even when assertions fail. MediaProvider stands in for a media
 * store whose rows have no file path.
 */
package com.eltalix.yitui

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.Observer
import com.angcyo.dsladapter.DslAdapterItem
import com.angcyo.dsladapter.DslViewHolder
import com.angcyo.tablayout.DslTabLayout
import com.drake.net.error.RequestParamsException
import com.drake.net.error.ResponseException
import com.drake.net.error.ServerResponseException
import com.eltalix.yitui.dslitem.HomeListItem
import com.eltalix.yitui.dslitem.HomeTypeData
import com.eltalix.yitui.dslitem.HomeTypeModel
import com.eltalix.yitui.dslitem.MeInfoItem
import com.eltalix.yitui.dslitem.TabItem
import com.eltalix.yitui.dslitem.WithdrawalRecordItem
import com.eltalix.yitui.model.BannerModel
import com.eltalix.yitui.model.MeModel
import com.eltalix.yitui.model.Record
import com.eltalix.yitui.model.WithdrawalRecordRecord
import com.eltalix.yitui.ui.setting.AboutActivity
import com.eltalix.yitui.util.LiveBus
import com.eltalix.yitui.util.getFileFromUri
import com.eltalix.yitui.util.putSpValue
import com.sun.net.httpserver.HttpServer
import com.yanzhenjie.kalle.Kalle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import java.io.ByteArrayInputStream
import java.io.File
import java.net.InetSocketAddress
import java.util.Date

/** The rules and error paths the jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {

    /**
     * A getter, so each use reads the current Robolectric application and casts it to MyApp.
     */
    private val app get() = RuntimeEnvironment.getApplication() as MyApp

    /** LiveBus: a plain observer gets only later values, a sticky one the stored event too; null is carried. */
    @Test
    fun liveBusDeliversLaterValuesAndTheStickyEvent() {
        // The owner is RESUMED from the start, so LiveData treats observers as active and delivers
        // at once rather than holding values back.
        val owner = object : LifecycleOwner {
            val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
            override fun getLifecycle() = registry
        }
        val bus = LiveBus.getInstance().with("rules_bus", String::class.java)
        // Stored before anyone observes, so it is exactly the value a plain observer must not
        // receive and a sticky one must.
        bus.setValueSticky("earlier")
        val plain = mutableListOf<String?>()
        val sticky = mutableListOf<String?>()
        bus.observe(owner, Observer { plain += it })
        // The third argument true registers this observer as sticky.
        bus.observe(owner, Observer { sticky += it }, true)
        assertEquals(emptyList<String?>(), plain)
        assertEquals(listOf("earlier"), sticky)

        // postValue goes through the main looper, so nothing is delivered until idleMainLooper
        // runs on the next line.
        bus.postValue(null)
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(null), plain)
        assertEquals(listOf("earlier", null), sticky)

        // Once the sticky event is cleared, a new sticky observer receives nothing, as checked at
        // the end.
        bus.removeSticky()
        val late = mutableListOf<String?>()
        bus.observe(owner, Observer { late += it }, true)
        assertEquals(emptyList<String?>(), late)
    }

    /** MyApp's converter: code 200 to success, another code to the server's msg, HTTP errors to exceptions. */
    @Test
    fun converterMapsAnswersToResults() {
        // Each path maps to an (HTTP status, body) pair; "/refused" is HTTP 200 with an
        // application code of 400, which separates a server-level refusal from an HTTP error.
        val answers = mapOf(
            "/text" to (200 to """{"code":200,"msg":"ok","data":"done"}"""),
            "/model" to (200 to """{"code":200,"msg":"ok","data":[{"banner":"b.png","id":7,"jumpUrl":null}]}"""),
            "/refused" to (200 to """{"code":400,"msg":"余额不足"}"""),
            "/missing" to (404 to "{}"),
            "/broken" to (500 to "{}")
        )
        withServer({ path, _ -> answers.getValue(path) }) { url ->
            val text = Kalle.get("${url}text").perform(String::class.java, ResponseException::class.java)
            assertTrue(text.isSucceed)
            // For a String result only containment is checked: the text still carries the
            // JSON-quoted "done".
            assertTrue(text.success!!.contains("\"done\""))
            val model = Kalle.get("${url}model").perform(BannerModel::class.java, ResponseException::class.java)
            assertEquals(7, model.success!!.data[0].id)
            // HTTP 200 with code 400 gives a failure result rather than an exception, and its
            // message is the body's msg.
            val refused = Kalle.get("${url}refused").perform(String::class.java, ResponseException::class.java)
            assertFalse(refused.isSucceed)
            assertEquals("余额不足", refused.failure!!.message)
            // HTTP 404 surfaces as a thrown RequestParamsException and HTTP 500 as
            // ServerResponseException, each carrying the status in code.
            assertEquals(404, assertThrowsOf<RequestParamsException> {
                Kalle.get("${url}missing").perform(String::class.java, ResponseException::class.java)
            }.code)
            assertEquals(500, assertThrowsOf<ServerResponseException> {
                Kalle.get("${url}broken").perform(String::class.java, ResponseException::class.java)
            }.code)
        }
    }

    /** LoggerInterceptor sends the stored token and masks it in the log. */
    @Test
    fun tokenIsSentAndMaskedInTheLog() {
        // The token goes into the shared preferences under "token", where the request path reads
        // it.
        app.putSpValue("token", "secret-token")
        var sent: String? = null
        // The handler records the token header it received and answers a normal success.
        withServer({ _, headers -> sent = headers; 200 to """{"code":200,"msg":"ok","data":1}""" }) { url ->
            Kalle.get("${url}any").perform(String::class.java, ResponseException::class.java)
        }
        assertEquals("secret-token", sent)
        // Collects every message logged under the request-start tag.
        val logged = ShadowLog.getLogsForTag("请求开始").map { it.msg }
        assertTrue(logged.contains("token: ***."))
        // The raw token must appear on no logged line, only in its masked form.
        assertTrue(logged.none { it.contains("secret-token") })
    }

    /** FileExt: file URIs pass; a content file is copied into the downloads folder, never outside it; no row gives null. */
    @Test
    fun contentFilesLandOnlyInTheDownloadsFolder() {
        // A file URI is returned unchanged, with no copy.
        assertEquals("file:///sdcard/a.mp4", app.getFileFromUri("file:///sdcard/a.mp4"))
        // Registers MediaProvider under the authority "rules.media", so queries on these content
        // URIs reach it.
        Robolectric.buildContentProvider(MediaProvider::class.java).create("rules.media")
        val downloads = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!
        // Both URIs get the same three-byte stream; the second one's last segment decodes to
        // "../../escape.mp4".
        for (name in listOf("clip.mp4", "..%2F..%2Fescape.mp4")) {
            val uri = Uri.parse("content://rules.media/$name")
            shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        }
        // The copy is named after the display name and lands directly in the app's downloads
        // folder, holding all three bytes.
        assertEquals(File(downloads, "clip.mp4").path, app.getFileFromUri("content://rules.media/clip.mp4"))
        assertEquals(3L, File(downloads, "clip.mp4").length())
        // A display name that climbs out of the folder yields null, and no file appears at the
        // escaped path.
        assertNull(app.getFileFromUri("content://rules.media/..%2F..%2Fescape.mp4"))
        assertFalse(File(downloads, "../../escape.mp4").exists())
        // MediaProvider returns no row for gone.mp4, so the lookup yields null.
        assertNull(app.getFileFromUri("content://rules.media/gone.mp4"))
    }

    /** The back key finishes a screen through onBaseFinish. */
    @Test
    fun backKeyFinishesThroughOnBaseFinish() {
        // setup drives the activity through create, start and resume before the key is sent.
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        about.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(about.isFinishing)
    }

    /** What the items show: the masked Alipay account, withdrawal states, the promote button and label. */
    @Test
    fun itemsShowWhatTheRulesSay() {
        // Only aliPay varies; the other constructor arguments are fixed placeholders.
        fun me(aliPay: String) = MeModel(aliPay, "h.png", 0.0, "n", 0.0, 0.0, "p", 0.0, "YT1")
        val info = bind(MeInfoItem().apply { data = me("abcdefghij") }, R.layout.item_me_infor)
        // Ten characters keep the first three and last three around four stars: "abcdefghij"
        // becomes "abc****hij".
        assertEquals("abc****hij", text(info, R.id.meAliPay))
        assertEquals("编辑", text(info, R.id.meAliPayBt))
        // Six characters are shown unmasked.
        val short = bind(MeInfoItem().apply { data = me("abcdef") }, R.layout.item_me_infor)
        assertEquals("abcdef", text(short, R.id.meAliPay))
        // An empty account turns the button text from "编辑" to "绑定".
        val none = bind(MeInfoItem().apply { data = me("") }, R.layout.item_me_infor)
        assertEquals("绑定", text(none, R.id.meAliPayBt))

        // Statuses 0, 1 and 2 map to pending, approved and refused; 3 leaves the status text
        // empty.
        val states = (0..3).map { status ->
            val record = WithdrawalRecordRecord("a", Date(), "h", 1, 5.0, status, Date(), "u", "p")
            text(bind(WithdrawalRecordItem().apply { itemData = record }, R.layout.item_withdrawal_record), R.id.itemWithdrawalStatus)
        }
        assertEquals(listOf("审核中", "通过", "拒绝", ""), states)

        // isVerify is the only varying field; the last four arguments are the label text, its text
        // colour and its background colour.
        fun record(isVerify: Int) = Record("c", "", "id", "info", "l.png", "name", "t", "u", "", 0.3, 1, isVerify, 0, "1", "",
            "热门", "#FD492A", "#FFF1EE", "#FD492A")
        val promote = bind(HomeListItem().apply { record = record(0) }, R.layout.item_home)
        assertEquals("推广", text(promote, R.id.homeItemSpread))
        assertEquals("热门", text(promote, R.id.homeLabel))
        // 0xFFFD492A is "#FD492A" with full alpha, the form TextView reports for its current text
        // colour.
        assertEquals(0xFFFD492A.toInt(), promote.tv(R.id.homeLabel)!!.currentTextColor)
        // isVerify 1 turns the promote button into the "not yet online" text.
        assertEquals("待上线", text(bind(HomeListItem().apply { record = record(1) }, R.layout.item_home), R.id.homeItemSpread))
    }

    /** TabItem reports a change of type, not of tab: a second tab of the same type changes nothing. */
    @Test
    fun tabChangesByTypeNotByIndex() {
        val changes = mutableListOf<Int>()
        val item = TabItem().apply {
            // Tabs A and B share type 5; C has type 7.
            typeData = HomeTypeModel(200, listOf(HomeTypeData("A", 5), HomeTypeData("B", 5), HomeTypeData("C", 7)), "")
            itemTabChanged = { _, type -> changes += type }
        }
        val tabs = bind(item, R.layout.item_tab).v<DslTabLayout>(R.id.itemHomeTab)!!
        // Clicking B and then C reports 5 and then 7, and the item's current type ends at 7.
        tabs.getChildAt(1).performClick()
        tabs.getChildAt(2).performClick()
        assertEquals(listOf(5, 7), changes)
        assertEquals(7, item.mCurrentType)
    }

    private fun bind(item: DslAdapterItem, layout: Int): DslViewHolder {
        // The theme wrapper lets theme attributes in the item layouts resolve outside an activity.
        val context = ContextThemeWrapper(app, R.style.AppTheme)
        // A FrameLayout parent gives the inflated root its layout params without attaching it.
        val holder = DslViewHolder(LayoutInflater.from(context).inflate(layout, FrameLayout(context), false))
        // Position 0 and empty payloads, as for a full bind.
        item.onItemBind(holder, 0, item, emptyList())
        return holder
    }

    private fun text(holder: DslViewHolder, id: Int) = holder.tv(id)!!.text.toString()

    /**
     * Returns the throwable when it is a T; any other throwable propagates. If the block throws
     * nothing, the AssertionError raised inside the try reaches the catch too and is rethrown,
     * because it is not a T.
     */
    private inline fun <reified T : Throwable> assertThrowsOf(block: () -> Unit): T =
        try {
            block()
            throw AssertionError("no ${T::class.java.simpleName}")
        } catch (e: Throwable) {
            e as? T ?: throw e
        }

    /** A local HTTP server answering each path with (code, body); the handler also gets the token header. */
    private fun withServer(answer: (String, String?) -> Pair<Int, String>, block: (String) -> Unit) {
        // Port 0 lets the system choose a free port; a backlog of 0 leaves the queue length to the
        // system default.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val (code, body) = answer(exchange.requestURI.path, exchange.requestHeaders.getFirst("token"))
            val bytes = body.toByteArray()
            // The length is the byte count of the UTF-8 body, not its character count, because the
            // Chinese messages take several bytes per character.
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        try {
            // The base URL ends in a slash, so tests append paths as "${url}text".
            block("http://127.0.0.1:${server.address.port}/")
        } finally {
            // stop(0) closes at once, and the finally runs even when block throws.
            server.stop(0)
        }
    }

    /** A media provider whose rows have no file path, only a display name (the last path segment). */
    class MediaProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
            MatrixCursor(arrayOf(MediaStore.Images.Media.DATA, MediaStore.MediaColumns.DISPLAY_NAME)).apply {
                // Rows carry a null DATA column and the last path segment as display name;
                // "gone.mp4" gets an empty cursor.
                if (uri.lastPathSegment != "gone.mp4") addRow(arrayOf(null, uri.lastPathSegment))
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }
}
