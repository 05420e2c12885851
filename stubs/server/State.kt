package server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.io.File
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/*
 * The backend stand-in's state: what seed.json holds plus what the requests add. Every field has a default, so
 * Gson fills these classes from seed.json through their no-arg constructors and a missing key keeps its default.
 * Picture and file fields hold names under the server's files/ path (or full URLs); the server turns them into URLs.
 */

/** A tab of the home page (HomeTypeData). */
data class AppletType(val name: String = "", val type: Int = 0)

/** A mini-program: `type` is its home tab, `incomeType` 0 CPS (order share) or 1 CPM (advert share). */
data class Applet(
    val id: Int = 0,
    val type: Int = 0,
    val typeName: String? = null,
    val incomeType: Int = 0,
    val appletName: String = "",
    val appletId: String = "",
    val appletCode: String = "",
    val appletTitle: String = "",
    val appletInfo: String = "",
    val appletExplain: String = "",
    val appletUrl: String = "",
    val appletLogo: String = "",
    val divideInto: Double = 0.0,
    val direct: String = "",
    val indirect: String = "",
    val isVerify: Int = 0,
    var pushNum: Int = 0,
    val status: String = "1",
    val border: String? = null,
    val background: String? = null,
    val colour: String? = null,
    val createTime: Date = Date(0),
    var updateTime: Date? = null,
    val caseVo: CaseVo? = null
)

/** A user case shown under a mini-program's earnings (CaseVoData). */
data class CaseVo(
    val caseEcpm: Double = 0.0,
    val casePay: Int = 0,
    val casePv: Int = 0,
    val caseToday: Double = 0.0,
    val caseVisit: Int = 0,
    val headUrl: String = "",
    val userName: String = ""
)

data class Banner(val id: Int = 0, val banner: String = "", val jumpUrl: String? = null)

/** A user; `superiorId` is the user whose invitation code they registered with (0: none). */
data class User(
    val id: Int = 0,
    val userPhone: String = "",
    val nickname: String = "",
    val headImgUrl: String = "",
    val invitationCode: String = "",
    val superiorId: Int = 0,
    var money: Double = 0.0,
    var aliPay: String = "",
    var openId: String? = null,
    val createTime: Date = Date(0)
)

/** A DouYin account bound to a user, shaped as DouYinRecord (bindTime: days the authorisation still lasts). */
data class DouYinAccount(
    val id: Int = 0,
    val appUserId: Int = 0,
    val openId: String = "",
    var bindName: String = "",
    var bindHeadUrl: String = "",
    var bindFans: Int = 0,
    val bindRegion: String = "",
    val bindSex: Int = 0,
    var bindTime: Int = 0,
    val divideInto: Double = 0.0,
    val isDelete: Int = 0,
    val isOut: Int = 0
)

/** One user's earnings of one mini-program on one day; `day` is relative to today (0 today, -1 yesterday). */
data class Earning(
    val userId: Int = 0,
    val appletId: Int = 0,
    val day: Int = 0,
    val revenue: Double = 0.0,
    val visits: Int = 0,
    val pv: Int = 0,
    val payments: Int = 0,
    val orders: Int = 0
)

/** A release of the app for a channel; `apkFile` is served under files/. */
data class Release(
    val id: Int = 0,
    val channelValue: String = "",
    val versions: String = "",
    val isConstraint: Int = 0,
    val updateDescription: String? = null,
    val updateTime: Date = Date(0),
    val apkFile: String = ""
)

data class Order(val id: Int = 0, val userId: Int = 0, val appletId: Int = 0, val createTime: Date = Date())

/** status: 0 under review, 1 paid, 2 refused. */
data class Withdrawal(
    val id: Int = 0,
    val userId: Int = 0,
    val alipayNum: String = "",
    val payMoney: Double = 0.0,
    val status: Int = 0,
    val createDate: Date = Date(),
    val updateDate: Date = Date()
)

data class Feedback(
    val userId: Int = 0,
    val linkman: String = "",
    val suggest: String = "",
    val pictures: List<String> = emptyList(),
    val createTime: Date = Date()
)

class State(
    val types: MutableList<AppletType> = mutableListOf(),
    val applets: MutableList<Applet> = mutableListOf(),
    val banners: MutableList<Banner> = mutableListOf(),
    val users: MutableList<User> = mutableListOf(),
    val douYin: MutableList<DouYinAccount> = mutableListOf(),
    val earnings: MutableList<Earning> = mutableListOf(),
    val releases: MutableList<Release> = mutableListOf(),
    val orders: MutableList<Order> = mutableListOf(),
    val withdrawals: MutableList<Withdrawal> = mutableListOf(),
    val feedback: MutableList<Feedback> = mutableListOf(),
    /** Names of the uploaded files (their bytes are in [files]). */
    val uploads: MutableList<String> = mutableListOf(),
    /** Everything GET files/{name} serves. In seed.json a value is text, or "base64:" and the bytes. */
    val files: MutableMap<String, ByteArray> = mutableMapOf(),
    /** Pending SMS codes by phone, removed when used. */
    val codes: MutableMap<String, String> = mutableMapOf(),
    /** Logged-in tokens and their user ids. */
    val tokens: MutableMap<String, Int> = mutableMapOf()
) {
    companion object {
        fun load(seed: File): State = gson.fromJson(seed.readText(), State::class.java)
    }
}

/** Dates as ISO-8601 in UTC, which the app's Gson (default Date adapter) reads. */
private object IsoDate : TypeAdapter<Date>() {
    private fun format() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
    override fun write(out: JsonWriter, value: Date?) {
        if (value == null) out.nullValue() else out.value(format().format(value))
    }
    override fun read(reader: JsonReader): Date = format().parse(reader.nextString())
}

private object FileBytes : TypeAdapter<ByteArray>() {
    override fun write(out: JsonWriter, value: ByteArray) {
        out.value("base64:" + Base64.getEncoder().encodeToString(value))
    }
    override fun read(reader: JsonReader): ByteArray = reader.nextString().let {
        if (it.startsWith("base64:")) Base64.getDecoder().decode(it.removePrefix("base64:")) else it.toByteArray()
    }
}

/** The one Gson of the server: seed reading and every answer (nulls kept, so "data":null is sent). */
internal val gson: Gson = GsonBuilder()
    .registerTypeAdapter(Date::class.java, IsoDate)
    .registerTypeAdapter(ByteArray::class.java, FileBytes)
    .serializeNulls()
    .disableHtmlEscaping()
    .create()
