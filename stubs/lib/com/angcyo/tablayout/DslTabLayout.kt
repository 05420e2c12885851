/*
 * Stand-in for DslTabLayout (com.angcyo.tablayout): only the members the app calls.
 */
package com.angcyo.tablayout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.TextView
import kotlin.math.abs
import kotlin.math.max

/**
 * A horizontal row of tabs: its children, laid out left to right and centred vertically; it scrolls by dragging
 * when they are wider than it. A click on a child selects it. The selected child is isSelected, TextView children
 * take tabSelectColor or tabDeselectColor, and [tabIndicator] is drawn behind the selected one.
 */
open class DslTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewGroup(context, attrs) {

    /** Index of the selected child, -1 until one is selected. */
    var currentItemIndex: Int = -1
        private set

    val tabIndicator = DslTabIndicator()

    val dslSelector = DslSelector()

    private val tabLayoutConfig = DslTabLayoutConfig(this)

    private val indicatorPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val indicatorRect = RectF()

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    private var downX = 0f

    private var lastX = 0f

    private var dragging = false

    init {
        setWillNotDraw(false)
        // The indicator colour comes from the theme's colorAccent in this stub, because its
        // DslTabIndicator has no colour of its own, unlike the library's, which has
        // indicatorColor.
        val a = context.obtainStyledAttributes(intArrayOf(android.R.attr.colorAccent))
        indicatorPaint.color = a.getColor(0, Color.DKGRAY)
        a.recycle()
        tabIndicator.indicatorHeight = (2 * resources.displayMetrics.density).toInt()
    }

    fun configTabLayoutConfig(config: DslTabLayoutConfig.() -> Unit) {
        tabLayoutConfig.config()
    }

    /** Selects the child [index] (an index outside the children is ignored) and, if [notify], tells the listener. */
    fun setCurrentItem(index: Int, notify: Boolean = true, fromUser: Boolean = false) {
        if (index < 0 || index >= childCount) return
        val fromIndex = currentItemIndex
        currentItemIndex = index
        dslSelector.updateStyle()
        if (notify) {
            tabLayoutConfig.selectIndexChange(fromIndex, listOf(index), fromIndex == index, fromUser)
        }
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        child.setOnClickListener { setCurrentItem(indexOfChild(it), true, true) }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val verticalPadding = paddingTop + paddingBottom
        val unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        var contentWidth = 0
        var contentHeight = 0
        forEachTab { child, lp ->
            child.measure(
                getChildMeasureSpec(unspecified, 0, lp.width),
                getChildMeasureSpec(heightMeasureSpec, verticalPadding + lp.topMargin + lp.bottomMargin, lp.height)
            )
            contentWidth += child.measuredWidth + lp.leftMargin + lp.rightMargin
            contentHeight = max(contentHeight, child.measuredHeight + lp.topMargin + lp.bottomMargin)
        }
        val width = resolveSize(contentWidth + paddingLeft + paddingRight, widthMeasureSpec)
        val height = resolveSize(contentHeight + verticalPadding, heightMeasureSpec)
        // match_parent children take the final height
        forEachTab { child, lp ->
            if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                val childHeight = max(0, height - verticalPadding - lp.topMargin - lp.bottomMargin)
                child.measure(
                    MeasureSpec.makeMeasureSpec(child.measuredWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY)
                )
            }
        }
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var left = paddingLeft
        val contentHeight = b - t - paddingTop - paddingBottom
        forEachTab { child, lp ->
            left += lp.leftMargin
            val top = paddingTop + lp.topMargin +
                    (contentHeight - lp.topMargin - lp.bottomMargin - child.measuredHeight) / 2
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
            left += child.measuredWidth + lp.rightMargin
        }
        scrollTo(scrollX.coerceIn(0, maxScrollX()), 0)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val child = getChildAt(currentItemIndex) ?: return
        if (child.visibility == GONE) return
        with(tabIndicator) {
            val width = (if (indicatorWidth < 0) child.width else indicatorWidth) + indicatorWidthOffset
            val height = (if (indicatorHeight < 0) child.height else indicatorHeight) + indicatorHeightOffset
            val centerX = (child.left + child.right) / 2f
            val bottom = if (indicatorStyle == DslTabIndicator.INDICATOR_STYLE_CENTER) {
                (child.top + child.bottom + height) / 2f
            } else {
                child.bottom.toFloat()
            }
            indicatorRect.set(centerX - width / 2f, bottom - height, centerX + width / 2f, bottom)
            canvas.drawRoundRect(indicatorRect, height / 2f, height / 2f, indicatorPaint)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                lastX = ev.x
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> if (!dragging && maxScrollX() > 0 && abs(ev.x - downX) > touchSlop) {
                dragging = true
                lastX = ev.x
                parent?.requestDisallowInterceptTouchEvent(true)
            }
        }
        return dragging
    }

    /**
     * Only dragging scrolls the tabs in this stub, so the scroll stops as soon as the finger
     * lifts, unlike the library's DslTabLayout, which also flings.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (maxScrollX() <= 0) return super.onTouchEvent(event)
        if (event.actionMasked == MotionEvent.ACTION_MOVE) {
            scrollTo((scrollX + lastX - event.x).toInt().coerceIn(0, maxScrollX()), 0)
            lastX = event.x
        }
        return true
    }

    private fun maxScrollX(): Int {
        val last = getChildAt(childCount - 1) ?: return 0
        return max(0, last.right + (last.layoutParams as LayoutParams).rightMargin + paddingRight - width)
    }

    private inline fun forEachTab(action: (View, LayoutParams) -> Unit) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility != GONE) action(child, child.layoutParams as LayoutParams)
        }
    }

    override fun checkLayoutParams(p: ViewGroup.LayoutParams?): Boolean = p is LayoutParams

    override fun generateDefaultLayoutParams(): ViewGroup.LayoutParams =
        LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)

    override fun generateLayoutParams(attrs: AttributeSet?): ViewGroup.LayoutParams = LayoutParams(context, attrs)

    override fun generateLayoutParams(p: ViewGroup.LayoutParams): ViewGroup.LayoutParams = LayoutParams(p)

    class LayoutParams : MarginLayoutParams {
        constructor(c: Context, attrs: AttributeSet?) : super(c, attrs)
        constructor(width: Int, height: Int) : super(width, height)
        constructor(source: ViewGroup.LayoutParams) : super(source)
    }

    /** Colours the tabs by selection. */
    inner class DslSelector {
        fun updateStyle() {
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                val selected = i == currentItemIndex
                child.isSelected = selected
                (child as? TextView)?.setTextColor(
                    if (selected) tabLayoutConfig.tabSelectColor else tabLayoutConfig.tabDeselectColor
                )
            }
            invalidate()
        }
    }
}

/**
 * The indicator behind the selected tab. A negative width or height means the tab's; the offsets are added to
 * them. Style [INDICATOR_STYLE_CENTER] centres it on the tab, any other style puts it at the tab's bottom.
 */
class DslTabIndicator {
    var indicatorWidth: Int = -2
    var indicatorHeight: Int = 0
    var indicatorWidthOffset: Int = 0
    var indicatorHeightOffset: Int = 0
    var indicatorStyle: Int = 0

    companion object {
        const val INDICATOR_STYLE_CENTER = 1
    }
}

/** The tab colours and the selection listener. */
class DslTabLayoutConfig(val tabLayout: DslTabLayout) {

    var tabSelectColor: Int = Color.parseColor("#333333")

    var tabDeselectColor: Int = Color.parseColor("#999999")

    internal var selectIndexChange: (fromIndex: Int, selectIndexList: List<Int>, reselect: Boolean, fromUser: Boolean) -> Unit =
        { _, _, _, _ -> }

    fun setOnSelectIndexChange(action: (fromIndex: Int, selectIndexList: List<Int>, reselect: Boolean, fromUser: Boolean) -> Unit) {
        selectIndexChange = action
    }
}
