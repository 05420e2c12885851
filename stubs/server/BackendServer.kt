package server

import com.google.gson.JsonArray
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.Date
import java.util.UUID

/*
 * Stand-in for the app's backend server (the API behind NetConfig.host), which can't be had. It listens on
 * 127.0.0.1 and answers every endpoint the app calls from its own state, seeded from seed.json beside this file,
 * and from the requests.
 *
 * Envelope: HTTP 200 with {"code":200,"msg":...,"data":...}; {"code":401,...} when a route needs a logged-in user
 * and the "token" header is missing or unknown; {"code":400,"msg":...} for a refused request. Open routes (no
 * token): appUser/sendMessage, the three logins, apk/tik-apk/getApk and files/.
 *
 * Stood-in outside services, each a fixed rule:
 * - SMS gateway: sendMessage makes a random 6-digit code, prints "[SMS] <phone> <code>" and keeps it until a login
 *   uses it ([codeFor] reads it).
 * - WeChat's code exchange: the openId of an auth code is "wx_" + code (seed user 13800138000 has "wx_bound", so
 *   the code "bound" logs that user in; any other code asks to bind a phone).
 * - DouYin's code exchange: the account of an auth code has openId "dy_" + code and the name "抖音用户" + code;
 *   each binding authorises it for 30 days (bindTime). Binding it again to the same user renews it; an account
 *   bound to another user is refused.
 */
class BackendServer(port: Int = 0, seedFile: File = File("stubs/server/seed.json")) {

    /** Everything the server knows, for the tests to read (and to change, e.g. to add withdrawals). */
    val state: State = State.load(seedFile)

    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val random = SecureRandom()

    val port: Int get() = server.address.port

    /** What NetConfig.host takes: the app appends paths like "appUser/getBanner". */
    val url: String get() = "http://127.0.0.1:$port/"

    fun start() {
        server.createContext("/") { handle(it) }
        server.start()
    }

    fun stop() = server.stop(0)

    /** The SMS code last sent to [phone] and not used yet. */
    fun codeFor(phone: String): String? = state.codes[phone]

    /** A new token of the existing user with [phone], as a login would give. */
    fun tokenFor(phone: String): String = newToken(userByPhone(phone) ?: error("no user $phone"))

    /** Adds a release of the app (its APK served under files/); e.g. isConstraint 1 for a forced update. */
    fun addRelease(channel: String, versions: String, isConstraint: Int, description: String? = null): Release {
        val apk = "yitui-$channel-$versions.apk"
        state.files[apk] = "APK stand-in $channel $versions".toByteArray()
        return Release(state.releases.size + 1, channel, versions, isConstraint, description, Date(), apk)
            .also { state.releases += it }
    }

    private val routes = listOf(
        // login
        Route("POST", "appUser/sendMessage", open = true) { c ->
            val phone = c.need("userPhone", "请输入手机号")
            val code = "%06d".format(random.nextInt(1_000_000))
            state.codes[phone] = code
            println("[SMS] $phone $code")
            if (userByPhone(phone) != null) 1 else 0
        },
        Route("POST", "appUser/phone/login", open = true) { c -> phoneLogin(c, null) },
        Route("POST", "appUser/wx/login", open = true) { c -> phoneLogin(c, c.param("openId")) },
        Route("POST", "appUser/wxLogin", open = true) { c ->
            val openId = "wx_" + c.need("authCode", "微信授权失败")
            state.users.find { it.openId == openId }?.let { loginData(it, 0) }
                ?: mapOf("isFirst" to 0, "token" to null, "isBinding" to 1, "openId" to openId)
        },

        // update
        Route("GET", "apk/tik-apk/getApk/{channel}/{version}", open = true) { c ->
            state.releases.filter { it.channelValue == c["channel"] }
                .maxWithOrNull { a, b -> compareVersions(a.versions, b.versions) }
                ?.takeIf { compareVersions(it.versions, c["version"]) > 0 }
                ?.let {
                    mapOf(
                        "apkUrl" to link(it.apkFile), "channelValue" to it.channelValue, "id" to it.id,
                        "isConstraint" to it.isConstraint, "updateDescription" to it.updateDescription,
                        "updateTime" to it.updateTime, "versions" to it.versions
                    )
                }
        },

        // home
        Route("GET", "appUser/getBanner", open = false) {
            state.banners.map { mapOf("banner" to link(it.banner), "id" to it.id, "jumpUrl" to it.jumpUrl?.let(::link)) }
        },
        Route("GET", "applet/getType", open = false) { state.types },
        Route("GET", "applet/list/{page}/{size}/{type}", open = false) { c ->
            page(c, state.applets.filter { it.type == c.int("type") }) { record(it) }
        },
        Route("POST", "applet/tikOrder/addOrder", open = false) { c ->
            val applet = state.applets.find { it.id == c.intParam("id") } ?: refuse("小程序不存在")
            val order = Order(state.orders.size + 1, c.me.id, applet.id, Date()).also { state.orders += it }
            applet.pushNum++
            applet.updateTime = order.createTime
            record(applet) + mapOf("id" to order.id, "createTime" to order.createTime, "isVerify" to applet.isVerify.toString())
        },

        // DouYin accounts
        Route("GET", "trill/list/{page}/{size}", open = false) { c ->
            page(c, state.douYin.filter { it.appUserId == c.me.id }) { it }
        },
        Route("POST", "trill/bindDouYin", open = false) { c ->
            val code = c.need("code", "抖音授权失败")
            val bound = state.douYin.find { it.openId == "dy_$code" }
            when {
                bound == null -> DouYinAccount(
                    (state.douYin.maxOfOrNull { it.id } ?: 0) + 1, c.me.id, "dy_$code", "抖音用户$code", link("pic.png"),
                    bindTime = 30
                ).also { state.douYin += it }
                bound.appUserId == c.me.id -> bound.apply { bindTime = 30 }
                else -> refuse("该抖音号已被其他用户绑定")
            }
        },
        Route("POST", "trill/delete", open = false) { c ->
            val account = state.douYin.find { it.id == c.intParam("id") && it.appUserId == c.me.id }
                ?: refuse("抖音号不存在")
            state.douYin.remove(account)
            null
        },

        // me and wallet
        Route("GET", "appUser/getUserMessage", open = false) { c ->
            val me = c.me
            val rows = state.earnings.filter { it.userId == me.id }
            mapOf(
                "aliPay" to me.aliPay, "headImgUrl" to link(me.headImgUrl), "money" to me.money,
                "nickname" to me.nickname, "todayRevenue" to rows.revenue(0), "totalRevenue" to rows.revenue(),
                "userPhone" to me.userPhone, "yesterdayRevenue" to rows.revenue(-1), "invitationCode" to me.invitationCode
            )
        },
        Route("POST", "appUser/updateAliPay", open = false) { c ->
            c.me.aliPay = c.need("aliPay", "请输入支付宝账号")
            null
        },
        Route("GET", "appUser/getUserWallet", open = false) { c ->
            val me = c.me
            val rows = state.earnings.filter { it.userId == me.id }
            fun ofType(type: Int) = rows.filter { r -> state.applets.any { it.id == r.appletId && it.incomeType == type } }
            mapOf(
                "aliPay" to me.aliPay, "cpm" to ofType(1).revenue(), "cps" to ofType(0).revenue(),
                "headImgUrl" to link(me.headImgUrl), "money" to me.money, "nickname" to me.nickname,
                "todayRevenue" to rows.revenue(0), "totalRevenue" to rows.revenue(), "userPhone" to me.userPhone,
                "yesterdayRevenue" to rows.revenue(-1)
            )
        },
        Route("POST", "appUser/tikPay/withdraw", open = false) { c ->
            val me = c.me
            if (me.aliPay.isBlank()) refuse("请先绑定支付宝账号")
            if (me.money < 1) refuse("余额不足1元，无法提现")
            state.withdrawals += Withdrawal(state.withdrawals.size + 1, me.id, me.aliPay, me.money, 0, Date(), Date())
            me.money = 0.0
            null
        },
        Route("GET", "appUser/tikPay/getWithdrawList/{page}/{size}", open = false) { c ->
            val me = c.me
            val mine = state.withdrawals.filter { it.userId == me.id }.sortedByDescending { it.createDate }
            page(c, mine, "sum" to round2(mine.sumOf { it.payMoney })) {
                mapOf(
                    "alipayNum" to it.alipayNum, "createDate" to it.createDate, "headImgUrl" to link(me.headImgUrl),
                    "id" to it.id, "payMoney" to it.payMoney, "status" to it.status, "updateDate" to it.updateDate,
                    "userName" to me.nickname, "userPhone" to me.userPhone
                )
            }
        },
        Route("GET", "appuser/tik-distribution/list/{page}/{size}/{type}", open = false) { c ->
            val type = c.int("type")
            val invited = state.users.filter { it.superiorId == c.me.id }
            val team = if (type == 0) invited else state.users.filter { u -> invited.any { it.id == u.superiorId } }
            page(c, team, "sum" to round2(team.sumOf { it.money })) {
                mapOf(
                    "createTime" to it.createTime, "headUrl" to link(it.headImgUrl), "id" to it.id, "money" to it.money,
                    "superiorId" to it.superiorId, "type" to type, "updateTime" to it.createTime, "userName" to it.nickname
                )
            }
        },

        // earnings
        Route("GET", "applet/tikOrderData/getEarnings/{page}/{size}/{type}", open = false) { c ->
            val earning = state.applets.filter { a ->
                a.incomeType == c.int("type") && state.earnings.any { it.userId == c.me.id && it.appletId == a.id }
            }
            page(c, earning) { a -> figures(c.me, a, 0).let { it + ("todayPayment" to it["todayPayment"].toString()) } }
        },
        Route("GET", "applet/tikOrderData/getOneEarnings/{appletName}/{time}", open = false) { c -> oneEarnings(c) },
        Route("GET", "applet/tikOrderData/getOneEarnings/{appletName}/{type}/{time}", open = false) { c -> oneEarnings(c) },

        // feedback
        Route("POST", "upload/image", open = false) { c ->
            if (c.files.isEmpty()) refuse("请选择图片")
            c.files.map { part ->
                val safe = part.fileName.substringAfterLast('/').replace(Regex("[^A-Za-z0-9._-]"), "_").ifEmpty { "file" }
                val name = "upload${state.uploads.size + 1}_$safe"
                state.files[name] = part.bytes
                state.uploads += name
                link(name)
            }
        },
        Route("POST", "appuser/tik-feedback/saveFeedback", open = false) { c ->
            val pictures = (c.json?.get("pictures") as? JsonArray)?.map { it.asString }.orEmpty()
            state.feedback += Feedback(c.me.id, c.param("linkman").orEmpty(), c.need("suggest", "请描述您的问题或建议"), pictures)
            null
        }
    )

    private fun handle(exchange: HttpExchange) {
        try {
            val segments = pathSegments(exchange)
            if (exchange.requestMethod == "GET" && segments.size == 2 && segments[0] == "files") {
                val bytes = state.files[segments[1]]
                return if (bytes == null) send(exchange, 404, "not found".toByteArray(), "text/plain")
                else send(exchange, 200, bytes, contentType(segments[1]))
            }
            val (route, vars) = routes.firstNotNullOfOrNull { r -> r.match(exchange.requestMethod, segments)?.let { r to it } }
                ?: return reply(exchange, 404, mapOf("code" to 404, "msg" to "接口不存在", "data" to null))
            val user = exchange.requestHeaders.getFirst("token")?.let { state.tokens[it] }?.let { id -> state.users.find { it.id == id } }
            if (user == null && !route.open) return reply(exchange, 200, mapOf("code" to 401, "msg" to "登录失效", "data" to null))
            val (params, json, files) = readBody(exchange)
            val answer = try {
                mapOf("code" to 200, "msg" to "成功", "data" to route.handle(Call(user, vars, params, json, files)))
            } catch (e: Refused) {
                mapOf("code" to 400, "msg" to e.message, "data" to null)
            }
            reply(exchange, 200, answer)
        } catch (e: Exception) {
            e.printStackTrace()
            reply(exchange, 500, mapOf("code" to 500, "msg" to e.toString(), "data" to null))
        }
    }

    private fun reply(exchange: HttpExchange, status: Int, body: Map<String, Any?>) =
        send(exchange, status, gson.toJson(body).toByteArray(), "application/json;charset=utf-8")

    private fun send(exchange: HttpExchange, status: Int, bytes: ByteArray, type: String) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun contentType(name: String) = when (name.substringAfterLast('.').lowercase()) {
        "apk" -> "application/vnd.android.package-archive"
        "png" -> "image/png"
        "jpg", "jpeg" -> "image/jpeg"
        "html" -> "text/html;charset=utf-8"
        else -> "application/octet-stream"
    }

    private fun userByPhone(phone: String) = state.users.find { it.userPhone == phone }

    /** A file name of files/ as this server's URL; full URLs stay as they are. */
    private fun link(name: String) = if (name.startsWith("http")) name else "${url}files/$name"

    private fun newToken(user: User) = UUID.randomUUID().toString().also { state.tokens[it] = user.id }

    private fun loginData(user: User, isFirst: Int) =
        mapOf("isFirst" to isFirst, "token" to newToken(user), "isBinding" to 0, "openId" to user.openId)

    /** Phone login (and, with [openId], WeChat's bind-phone login): a new phone needs an existing invitation code. */
    private fun phoneLogin(c: Call, openId: String?): Any {
        val phone = c.need("userPhone", "请输入手机号")
        if (state.codes[phone] == null || state.codes[phone] != c.param("code")) refuse("验证码错误")
        var user = userByPhone(phone)
        val isFirst = if (user == null) 1 else 0
        if (user == null) {
            val inviter = state.users.find { it.invitationCode == c.param("invitationCode") } ?: refuse("邀请码错误")
            val id = (state.users.maxOfOrNull { it.id } ?: 0) + 1
            user = User(id, phone, "用户" + phone.takeLast(4), "pic.png", "YT%04d".format(id), inviter.id, createTime = Date())
            state.users += user
        }
        state.codes.remove(phone)
        if (!openId.isNullOrBlank()) user.openId = openId
        return loginData(user, isFirst)
    }

    /** A mini-program's earnings of the user on the day of {time} (milliseconds, or "null" for today). */
    private fun oneEarnings(c: Call): Map<String, Any?> {
        val applet = state.applets.find { it.appletName == c["appletName"] } ?: refuse("小程序不存在")
        val day = if (c["time"] == "null") 0 else {
            val millis = c["time"].toLongOrNull() ?: refuse("时间参数错误")
            val date = Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate()
            ChronoUnit.DAYS.between(LocalDate.now(), date).toInt()
        }
        return figures(c.me, applet, day) + mapOf(
            "type" to applet.incomeType, "direct" to applet.direct, "indirect" to applet.indirect,
            "caseVo" to applet.caseVo?.let { it.copy(headUrl = link(it.headUrl)) }
        )
    }

    /** The figures of IncomeSummaryRecord and SeeIncomeData: [day] and the day before, and the totals. */
    private fun figures(user: User, applet: Applet, day: Int): Map<String, Any?> {
        val rows = state.earnings.filter { it.userId == user.id && it.appletId == applet.id }
        val ofDay = rows.filter { it.day == day }
        val pv = ofDay.sumOf { it.pv }
        val ecpm = if (pv == 0) 0.0 else round2(ofDay.sumOf { it.revenue } * 1000 / pv)
        return mapOf(
            "appletExplain" to applet.appletExplain, "appletInfo" to applet.appletInfo,
            "appletLogo" to link(applet.appletLogo), "appletName" to applet.appletName,
            "bindDivide" to applet.divideInto, "divideInto" to applet.divideInto, "ecpm" to ecpm,
            "orderId" to state.orders.lastOrNull { it.userId == user.id && it.appletId == applet.id }?.id?.toString().orEmpty(),
            "orderSum" to rows.sumOf { it.orders }, "predictECpm" to ecpm.toString(), "pushNum" to applet.pushNum,
            "pv" to pv, "todayPayment" to ofDay.sumOf { it.payments }, "todayPredict" to rows.revenue(day),
            "todayRevenue" to rows.revenue(day), "todayVisit" to ofDay.sumOf { it.visits },
            "totalRevenue" to rows.revenue(), "yesterdayRevenue" to rows.revenue(day - 1)
        )
    }

    /** Record (and, with a few fields changed, AddOrderData) of a mini-program. */
    private fun record(a: Applet) = mapOf(
        "appletCode" to a.appletCode, "appletExplain" to a.appletExplain, "appletId" to a.appletId,
        "appletInfo" to a.appletInfo, "appletLogo" to link(a.appletLogo), "appletName" to a.appletName,
        "appletTitle" to a.appletTitle, "appletUrl" to a.appletUrl, "createTime" to a.createTime,
        "divideInto" to a.divideInto, "id" to a.id, "isVerify" to a.isVerify, "pushNum" to a.pushNum,
        "status" to a.status, "updateTime" to (a.updateTime ?: a.createTime), "typeName" to a.typeName,
        "border" to a.border, "background" to a.background, "colour" to a.colour
    )

    /** One page of [all] as {current, records, total} (+ [extra]), from the {page} and {size} segments. */
    private fun <T> page(c: Call, all: List<T>, vararg extra: Pair<String, Any?>, row: (T) -> Any?): Map<String, Any?> {
        val page = c.int("page").coerceAtLeast(1)
        val size = c.int("size").coerceAtLeast(1)
        return mapOf("current" to page, "records" to all.drop((page - 1) * size).take(size).map(row), "total" to all.size) + extra
    }
}

private fun round2(x: Double) = Math.round(x * 100) / 100.0

/** The revenue of these rows, of one day (relative to today) or of all. */
private fun List<Earning>.revenue(day: Int? = null) = round2(filter { day == null || it.day == day }.sumOf { it.revenue })

/** Compares dotted versions by their numbers: "1.10.0" > "1.9". */
private fun compareVersions(a: String, b: String): Int {
    val x = a.split('.').map { it.toIntOrNull() ?: 0 }
    val y = b.split('.').map { it.toIntOrNull() ?: 0 }
    for (i in 0 until maxOf(x.size, y.size)) {
        val d = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
        if (d != 0) return d
    }
    return 0
}

/** Starts the stand-in on the port of args[0] (0 or none: a free one), prints its URL and keeps running. */
fun main(args: Array<String>) {
    val server = BackendServer(args.firstOrNull()?.toInt() ?: 0)
    server.start()
    println("BackendServer listening on ${server.url} (port ${server.port})")
    Thread.currentThread().join()
}
