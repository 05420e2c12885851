/*
 * Checks the income summary and the per-applet detail screens against the server's seeded
 * earnings. The summary test switches between the CPM and CPS tabs and checks that each list holds
 * only its own applets. It also checks that a row starts SeeIncomeActivity with that applet's
 * name, and that recreation restores a single CPM fragment. The detail tests start
 * SeeIncomeActivity directly through openDetail with the name extra. They then check its figures,
 * the reload for a picked day, and the copy button's clipboard and dialog results.
 */
package com.eltalix.yitui

import android.app.Activity
import android.app.DatePickerDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.eltalix.yitui.ui.me.income.IncomeSummaryActivity
import com.eltalix.yitui.ui.me.income.SeeIncomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Calendar

class IncomeJobsTest : JobTestSupport() {

    /** Job 16: the CPM tab first, then the CPS tab, each lists its mini-programs' earnings; a row opens the detail. */
    @Test
    fun summaryTabsListEarningsAndRowsOpenTheDetail() {
        loginSeedUser()
        // The controller is kept so recreate can run on this same activity at the end.
        val controller = Robolectric.buildActivity(IncomeSummaryActivity::class.java).setup()
        val summary = controller.get()
        waitFor("the CPM list") { "Quiz100" in texts(summary) }
        // Read once after the wait; containsAll only checks that each figure shows somewhere, not
        // where.
        val cpm = texts(summary)
        assertTrue(cpm.containsAll(listOf("天天消消乐", "25.2", "8.4", "6.72", "400", "Quiz100", "15.3")))
        // A CPS applet must not appear in the CPM list.
        assertFalse("成语大闯关" in cpm)
        assertRowOpensDetail(summary, "天天消消乐")

        // Tabs are found by their shown label.
        viewWithText(summary.window.decorView, "CPS")!!.performClick()
        waitFor("the CPS list") { "记账小助手" in texts(summary) }
        val cps = texts(summary)
        assertTrue(cps.containsAll(listOf("成语大闯关", "37.8", "12.6", "10.08", "320", "10.5")))
        assertFalse("天天消消乐" in cps)
        assertRowOpensDetail(summary, "成语大闯关")

        // Recreated (e.g. rotated), it shows the restored CPM list alone.
        val recreated = controller.recreate().get()
        waitFor("the CPM list again") { "Quiz100" in texts(recreated) }
        assertFalse("记账小助手" in texts(recreated))
        // Exactly one fragment tagged CPM means the restored fragment was reused rather than a
        // second one added.
        assertEquals(1, recreated.supportFragmentManager.fragments.count { it.tag == IncomeSummaryActivity.CPM })
    }

    /** Job 17: a CPS mini-program's intro, figures and user case; the intro's button copies the case text. */
    @Test
    @Config(qualifiers = "h2000dp")
    fun cpsDetailShowsItsFiguresAndCopiesTheCase() {
        // The h2000dp screen is tall enough for every detail section to be laid out and shown,
        // which texts needs because it skips hidden views.
        val detail = openDetail("成语大闯关")
        waitFor("the user case") { "推广高手阿杰" in texts(detail) }
        assertTrue(
            texts(detail).containsAll(
                listOf("25人正在推广", "每天一关，越玩越聪明", "订单分成比例：30%", "37.8", "12.6", "53", "今日访问320人，支付成交15单")
            )
        )
        // This CPS applet has case text, so the button copies it and reports success in a dialog
        // titled 复制成功.
        detail.findViewById<View>(R.id.seeIncomeSpreadBt).performClick()
        assertEquals("看视频学成语，点击左下角小程序一起闯关！", clipboard(detail).primaryClip!!.getItemAt(0).text)
        assertEquals("复制成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
    }

    /** Job 17: a CPM mini-program's figures, reloaded for a day picked in the date picker; it has no case text. */
    @Test
    @Config(qualifiers = "h2000dp")
    fun cpmDetailReloadsForThePickedDayAndHasNoCase() {
        val detail = openDetail("天天消消乐")
        // With no day picked, the figures are today's.
        waitFor("today's CPM figures") { "今日访问400人，广告完播1200次，预估eCPM：7.0" in texts(detail) }
        assertTrue(texts(detail).containsAll(listOf("广告分成比例：50%", "8.4", "6.72")))

        // The same text view opens the picker and later shows the chosen day.
        val date = detail.findViewById<TextView>(R.id.cpmIncomeOrderHint)
        date.performClick()
        // Two days back: from the 10th the picker is set to the 8th, and Calendar adjusts month
        // and year when needed.
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -2) }
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
            // Confirming the picker must replace today's figures with those for that day.
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        waitFor("the picked day's figures") { "今日访问480人，广告完播1440次，预估eCPM：7.0" in texts(detail) }
        assertTrue("10.08" in texts(detail))
        // The label shows the picked day as yyyy-MM-dd.
        assertEquals(SimpleDateFormat("yyyy-MM-dd").format(day.time), date.text.toString())

        detail.findViewById<View>(R.id.seeIncomeSpreadBt).performClick()
        // Without a case the button shows a notice and leaves the clipboard empty.
        assertEquals("此项目无案例说明", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        assertFalse(clipboard(detail).hasPrimaryClip())
    }

    /**
     * Logs in first because the screen's requests need the token; the name extra alone selects the
     * applet.
     */
    private fun openDetail(name: String): SeeIncomeActivity {
        loginSeedUser()
        val intent = Intent(app, SeeIncomeActivity::class.java).putExtra(SeeIncomeActivity.APPLET_NAME, name)
        return Robolectric.buildActivity(SeeIncomeActivity::class.java, intent).setup().get()
    }

    private fun clipboard(activity: Activity) = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    /**
     * The click listener sits on the row, so this climbs from the text to the view whose parent is
     * the RecyclerView. first throws if no RecyclerView is above the text.
     */
    private fun assertRowOpensDetail(activity: Activity, name: String) {
        val text = viewWithText(activity.window.decorView, name)!!
        generateSequence(text) { it.parent as? View }.first { it.parent is RecyclerView }.performClick()
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(SeeIncomeActivity::class.java.name, detail.component?.className)
        assertEquals(name, detail.getStringExtra(SeeIncomeActivity.APPLET_NAME))
    }
}
