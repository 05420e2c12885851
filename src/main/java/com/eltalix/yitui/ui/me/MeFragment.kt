/*
 * Builds the account screen as a fixed list of adapter items, then fills its profile item and its
 * balance item from one user-info request. init lays out the items and shows the loading status.
 * The first onResume calls onRefresh, which fetches and parses the user data into result, pushes
 * it into the two tagged items and sets the adapter status to normal or error. Both withdraw and
 * Alipay actions can lead to aliPayDialog, whose input goes to updateAliPay. After a successful
 * post, that call patches the cached item data in place rather than reloading.
 */
package com.eltalix.yitui.ui.me

import android.content.Intent
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.angcyo.dsladapter.DslAdapterStatusItem
import com.angcyo.dsladapter.dslItem
import com.angcyo.dsladapter.findItemByTag
import com.drake.net.get
import com.drake.net.post
import com.drake.net.utils.scopeNetLife
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.eltalix.yitui.BaseRecyclerFragment
import com.eltalix.yitui.R
import com.eltalix.yitui.dslitem.MeBillItem
import com.eltalix.yitui.dslitem.MeInfoItem
import com.eltalix.yitui.dslitem.MeItem
import com.eltalix.yitui.model.BaseModel
import com.eltalix.yitui.model.MeModel
import com.eltalix.yitui.ui.home.MeDouYinActivity
import com.eltalix.yitui.ui.me.income.IncomeSummaryActivity
import com.eltalix.yitui.ui.setting.AboutActivity
import com.eltalix.yitui.ui.setting.FeedbackActivity
import com.eltalix.yitui.util.LogUtils
import com.eltalix.yitui.util.toast
import com.kongzue.dialog.v3.InputDialog
import com.kongzue.dialog.v3.MessageDialog

class MeFragment : BaseRecyclerFragment() {

    companion object {
        private const val INFO_TAG = "info_tag"
        private const val BILL_TAG = "bill_tag"
    }

    /**
     * Assigned only inside getUserInfo after a successful parse; the team item's click handler
     * reads it, so that handler relies on a completed load.
     */
    private lateinit var result: BaseModel<MeModel>

    /**
     * Limits the automatic load to the first onResume of this fragment instance; after that, data
     * is fetched only when onRefresh is called again.
     */
    private var isFirstLoad = true

    override fun onResume() {
        super.onResume()
        LogUtils.i("我的", "onResume")
        if (isFirstLoad) {
            isFirstLoad = false
            onRefresh()
        }
    }

    override fun onInitBaseLayoutAfter() {
        super.onInitBaseLayoutAfter()

        init()
    }

    private fun init() {
        renderAdapter {
            dslItem(MeInfoItem()) {
                // The tag lets getUserInfo and updateAliPay find this exact item later through
                // findItemByTag.
                itemTag = INFO_TAG
                // 绑定或编辑支付宝
                itemBindOverride = { itemHolder, _, _, _ ->
                    itemHolder.throttleClick(R.id.meAliPayBt) { aliPayDialog() }
                }
            }
            dslItem(MeBillItem()) {
                // Tagged so getUserInfo and reflectRequest can locate the balance item without
                // holding a reference to it.
                itemTag = BILL_TAG
                // 提现
                reflectClick = { reflectClickListeners(data) }
            }
            dslItem(MeItem()) {
                itemText = "我的团队"
                itemClick = {
                    startActivity(
                        Intent(mContext, MeTeamActivity::class.java)
                            .putExtra(MeTeamActivity.TEAM_CODE, result.data.invitationCode)
                    )
                }
            }
            dslItem(MeItem()) {
                itemText = getString(R.string.me_income_summary)
                itemClick = { startActivity(Intent(mContext, IncomeSummaryActivity::class.java)) }
            }
            dslItem(MeItem()) {
                itemText = "我的抖音号"
                itemClick = { startActivity(Intent(mContext, MeDouYinActivity::class.java)) }
            }
            dslItem(MeItem()) {
                itemText = getString(R.string.setting_about_us)
                itemClick = { startActivity(Intent(mContext, AboutActivity::class.java)) }
            }
            dslItem(MeItem()) {
                itemText = getString(R.string.setting_feedback)
                itemClick = { startActivity(Intent(mContext, FeedbackActivity::class.java)) }
            }
        }
        // loading status
        dslAdapter.setAdapterStatus(DslAdapterStatusItem.ADAPTER_STATUS_LOADING)
    }

    override fun onRefresh() {

        getUserInfo()

    }

    private fun getUserInfo() {

        scopeNetLife {
            val response = get<String>("appUser/getUserMessage").await()

            // The anonymous TypeToken keeps the generic argument MeModel at runtime, so Gson
            // builds a typed data object instead of a plain map.
            val type = object : TypeToken<BaseModel<MeModel>>() {}.type
            result = Gson().fromJson(response, type)

            // The casts hold because init adds one item under each tag; the false argument is
            // passed straight to findItemByTag.
            val meInfoItem = dslAdapter.findItemByTag(INFO_TAG, false) as MeInfoItem
            meInfoItem.data = result.data
            meInfoItem.updateAdapterItem()

            val meBillItem = dslAdapter.findItemByTag(BILL_TAG, false) as MeBillItem
            meBillItem.data = result.data
            meBillItem.updateAdapterItem()

            // content status
            dslAdapter.setAdapterStatus(DslAdapterStatusItem.ADAPTER_STATUS_NORMAL)
        }.catch {
            // Any failure in the request or the parse ends here and switches the list to the error
            // status; result keeps its earlier value, if any.
            it.printStackTrace()

            // error status
            dslAdapter.setAdapterStatus(DslAdapterStatusItem.ADAPTER_STATUS_ERROR)
        }.finally {
            // Runs after success and failure alike, and stops the refresh spinner 500 ms later
            // rather than at once.
            mDslViewHolder.postDelay(500) {
                mRefreshLayout.isRefreshing = false
            }
        }

    }

    fun reflectClickListeners(data: MeModel?) {

        // Requires non-null data. A null or empty aliPay sends the user to binding first;
        // otherwise the wallet screen opens.
        if (TextUtils.isEmpty(data!!.aliPay)) {
            aliPayDialog()
        } else {
            // Navigation is skipped when the fragment has no host activity.
            activity?.let {
                val intent = Intent(it, MyWalletActivity::class.java)
                startActivity(intent)
            }
        }
    }

    fun aliPayDialog() {
        // The cast requires the fragment's context to be an AppCompatActivity.
        InputDialog.build(mContext as AppCompatActivity)
            .setTitle("温馨提示")
            .setMessage("请先绑定支付宝账号")
            .setHintText("请输入支付宝账号")
            .setCancelButton("取消")
            .setCancelable(false)
            .setOnOkButtonClickListener { baseDialog, v, inputText ->
                // returning true keeps the dialog open until an account is entered
                if (inputText.isNullOrEmpty()) {
                    mContext.toast("请输入支付宝账号")
                    true
                } else {
                    updateAliPay(inputText)
                    false
                }

            }
            .show()
    }

    private fun reflectRequest() {

        scopeNetLife {
            post<String>("appUser/tikPay/withdraw").await()

            MessageDialog.build(activity as AppCompatActivity)
                .setTitle("温馨提示")
                .setMessage("提现审核中，预计1-5个工作日内到账~")
                .setOkButton("确定")
                .show()

            val meBillItem = dslAdapter.findItemByTag(BILL_TAG, false) as MeBillItem
            // Zeroes the shown balance locally once the withdraw post succeeds, without fetching
            // the user data again.
            meBillItem.data?.money = 0.0
            meBillItem.updateAdapterItem()

        }.catch {
            it.printStackTrace()
        }


    }

    private fun updateAliPay(aliPayAccount: String) {

        scopeNetLife {
            // Each map entry is added as one request parameter, so more fields can be sent by
            // adding entries.
            val formBody = mapOf(
                "aliPay" to aliPayAccount
            )

            post<String>("appUser/updateAliPay") {
                formBody.forEach { (key, value) -> param(key, value) }
            }.await()
            val meInfoItem = dslAdapter.findItemByTag(INFO_TAG, false) as MeInfoItem
            // Only the info item's local data is patched here; the balance item keeps whatever
            // data it was given at the last load.
            meInfoItem.data?.aliPay = aliPayAccount
            meInfoItem.updateAdapterItem()

        }.catch {
            it.printStackTrace()
            // On failure the local account is left unchanged, and the user is asked to bind again.
            mContext.toast("绑定失败，请重新绑定")
        }
    }
}
