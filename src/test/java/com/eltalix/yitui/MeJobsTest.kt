/*
 * Tests the Me tab and the screens it opens: wallet, withdrawal records and team. They run against
 * the seeded user, whose fields and withdrawal list are changed directly in server state. The
 * helpers find views by shown text and climb to a clickable parent. They also let a row button's
 * 300 ms click throttle pass, and read the latest dialog or the next started intent. started
 * consumes one intent per call, so each click is read right after it is made. Tall-screen tests
 * use h2000dp so whole pages lay out, because texts only collects shown views.
 */
package com.eltalix.yitui

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.eltalix.yitui.ui.MainActivity
import com.eltalix.yitui.ui.home.MeDouYinActivity
import com.eltalix.yitui.ui.me.MeTeamActivity
import com.eltalix.yitui.ui.me.MyWalletActivity
import com.eltalix.yitui.ui.me.WithdrawalRecordActivity
import com.eltalix.yitui.ui.me.income.IncomeSummaryActivity
import com.eltalix.yitui.ui.setting.AboutActivity
import com.eltalix.yitui.ui.setting.FeedbackActivity
import com.eltalix.yitui.util.putSpValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import server.Withdrawal
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

class MeJobsTest : JobTestSupport() {

    /**
     * A getter, so each read finds the user in the current server's state; writes to it change
     * that server's data directly.
     */
    private val seedUser get() = server.state.users.first { it.userPhone == SEED_PHONE }

    /** Clicks the view showing [text], or the nearest parent that takes clicks (a list row). */
    private fun click(root: View, text: String) {
        // Fails with every shown text listed, so a missing label is easy to find.
        var view = viewWithText(root, text) ?: error("no \"$text\" in ${texts(root)}")
        // Climbs until a view has a click listener; the cast fails if the root is passed without
        // finding one.
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
    }

    /** Lets the 300 ms click throttle of a list row's button pass. */
    private fun passThrottle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    /**
     * The last AlertDialog created, whether or not it still shows.
     */
    private fun latestDialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()

    private fun AlertDialog.message() = shadowOf(this).message.toString()

    private fun AlertDialog.click(button: Int) = getButton(button).performClick()

    /**
     * Each call consumes the next started intent.
     */
    private fun started(activity: Activity): Intent = shadowOf(activity).nextStartedActivity

    /** Job 12: the Me tab's figures, the Alipay binding (an empty account refused), withdraw and the rows. */
    @Test
    @Config(qualifiers = "h2000dp")
    fun meShowsEarningsBindsAliPayAndOpensTheOtherScreens() {
        // With no releases MainActivity has no update to offer over the Me page.
        server.state.releases.clear()
        loginSeedUser()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.mainMe).performClick()
        val root = main.window.decorView
        waitFor("the Me page") { "推广达人" in texts(root) }
        // The phone, the unbound Alipay label and the seeded figures must all show.
        assertTrue(texts(root).containsAll(listOf(SEED_PHONE, "绑定", "12.5", "88.8", "29.6", "23.68")))

        // With no Alipay account, withdraw shows a notice instead of opening the wallet.
        click(root, "提现")
        val withdrawDialog = latestDialog()
        assertEquals("请先绑定支付宝账号", withdrawDialog.message())
        withdrawDialog.click(DialogInterface.BUTTON_NEGATIVE)
        waitFor("the dialog to close") { !withdrawDialog.isShowing }

        click(root, "绑定")
        val bind = latestDialog()
        // An empty account is refused with a toast and the dialog stays open.
        bind.click(DialogInterface.BUTTON_POSITIVE)
        assertEquals("请输入支付宝账号", ShadowToast.getTextOfLatestToast())
        assertTrue(bind.isShowing)
        (shadowOf(bind).view as EditText).setText("abcdefghij")
        bind.click(DialogInterface.BUTTON_POSITIVE)
        assertFalse(bind.isShowing)
        // "abcdefghij" must show as abc****hij, keeping three characters at each end; the button
        // then reads 编辑.
        waitFor("the masked account") { "abc****hij" in texts(root) && "编辑" in texts(root) }
        assertEquals("abcdefghij", seedUser.aliPay)

        // Lets the throttle pass after the earlier 提现 click, so this click is not dropped.
        passThrottle()
        click(root, "提现")
        assertEquals(MyWalletActivity::class.java.name, started(main).component?.className)

        click(root, "我的团队")
        started(main).let {
            assertEquals(MeTeamActivity::class.java.name, it.component?.className)
            // The team screen receives the seeded invitation code as TEAM_CODE.
            assertEquals(SEED_INVITE, it.getStringExtra(MeTeamActivity.TEAM_CODE))
        }
        mapOf(
            "收益汇总" to IncomeSummaryActivity::class.java, "我的抖音号" to MeDouYinActivity::class.java,
            "关于我们" to AboutActivity::class.java, "意见反馈" to FeedbackActivity::class.java
        ).forEach { (row, screen) ->
            click(root, row)
            // The row label is the assertion message, naming the row that opened the wrong screen.
            assertEquals(row, screen.name, started(main).component?.className)
        }
    }

    /** Job 13: the wallet's balances, withdrawing all after a confirm, the notice under 1 yuan, the records row. */
    @Test
    fun walletWithdrawsAllFromOneYuanAfterConfirm() {
        // Set on the server so the wallet sees the account as bound.
        seedUser.aliPay = "abcdefghij"
        loginSeedUser()
        val wallet = Robolectric.buildActivity(MyWalletActivity::class.java).setup().get()
        waitFor("the balances") { "12.5" in texts(wallet) }
        assertTrue(texts(wallet).containsAll(listOf("88.8", "48.3", "40.5")))

        click(wallet.window.decorView, "申请提现")
        latestDialog().let {
            assertEquals("确认全部提现余额吗？", it.message())
            // Confirming withdraws the whole 12.5 balance.
            it.click(DialogInterface.BUTTON_POSITIVE)
        }
        waitFor("the review notice") { latestDialog().message().startsWith("提现审核中") }
        // One withdrawal of 12.5 with status 0, and the user's money drops to 0.
        assertEquals(listOf(12.5 to 0), server.state.withdrawals.map { it.payMoney to it.status })
        assertEquals(0.0, seedUser.money, 0.0)
        assertTrue("0.0" in texts(wallet))

        // The shown balance (0) decides, even when the server has money again.
        seedUser.money = 5.0
        passThrottle()
        click(wallet.window.decorView, "申请提现")
        // The shown 0.0 is under 1, so no request is made: still one withdrawal, and the server's
        // 5.0 is untouched.
        assertEquals("最小提现金额不少于1元噢~", latestDialog().message())
        assertEquals(1, server.state.withdrawals.size)
        assertEquals(5.0, seedUser.money, 0.0)

        click(wallet.window.decorView, "提现记录")
        assertEquals(WithdrawalRecordActivity::class.java.name, started(wallet).component?.className)
    }

    /** Job 14: the withdrawal records' total, rows with amount, time and status, and the second page. */
    @Test
    @Config(qualifiers = "h2000dp")
    fun withdrawalRecordsShowTotalRowsAndTheNextPage() {
        val day = 86_400_000L
        // Twelve withdrawals one day apart: it=11 gives id 12, amount 12.0 and status 11 % 3 = 2,
        // so statuses cycle through 0, 1 and 2.
        repeat(12) {
            server.state.withdrawals += Withdrawal(
                it + 1, seedUser.id, "abcdefghij", it + 1.0, it % 3, Date(1_717_000_000_000L + it * day)
            )
        }
        loginSeedUser()
        val records = Robolectric.buildActivity(WithdrawalRecordActivity::class.java).setup().get()
        // 12.0 is the newest, so rows run newest first.
        waitFor("the first page") { "12.0" in texts(records) }
        val shown = texts(records)
        val newest = server.state.withdrawals.last()
        val time = SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault()).format(newest.createDate)
        // 78.0 is the total of 1.0 through 12.0, that is 12 × 13 / 2; the time uses the newest
        // record's date.
        assertTrue(shown.containsAll(listOf("78.0", time, "审核中", "通过", "拒绝")))
        // The oldest, 1.0, lies beyond the first page of ten.
        assertFalse("1.0" in shown)

        // No scroll is made here; the second page is expected to load on its own.
        waitFor("the second page") { "1.0" in texts(records) }
        assertTrue("12.0" in texts(records))

        // Ten records fill the first page: the empty second page keeps them shown.
        server.state.withdrawals.removeAll { it.id > 10 }
        records.onRefresh()
        // First the refreshed page without 12.0 while the loading footer still shows, then the
        // footer must go.
        waitFor("the ten records") { "12.0" !in texts(records) && "加载中..." in texts(records) }
        waitFor("the empty second page") { "加载中..." !in texts(records) }
        assertTrue(texts(records).containsAll(listOf("10.0", "1.0")))
    }

    /** Job 14: no withdrawals show the empty state. */
    @Test
    fun withdrawalRecordsWithoutWithdrawalsShowTheEmptyState() {
        loginSeedUser()
        val records = Robolectric.buildActivity(WithdrawalRecordActivity::class.java).setup().get()
        waitFor("the empty state") { "暂无数据" in texts(records) }
    }

    /** Job 15: the invitation code and its copy, the direct members with paging, the indirect tab. */
    @Test
    @Config(qualifiers = "h2000dp")
    fun teamShowsCodeMembersPagesAndTypes() {
        loginSeedUser()
        val intent = Intent(app, MeTeamActivity::class.java).putExtra(MeTeamActivity.TEAM_CODE, SEED_INVITE)
        val team = Robolectric.buildActivity(MeTeamActivity::class.java, intent).setup().get()
        waitFor("the direct members") { "张伟" in texts(team) }
        assertTrue("我的邀请码：$SEED_INVITE" in texts(team))
        // 孙丽 only comes on the second page.
        assertFalse("孙丽" in texts(team))

        click(team.window.decorView, "复制")
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copied text is the invitation code itself.
        assertEquals(SEED_INVITE, clipboard.primaryClip?.getItemAt(0)?.text.toString())

        waitFor("the second page") { "孙丽" in texts(team) }

        click(team.window.decorView, "间接邀请")
        // The indirect tab replaces the direct members with others.
        waitFor("the indirect members") { "马超" in texts(team) && "朱琳" in texts(team) }
        assertFalse("张伟" in texts(team))
    }

    /** Job 15: a user who invited nobody sees the empty state. */
    @Test
    fun teamWithoutMembersShowsTheEmptyState() {
        // This number's user invited nobody, so its list is empty.
        app.putSpValue("token", server.tokenFor("13900000014"))
        val team = Robolectric.buildActivity(MeTeamActivity::class.java).setup().get()
        waitFor("the empty state") { "暂无数据" in texts(team) }
    }
}
