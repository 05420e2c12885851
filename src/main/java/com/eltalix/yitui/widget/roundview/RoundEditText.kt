/*
 * An EditText whose 6 dp rounded background gets a fill and a stroke from RoundViewDelegate, both
 * greyed out while disabled.
 */
package com.eltalix.yitui.widget.roundview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * 圆角输入框：白底浅灰描边
 */
class RoundEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    val delegate = RoundViewDelegate(this, 6, 0xFFFFFFFF.toInt(), 0xFFDDDDDD.toInt())

    init {
        delegate.update()
    }
}
