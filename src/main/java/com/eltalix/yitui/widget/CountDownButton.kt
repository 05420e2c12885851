/*
 * start() saves the current label, disables the button and runs tick at once. tick reposts itself
 * every second on the view until seconds reaches zero, then restores the saved label and
 * re-enables the button.
 */
package com.eltalix.yitui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * 获取验证码按钮：start() 后禁用并倒数 60 秒，结束后恢复原文字
 */
class CountDownButton(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs) {

    private var seconds = 0
    private var originalText: CharSequence = ""

    private val tick = object : Runnable {
        override fun run() {
            if (seconds > 0) {
                // The label counts from 60 down to 1. The 61st run, 60 s after start, restores the
                // original text.
                text = "${seconds}秒后重发"
                seconds--
                postDelayed(this, 1000L)
            } else {
                text = originalText
                isEnabled = true
            }
        }
    }

    fun start() {
        originalText = text
        isEnabled = false
        seconds = COUNT_DOWN_SECONDS
        // Removes any pending tick so that a second start does not run two countdowns side by
        // side.
        removeCallbacks(tick)
        tick.run()
    }

    companion object {
        private const val COUNT_DOWN_SECONDS = 60
    }
}
