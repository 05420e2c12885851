/*
 * Robolectric tests that run the DouYin flows end to end against the server object from
 * JobTestSupport. The first binds, re-authorises and deletes an account, checking both the account
 * list and the home header. The second checks DouYin's failure and share replies and the
 * stay-in-DouYin broadcast reaching LiveBus. DouYin itself is played by the test: its authorise
 * activity is registered with the shadow package manager, and answer() delivers a reply by
 * launching DouYinEntryActivity with reply extras.
 */
package com.eltalix.yitui

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import androidx.lifecycle.Observer
import com.bytedance.sdk.open.aweme.share.Share
import com.bytedance.sdk.open.douyin.DouYinConstants
import com.eltalix.yitui.douyinapi.DouYinEntryActivity
import com.eltalix.yitui.open.DouYinOpenUtil
import com.eltalix.yitui.ui.MainActivity
import com.eltalix.yitui.ui.home.MeDouYinActivity
import com.eltalix.yitui.util.LiveBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class DouYinJobsTest : JobTestSupport() {

    /** Job 10: add an account through DouYin's authorisation, re-authorise and delete it; the home header follows. */
    @Test
    fun douYinAccountIsAddedReauthorisedAndDeleted() {
        loginSeedUser()
        // The main activity stays alive through the test so that its header can be checked against
        // the later account changes.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("the home header") { "请添加抖音号" in texts(main) }
        val accounts = Robolectric.buildActivity(MeDouYinActivity::class.java).setup().get()
        waitFor("the empty list") { accounts.dslAdapter.dslAdapterStatusItem.itemState == 0 }
        // The list must start empty, so that the later lookups of child 0 find the new account.
        assertTrue(accounts.dslAdapter.getDataList(false).isEmpty())

        // DouYin's authorisation screen is made resolvable; its answer is played by starting the entry activity.
        val douYin = ComponentName(DouYinConstants.DOUYIN_PACKAGE, "Auth")
        // Registering an activity with the authorise filter makes the request's Intent resolvable
        // in the shadow package manager.
        shadowOf(app.packageManager).addActivityIfNotPresent(douYin)
        shadowOf(app.packageManager).addIntentFilterForActivity(douYin, IntentFilter(DouYinConstants.ACTION_AUTHORIZE))
        // The add menu item should start the authorise Intent, which Robolectric records instead
        // of launching.
        shadowOf(accounts).clickMenuItem(R.id.menu_me_dou_yin_add)
        val request = shadowOf(accounts).nextStartedActivity
        assertEquals(DouYinConstants.ACTION_AUTHORIZE, request.action)
        // The request's state extra is echoed back unchanged, with abc as the auth code.
        answer(DouYinConstants.TYPE_AUTHORIZATION, true, request.getStringExtra(DouYinConstants.EXTRA_STATE)!!, "abc")
        // The assertions expect code abc to become the display name 抖音用户abc and openId dy_abc,
        // bound to user id 1.
        waitFor("the bound account") { "抖音用户abc" in texts(accounts) && "抖音用户abc" in texts(main) }
        assertEquals("授权成功", ShadowToast.getTextOfLatestToast())
        assertEquals(1, server.state.douYin.single { it.openId == "dy_abc" }.appUserId)

        // rowButton reads child 0, the only row, so these clicks act on the account just added.
        rowButton(accounts, R.id.meDouYinAuth).performClick()
        // Re-authorising is checked only through the Intent it starts.
        assertEquals(DouYinConstants.ACTION_AUTHORIZE, shadowOf(accounts).nextStartedActivity.action)

        rowButton(accounts, R.id.meDouYinDelete).performClick()
        waitFor("the deleted account") { "抖音用户abc" !in texts(accounts) && "请添加抖音号" in texts(main) }
        // The server's list must be empty too, not just the screens.
        assertTrue(server.state.douYin.isEmpty())
    }

    /** Job 11: DouYin's failed authorisation and its share answers, and DouYinRegister's stay-in-DouYin broadcast. */
    @Test
    fun douYinAnswersAndBroadcastReachTheApp() {
        // Collects every value posted under the share key; observeForever needs no lifecycle
        // owner.
        val posted = mutableListOf<Share.Response?>()
        LiveBus.getInstance().with(DouYinOpenUtil.DOU_YIN_SHARE_VIDEO, Share.Response::class.java)
            .observeForever(Observer { posted += it })
        // Cleared so that anything delivered on subscribing is not counted; only posts made during
        // this test remain.
        posted.clear()

        // A failed authorisation is checked only through its toast.
        answer(DouYinConstants.TYPE_AUTHORIZATION, false, DouYinOpenUtil.DOU_YIN_AUTH)
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast())
        val shared = answer(DouYinConstants.TYPE_SHARE, true, DouYinOpenUtil.DOU_YIN_SHARE_VIDEO)
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast())
        // The entry activity finishes itself after handling the reply.
        assertTrue(shared.isFinishing)
        answer(DouYinConstants.TYPE_SHARE, false, DouYinOpenUtil.DOU_YIN_SHARE_VIDEO)
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast())

        app.sendBroadcast(Intent(DouYinConstants.ACTION_STAY_IN_DOUYIN))
        // Three events lead to two posts: the first is the successful share and the second carries
        // null.
        waitFor("the bus posts") { posted.size == 2 }
        assertTrue(posted[0]!!.isSuccess)
        assertNull(posted[1])
    }

    /** DouYin's reply, as its app starts the entry activity. */
    private fun answer(type: Int, success: Boolean, state: String, code: String? = null): Activity {
        // Builds the extras DouYin's reply carries: type, success flag, state and an optional auth
        // code.
        val reply = Intent().putExtra(DouYinConstants.EXTRA_TYPE, type).putExtra(DouYinConstants.EXTRA_SUCCESS, success)
            .putExtra(DouYinConstants.EXTRA_STATE, state).putExtra(DouYinConstants.EXTRA_AUTH_CODE, code)
        // setup() takes the activity through create, start and resume before returning it, so the
        // toasts can be checked right after.
        return Robolectric.buildActivity(DouYinEntryActivity::class.java, reply).setup().get()
    }

    /**
     * Expects the first RecyclerView child to be the account row holding the button; the !! fails
     * the test otherwise.
     */
    private fun rowButton(accounts: MeDouYinActivity, id: Int): View =
        accounts.mRecyclerView.getChildAt(0).findViewById(id)!!
}
