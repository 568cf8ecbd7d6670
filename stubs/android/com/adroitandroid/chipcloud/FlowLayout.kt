// Stand-in for ChipCloud's FlowLayout (com.adroitandroid.chipcloud.FlowLayout): the widget library is not served here, so this is a small layout that places its children in rows, wrapping when a row is full.
package com.adroitandroid.chipcloud

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

open class FlowLayout(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {

    enum class Gravity {
        STAGGERED
    }

    /**
     * This stub never reads gravity: rows always start at the left edge, unlike ChipCloud's
     * FlowLayout, whose onLayout places each row according to its gravity.
     */
    var gravity = Gravity.STAGGERED

    private val GAP = 8

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        var x = 0
        var y = 0
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            if (x > 0 && x + child.measuredWidth > width) {
                x = 0
                y += rowHeight
                rowHeight = 0
            }
            x += child.measuredWidth + GAP
            rowHeight = Math.max(rowHeight, child.measuredHeight + GAP)
        }
        setMeasuredDimension(width, resolveSize(y + rowHeight, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var x = 0
        var y = 0
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (x > 0 && x + child.measuredWidth > r - l) {
                x = 0
                y += rowHeight
                rowHeight = 0
            }
            child.layout(x, y, x + child.measuredWidth, y + child.measuredHeight)
            x += child.measuredWidth + GAP
            rowHeight = Math.max(rowHeight, child.measuredHeight + GAP)
        }
    }
}
