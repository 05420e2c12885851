/*
 * Binds a horizontal tab strip with one TextView tab for each entry in typeData.data and keeps the
 * selected tab in step with mCurrentType. mCurrentType is state shared by the bind pass and the
 * selection listener. The bind pass uses it to find the tab to select. The listener overwrites it
 * when the selection moves to a tab of another type, and calls itemTabChanged only for changes
 * flagged as coming from the user.
 */
package com.eltalix.yitui.dslitem

import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import com.angcyo.dsladapter.DslAdapterItem
import com.angcyo.dsladapter.DslViewHolder
import com.angcyo.dsladapter.dpi
import com.angcyo.dsladapter.getChildOrNull
import com.angcyo.tablayout.DslTabLayout
import com.eltalix.yitui.R
import com.eltalix.yitui.util.LogUtils

class  TabItem: DslAdapterItem() {
    companion object{
        const val HEADER_TAB = "header_tab"
    }
    init {
        itemLayoutId = R.layout.item_tab
    }
    var typeData: HomeTypeModel? = null
    /**
     * -1 is the type before any selection is recorded; it matches a tab only if some entry's type
     * is -1, so otherwise the bind below falls back to the first tab.
     */
    var mCurrentType = -1
    /**
     * Receives the whole model and the newly selected type.
     */
    var itemTabChanged: (HomeTypeModel, Int) -> Unit = { _, _ -> }


    override fun onItemBind(
        itemHolder: DslViewHolder,
        itemPosition: Int,
        adapterItem: DslAdapterItem
    ) {

        super.onItemBind(itemHolder, itemPosition, adapterItem)
        itemHolder.v<DslTabLayout>(R.id.itemHomeTab)?.let { tabLayout ->
            tabLayout.setCurrentItem(typeData?.data?.indexOfFirst { it.type == mCurrentType } ?: -1, true, false)
            tabLayout.tabIndicator.indicatorHeight = -2  //随着标签的高度变化
            tabLayout.tabIndicator.indicatorWidth = -2  //随着标签的宽度高度变化
            tabLayout.tabIndicator.indicatorWidthOffset = tabLayout.dpi * 20  //指示器距离标签
            tabLayout.tabIndicator.indicatorHeightOffset = tabLayout.dpi * -10  //指示器距离标签
            tabLayout.tabIndicator.indicatorStyle = 1

            // Clears the previous tabs so a rebind does not append a second set.
            tabLayout.removeAllViews()
            typeData?.data?.forEach {
                val tabView = TextView(tabLayout.context)
                val marginParams = DslTabLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                ).apply {
                    setMargins(0, 0, dpi * 12, 0)
                }
                tabView.layoutParams = marginParams
                tabView.setPadding(tabLayout.dpi * 12, 0, tabLayout.dpi * 12, 0)
                tabView.gravity = Gravity.CENTER
                tabView.text = it.name //设置标签的文字
                tabView.textSize = 12f
                tabView.background = AppCompatResources.getDrawable(
                    tabLayout.context,
                    R.drawable.indicator_round_background_tran
                )
                tabView.setTextColor(
                    ContextCompat.getColor(
                        tabLayout.context,
                        R.color.select_white_and_black
                    )
                )
                tabView.offsetTopAndBottom(10)
                tabLayout.addView(tabView)
            }
            tabLayout.configTabLayoutConfig {
                //监听
                setOnSelectIndexChange { fromIndex, selectIndexList, reselect, fromUser ->
                    LogUtils.e(msg = "更新了时间 $fromUser")
                    // Reads the type at currentItemIndex rather than selectIndexList. Reselecting
                    // a tab of the same type changes nothing and fires no callback, so repeated
                    // binds stay quiet.
                    if (mCurrentType!=typeData!!.data[tabLayout.currentItemIndex].type){
                        mCurrentType = typeData!!.data[tabLayout.currentItemIndex].type
                        tabSelectColor = Color.WHITE
                        tabDeselectColor = Color.parseColor("#666666")
                        this.tabLayout.dslSelector.updateStyle()
                        if (fromUser)
                        itemTabChanged(typeData!!, mCurrentType)
                        LogUtils.i(msg = selectIndexList[0].toString())
                    }
                }
            }
            // A valid index is re-applied without notifying, and the child is marked selected so
            // the freshly built views show the selection.
            if (tabLayout.currentItemIndex>=0){
                tabLayout.setCurrentItem(tabLayout.currentItemIndex, false, false)
                LogUtils.i(msg = "更新了"+tabLayout.currentItemIndex+"项"+mCurrentType+"下标")
                tabLayout.getChildOrNull(tabLayout.currentItemIndex)?.apply {
                    this.isSelected = true
                }
                tabLayout.dslSelector.updateStyle()
            }else {
                // When nothing matched, the first tab is selected with notification, so the
                // listener records its type into mCurrentType.
                tabLayout.setCurrentItem(0, true, true)
            }
        }
    }

}
