/*
 * Drives MainActivity's home screen through Robolectric against the server that JobTestSupport
 * starts, changing server.state between steps and running the main looper until the screen shows
 * the expected result. openHome logs the seeded user in, starts MainActivity and returns its
 * HomeFragment. names reads the adapter's HomeListItem rows, spread clicks a row's promote button,
 * confirm checks and accepts the latest AlertDialog, and pull plays a swipe refresh. Assertions
 * count orders and read applets by index, so they rely on the new server created before each test.
 */
package com.eltalix.yitui

import android.app.AlertDialog
import android.content.ComponentName
import android.content.DialogInterface
import android.content.IntentFilter
import android.view.View
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.angcyo.dsladapter.DslAdapterStatusItem
import com.angcyo.tablayout.DslTabLayout
import com.bytedance.sdk.open.douyin.DouYinConstants
import com.drake.net.NetConfig
import com.eltalix.yitui.dslitem.HomeListItem
import com.eltalix.yitui.ui.MainActivity
import com.eltalix.yitui.ui.home.HomeFragment
import com.eltalix.yitui.ui.home.MeDouYinActivity
import com.luck.picture.lib.PictureSelectorWeChatStyleActivity
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import server.BackendServer
import server.DouYinAccount
import java.io.File

class HomeJobsTest : JobTestSupport() {

    /** Job 8: banner and bound account, type tabs, the chosen type's list, its next page, pull to refresh. */
    @Test
    fun homeShowsHeaderTabsListPagingAndRefresh() {
        // Binding an account before the screen opens makes the header show its nickname; the
        // prompt asserted after the refresh proves the header reloads.
        server.state.douYin += DouYinAccount(1, 1, "dy_a", "抖音用户a", bindTime = 30)
        // Type numbers that are not the tab positions: 小游戏 is type 2, 实用工具 type 1.
        val swap = mapOf(0 to 0, 1 to 2, 2 to 1)
        // getValue throws on any type outside 0..2, so every seeded type must be one of these
        // three. For example, a type 1 becomes type 2. The tab order asserted below is unchanged,
        // so lists must be chosen by type, not by tab position.
        server.state.types.replaceAll { it.copy(type = swap.getValue(it.type)) }
        // Applets get the same mapping, so each one still belongs to the same named type.
        server.state.applets.replaceAll { it.copy(type = swap.getValue(it.type)) }
        val (main, home) = openHome()
        assertTrue("抖音用户a" in texts(main))
        assertEquals(2, main.findViewById<Banner<*, *>>(R.id.homeBg).realCount)
        assertEquals(listOf("热门推荐", "小游戏", "实用工具"), texts(main.findViewById<View>(R.id.itemHomeTab)!!))
        // The first page has ten rows; the wait below expects twelve after scrolling, so this list
        // has two more on its next page.
        assertEquals(10, names(home).size)

        // Reaching the last row asks for the next page; waitFor runs the looper until the answer
        // is bound.
        home.mRecyclerView.scrollToPosition(home.dslAdapter.itemCount - 1)
        waitFor("the second page") { names(home).size == 12 }
        // Back at the top the tabs are shown again; viewWithText only matches shown views, hence
        // the wait.
        home.mRecyclerView.scrollToPosition(0)
        waitFor("the tabs") { viewWithText(main.window.decorView, "小游戏") != null }

        // The 小游戏 list must come from type 2, not from tab position 1; the two expected names
        // prove the type was used.
        viewWithText(main.window.decorView, "小游戏")!!.performClick()
        waitFor("the 小游戏 list") { names(home) == listOf("跳一跳大师", "答题王者") }

        // Copies applet index 12 under a new id and name, and unbinds every account, so the
        // refresh must reload both the list and the header.
        server.state.applets += server.state.applets[12].copy(id = 16, appletName = "新游戏")
        server.state.douYin.clear()
        // pull sets isRefreshing itself, so the wait also needs the spinner off, which shows the
        // fragment ended the refresh.
        pull(home.mRefreshLayout)
        waitFor("the refreshed list") { "新游戏" in names(home) && !home.mRefreshLayout.isRefreshing }
        assertTrue("请添加抖音号" in texts(main))
        val tabs = main.findViewById<DslTabLayout>(R.id.itemHomeTab)!!
        // After the refresh the chosen tab must stay selected rather than return to the first.
        assertEquals("小游戏", (tabs.getChildAt(tabs.currentItemIndex) as TextView).text)
    }

    /** Issue 11: with the server down the home page shows the error page; its retry loads once the server is back. */
    @Test
    fun homeErrorPageRetriesOnceTheServerIsBack() {
        // Stopped before MainActivity starts, so the first home request fails and the adapter
        // shows its status item with the retry tag.
        server.stop()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A lambda, so each check searches the decor view again by the retry tag.
        val retry = { main.window.decorView.findViewWithTag<View>(DslAdapterStatusItem.RETRY_TAG) }
        waitFor("the error page") { retry()?.isShown == true }

        // The new server has a new URL, so NetConfig.host must follow it, and the token is fetched
        // again from it before retrying.
        server = BackendServer().apply { start() }
        NetConfig.host = server.url
        loginSeedUser()
        retry()!!.performClick()
        waitFor("the home list") { "成语大闯关" in texts(main) }
    }

    /** Job 9: 推广 offers binding when no account is bound; bound, it confirms, picks a video, orders and shares. */
    @Test
    fun promoteOffersBindingThenSharesThePickedVideoToDouYin() {
        // No account is bound yet, so the first promote click must lead to the binding prompt.
        val (main, home) = openHome()
        spread(home, "成语大闯关")
        confirm("你还未绑定抖音，请前往绑定")
        // nextStartedActivity removes the intent it returns, so later reads see only newer starts.
        assertEquals(MeDouYinActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)

        // Binding on the server alone changes nothing on screen; the pull makes the home page
        // reload the account before promoting again.
        server.state.douYin += DouYinAccount(1, 1, "dy_a", "抖音用户a", bindTime = 30)
        pull(home.mRefreshLayout)
        waitFor("the bound account") { "抖音用户a" in texts(main) }
        spread(home, "成语大闯关")
        confirm("即将跳转至相册选择视频发布到抖音，是否继续？")
        val gallery = shadowOf(main).nextStartedActivity.component?.className
        assertEquals(PictureSelectorWeChatStyleActivity::class.java.name, gallery)

        // DouYin's share screen is made resolvable; the gallery answers through PictureSelector's result listener.
        val douYin = ComponentName(DouYinConstants.DOUYIN_PACKAGE, "Share")
        // Registers an activity in DouYin's package that answers ACTION_SHARE, so the share intent
        // resolves in the shadow package manager.
        shadowOf(app.packageManager).addActivityIfNotPresent(douYin)
        shadowOf(app.packageManager).addIntentFilterForActivity(douYin, IntentFilter(DouYinConstants.ACTION_SHARE))
        // A 64-byte file in the app's external files dir gives the picked media a real path.
        val video = File(app.getExternalFilesDir(null), "clip.mp4").apply { writeBytes(ByteArray(64)) }
        PictureSelectionConfig.listener.onResult(listOf(LocalMedia().apply { path = video.path; mimeType = "video/mp4" }))
        // peek leaves the intent queued for the nextStartedActivity read that follows.
        waitFor("the share") { shadowOf(main).peekNextStartedActivity()?.action == DouYinConstants.ACTION_SHARE }

        val sent = shadowOf(main).nextStartedActivity
        assertEquals(listOf(video.path), sent.getStringArrayListExtra(DouYinConstants.EXTRA_VIDEO_PATHS))
        assertEquals("tt0001", sent.getStringExtra(DouYinConstants.EXTRA_APP_ID))
        assertEquals("成语大闯关", sent.getStringExtra(DouYinConstants.EXTRA_APP_TITLE))
        assertEquals("pages/index/index?id=1", sent.getStringExtra(DouYinConstants.EXTRA_APP_URL))
        // single() fails if there is no order or more than one, so exactly one order for applet 1
        // is made.
        assertEquals(1, server.state.orders.single().appletId)
        assertEquals(26, server.state.applets[0].pushNum)
    }

    /**
     * Waits for a known first-page name before looking up the fragment by its "home" tag, so the
     * returned fragment already has its list bound.
     */
    private fun openHome(): Pair<MainActivity, HomeFragment> {
        loginSeedUser()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("the home list") { "成语大闯关" in texts(main) }
        return main to main.supportFragmentManager.findFragmentByTag("home") as HomeFragment
    }

    /**
     * Skips items of other types and returns applet names in list order; the !! requires every
     * HomeListItem to carry a record.
     */
    private fun names(home: HomeFragment) =
        home.dslAdapter.getDataList(false).filterIsInstance<HomeListItem>().map { it.record!!.appletName }

    /**
     * Only attached children of the RecyclerView are searched, so the row must be on screen; first
     * throws if no row shows the name.
     */
    private fun spread(home: HomeFragment, name: String) {
        val rv = home.mRecyclerView
        (0 until rv.childCount).map { rv.getChildAt(it) }.first { name in texts(it) }
            .findViewById<View>(R.id.homeItemSpread)!!.performClick()
    }

    /**
     * Takes the latest dialog without checking that it still shows, so each call must directly
     * follow the click that opened it.
     */
    private fun confirm(message: String) {
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(message, shadowOf(dialog).message)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** What the swipe gesture does: shows the spinner and calls the layout's listener. */
    private fun pull(layout: SwipeRefreshLayout) {
        // Set first, as the gesture does, so that a later "not refreshing" means the fragment
        // cleared it.
        layout.isRefreshing = true
        // SwipeRefreshLayout offers no getter for its listener, so the private mListener field is
        // read by reflection.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }
}
