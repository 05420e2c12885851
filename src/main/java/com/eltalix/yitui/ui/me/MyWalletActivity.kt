/*
 * Runs the wallet screen as a two-row list: a wallet row that shows the balance and starts a
 * withdrawal, and a row that opens the withdrawal record list. Each refresh calls loadData, which
 * fetches the wallet and hands it to the row tagged WALLET_ITEM. That tag is set by
 * MyWalletItemClickBinder, so the row can only be found once that binder has run. A withdrawal
 * goes from reflectClickListeners (amount check and confirm dialog) to reflectRequest (POST, then
 * the shown balance is zeroed).
 */
package com.eltalix.yitui.ui.me

import android.content.Intent
import android.widget.FrameLayout
import com.angcyo.dsladapter.DslAdapterStatusItem
import com.angcyo.dsladapter.dslItem
import com.angcyo.dsladapter.findItemByTag
import com.drake.net.get
import com.drake.net.post
import com.drake.net.utils.scopeNetLife
import com.gyf.immersionbar.ImmersionBar
import com.eltalix.yitui.BaseRecyclerActivity
import com.eltalix.yitui.R
import com.eltalix.yitui.dslitem.MyWalletItem
import com.eltalix.yitui.model.MyWalletData
import com.eltalix.yitui.model.MyWalletModel
import com.kongzue.dialog.v3.MessageDialog
import com.yanzhenjie.kalle.simple.cache.CacheMode

class MyWalletActivity : BaseRecyclerActivity() {
    companion object {
        /**
         * Shared key for the wallet row: MyWalletItemClickBinder sets it, and loadData and
         * reflectRequest use it to look the row up again.
         */
        const val WALLET_ITEM = "wallet_item"
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this).apply {
            if (mToolbar != null)
                titleBarMarginTop(mToolbar)
            else if (findViewById<FrameLayout>(R.id.view_status_bar) != null)
                titleBarMarginTop(findViewById<FrameLayout>(R.id.view_status_bar))
        }.statusBarColor(R.color.transparent)
            .statusBarDarkFont(true)
            .init()
    }

    override fun onInitBaseLayoutAfter() {
        super.onInitBaseLayoutAfter()
        setToolbarTitle("我的钱包")
        renderAdapter {
            dslItem(MyWalletItem(), MyWalletItemClickBinder(this@MyWalletActivity))
            dslItem(R.layout.item_me) {
                itemBindOverride = MyWalletItemLogoBinder
                // 提现记录
                itemClick = { startActivity(Intent(this@MyWalletActivity, WithdrawalRecordActivity::class.java)) }
            }
        }
        // The list stays in the loading state until loadData's success or failure path changes it.
        dslAdapter.setAdapterStatus(DslAdapterStatusItem.ADAPTER_STATUS_LOADING)
    }

    override fun onRefresh() {
        loadData()
    }

    private fun loadData() {
        scopeNetLife {
            val walletModel = get<MyWalletModel>("appUser/getUserWallet", cache = CacheMode.HTTP).await()
            // If no row carries the tag, the fetched data is dropped, but the status below still
            // switches to normal.
            dslAdapter.findItemByTag(WALLET_ITEM, false)?.apply {
                itemData = walletModel.data
                updateAdapterItem()
            }
            // Reached only after the request and the row update succeed. Any exception skips it
            // and goes to the error state in catch instead.
            dslAdapter.setAdapterStatus(DslAdapterStatusItem.ADAPTER_STATUS_NORMAL)
        }.catch {
            it.printStackTrace()
            dslAdapter.setAdapterStatus(DslAdapterStatusItem.ADAPTER_STATUS_ERROR)
        }.finally {
            // The refresh spinner is cleared 500 ms later on both success and failure.
            mDslViewHolder.postDelay(500L) {
                mRefreshLayout.isRefreshing = false
            }
        }
    }

    fun reflectClickListeners(data: MyWalletData) {
        // Example: a balance of 0.5 only shows the minimum-amount notice, while 1.0 or more asks
        // to confirm withdrawing the whole balance.
        if (data.money < 1 ){
            MessageDialog.build(this)
                .setTitle("温馨提示")
                .setMessage("最小提现金额不少于1元噢~")
                .setOkButton("确定")
                .show()
        }else{
            // Only the OK button of this confirm dialog starts the request. Cancel sends nothing.
            MessageDialog.build(this)
                .setTitle("温馨提示")
                .setMessage("确认全部提现余额吗？")
                .setCancelButton("取消")
                .setOkButton("确定")
                .setOnOkButtonClickListener{dialog, v ->
                    reflectRequest()
                    false
                }.show()
        }

    }

    private fun reflectRequest() {
        scopeNetLife {
            post<String>("appUser/tikPay/withdraw", cache = CacheMode.HTTP).await()
            MessageDialog.build(this@MyWalletActivity)
                .setTitle("温馨提示")
                .setMessage("提现审核中，预计1-5个工作日内到账~")
                .setOkButton("确定")
                .show()

            // The whole balance is withdrawn, so the row is set to 0.0 locally instead of
            // reloading the wallet from the server.
            val item = dslAdapter.findItemByTag(WALLET_ITEM, false) as MyWalletItem
            item.data?.money = 0.0
            item.updateAdapterItem()

        }.catch {
            // A failed withdrawal is only logged. No dialog is shown and the displayed balance
            // stays unchanged.
            it.printStackTrace()
        }
    }


    override fun getLayoutResId(): Int = R.layout.activity_my_wallet
}
