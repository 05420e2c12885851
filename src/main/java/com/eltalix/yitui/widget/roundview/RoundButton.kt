/*
 * A button with a 22 dp rounded background and default fill from RoundViewDelegate, whose text
 * colour turns grey while disabled.
 */
package com.eltalix.yitui.widget.roundview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * 圆角按钮：默认红底白字，禁用时灰底灰字
 */
class RoundButton(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs) {

    val delegate = RoundViewDelegate(this, 22, 0xFFFD492A.toInt())

    init {
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.textColor))
        // A textColor set in the layout is kept as the enabled colour; otherwise white is used.
        val textColor = if (a.hasValue(0)) currentTextColor else Color.WHITE
        a.recycle()
        setTextColor(RoundViewDelegate.stateColors(textColor, RoundViewDelegate.DISABLED_TEXT))
        delegate.update()
    }
}
