package com.eltalix.yitui.dsl

import android.widget.TextView
import com.angcyo.dsladapter.DslAdapterStatusItem
import com.angcyo.dsladapter.DslViewHolder
import com.eltalix.yitui.R

class AppAdapterStatusItem : DslAdapterStatusItem() {
    init {
        // The loading state shows the app's loading layout. That layout must contain R.id.text_view
        // for the bind below.
        itemStateLayoutMap[ADAPTER_STATUS_LOADING] = R.layout.base_loading_layout
    }

    override fun _onBindStateLayout(itemHolder: DslViewHolder, state: Int) {
        super._onBindStateLayout(itemHolder, state)
        when(state) {
            ADAPTER_STATUS_LOADING -> {
                itemHolder.v<TextView>(R.id.text_view)?.text = "精彩即将呈现..."
            }
        }
    }
}
