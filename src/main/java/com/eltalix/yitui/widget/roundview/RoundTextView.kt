package com.eltalix.yitui.widget.roundview

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

/**
 * 圆角标签：底色和描边由 delegate 设置，update() 生效
 */
class RoundTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    val delegate = RoundViewDelegate(this, 3, Color.TRANSPARENT)

    init {
        delegate.update()
    }
}

/**
 * The rounded background of a Round* view: a fill and a stroke with a fixed corner radius, greyed out
 * while the view is disabled. A colour the layout gives as android:background becomes the fill.
 */
class RoundViewDelegate(
    private val view: View,
    radiusDp: Int,
    defaultBackgroundColor: Int,
    private var strokeColor: Int = Color.TRANSPARENT
) {
    private val density = view.resources.displayMetrics.density
    private val radius = radiusDp * density
    private var backgroundColor =
        (view.background as? ColorDrawable)?.color ?: defaultBackgroundColor

    fun setBackgroundColor(color: Int) {
        backgroundColor = color
    }

    fun setStrokeColor(color: Int) {
        strokeColor = color
    }

    /**
     * Applies the colours set since the last update.
     */
    fun update() {
        val drawable = GradientDrawable()
        drawable.cornerRadius = radius
        drawable.color = stateColors(backgroundColor, DISABLED_BACKGROUND)
        if (strokeColor != Color.TRANSPARENT) {
            drawable.setStroke(
                (density + 0.5f).toInt(),
                stateColors(strokeColor, DISABLED_STROKE)
            )
        }
        view.background = drawable
    }

    companion object {
        const val DISABLED_BACKGROUND = 0xFFE0E0E0.toInt()
        const val DISABLED_STROKE = 0xFFCCCCCC.toInt()
        const val DISABLED_TEXT = 0xFF888888.toInt()

        /**
         * enabled / disabled colours for one view property
         */
        fun stateColors(enabled: Int, disabled: Int): ColorStateList = ColorStateList(
            arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf()),
            intArrayOf(disabled, enabled)
        )
    }
}
