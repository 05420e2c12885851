/*
 * Builds styled text by appending pieces to one SpannableStringBuilder. Each text() call spans
 * only the range it has just appended, so one piece's styles never spread to the next. with() must
 * be called before any text() that passes clickAble or size, since those read the lateinit
 * mTextView. The builder is not assigned to the view here.
 */
package com.eltalix.yitui.widget.span

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.util.TypedValue
import android.view.View
import android.widget.TextView

/**
 * 分段拼接 TextView 的富文本：with(textView) 后逐段 text(...)，最后 mTextView.text = mSpanBuilder
 */
class KtxSpan {

    lateinit var mTextView: TextView
    val mSpanBuilder = SpannableStringBuilder()

    fun with(textView: TextView): KtxSpan {
        mTextView = textView
        return this
    }

    /**
     * 追加一段文字
     * @param size 字号，单位 sp
     * @param clickAble 点击事件；有它时 mTextView 设置 LinkMovementMethod
     */
    fun text(
        text: CharSequence,
        underline: Boolean = false,
        foregroundColor: Int? = null,
        size: Int? = null,
        clickAble: ClickableSpan? = null
    ): KtxSpan {
        // start and end bracket only this piece; appending "ab" after three characters spans 3 to
        // 5.
        val start = mSpanBuilder.length
        mSpanBuilder.append(text)
        val end = mSpanBuilder.length
        if (clickAble != null) {
            // ClickableSpan underlines and colours its text itself: this one follows the arguments.
            mSpanBuilder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    clickAble.onClick(widget)
                }

                override fun updateDrawState(ds: TextPaint) {
                    clickAble.updateDrawState(ds)
                    ds.isUnderlineText = underline
                    foregroundColor?.let { ds.color = it }
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Without LinkMovementMethod, the TextView would not pass taps on to the
            // ClickableSpan.
            mTextView.movementMethod = LinkMovementMethod.getInstance()
        } else if (underline) {
            // EXCLUSIVE_EXCLUSIVE keeps text appended later from picking up this span.
            mSpanBuilder.setSpan(UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // For clickable pieces, this span sets the colour in addition to updateDrawState.
        foregroundColor?.let {
            mSpanBuilder.setSpan(ForegroundColorSpan(it), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        size?.let {
            // The sp size is converted with the view's display metrics and truncated by toInt; 14
            // sp at a scaled density of 2 gives 28 px.
            val px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                it.toFloat(),
                mTextView.resources.displayMetrics
            )
            mSpanBuilder.setSpan(AbsoluteSizeSpan(px.toInt()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return this
    }
}
