// Stand-in for ChipCloud (com.adroitandroid.chipcloud.FlowLayout): the widget library is not served here, so this is a small layout that places its children in rows, wrapping when a row is full.
package com.adroitandroid.chipcloud

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/**
 * Lays children out left to right, starting a new row when the next child does not fit. Gravity
 * places each row: LEFT, RIGHT and CENTER move the whole row, STAGGERED spreads the spare width of
 * every full row evenly between its children.
 */
open class FlowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : ViewGroup(context, attrs) {

    enum class Gravity {
        LEFT,
        RIGHT,
        CENTER,
        STAGGERED
    }

    var gravity = Gravity.LEFT
        set(value) {
            field = value
            requestLayout()
        }

    private val spacing = (6 * resources.displayMetrics.density).toInt()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxWidth = if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE
                else MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        var widest = 0
        var height = 0
        for (row in rows(maxWidth, true, widthMeasureSpec, heightMeasureSpec)) {
            widest = Math.max(widest, rowWidth(row))
            height += rowHeight(row) + if (height > 0) spacing else 0
        }
        setMeasuredDimension(resolveSize(widest + paddingLeft + paddingRight, widthMeasureSpec),
                resolveSize(height + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val available = r - l - paddingLeft - paddingRight
        val rows = rows(available, false, 0, 0)
        var y = paddingTop
        for ((rowIndex, row) in rows.withIndex()) {
            val spare = Math.max(0, available - rowWidth(row))
            var x = paddingLeft + when (gravity) {
                Gravity.RIGHT -> spare
                Gravity.CENTER -> spare / 2
                else -> 0
            }
            val extraGap = if (gravity == Gravity.STAGGERED && row.size > 1 && rowIndex < rows.size - 1)
                spare / (row.size - 1) else 0
            for (child in row) {
                child.layout(x, y, x + child.measuredWidth, y + child.measuredHeight)
                x += child.measuredWidth + spacing + extraGap
            }
            y += rowHeight(row) + spacing
        }
    }

    /** Splits the visible children into rows no wider than maxWidth, measuring them first if asked. */
    private fun rows(maxWidth: Int, measure: Boolean, widthMeasureSpec: Int, heightMeasureSpec: Int): List<List<View>> {
        val rows = ArrayList<List<View>>()
        var row = ArrayList<View>()
        var x = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            if (measure) measureChild(child, widthMeasureSpec, heightMeasureSpec)
            if (row.isNotEmpty() && x + spacing + child.measuredWidth > maxWidth) {
                rows.add(row)
                row = ArrayList()
                x = 0
            }
            x += child.measuredWidth + if (row.isEmpty()) 0 else spacing
            row.add(child)
        }
        if (row.isNotEmpty()) rows.add(row)
        return rows
    }

    private fun rowWidth(row: List<View>): Int =
            row.fold(0) { width, child -> width + child.measuredWidth } + spacing * Math.max(0, row.size - 1)

    private fun rowHeight(row: List<View>): Int = row.fold(0) { height, child -> Math.max(height, child.measuredHeight) }
}
