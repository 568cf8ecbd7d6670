// Stand-in for ChipCloud (com.adroitandroid.chipcloud.ChipCloud): the widget library is not served here, so this is a small FlowLayout of tappable text chips set up through ChipCloud.Configure.
package com.adroitandroid.chipcloud

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/**
 * One chip per label. In REQUIRED mode one chip is selected at a time: tapping another chip
 * selects it, deselects the one before and tells the ChipListener; tapping the selected chip does
 * nothing.
 */
class ChipCloud(context: Context, attrs: AttributeSet?) : FlowLayout(context, attrs) {

    enum class Mode {
        REQUIRED
    }

    private var selectedColor = 0
    private var selectedFontColor = 0
    private var deselectedColor = 0
    private var deselectedFontColor = 0
    private var chipListener: ChipListener? = null
    private var selected = -1

    fun setSelectedChip(index: Int) {
        if (index == selected) return
        if (selected >= 0) {
            paint(selected, false)
            chipListener?.chipDeselected(selected)
        }
        selected = index
        paint(index, true)
        chipListener?.chipSelected(index)
    }

    private fun paint(index: Int, chosen: Boolean) {
        val chip = getChildAt(index) as TextView
        chip.isSelected = chosen
        chip.setBackgroundColor(if (chosen) selectedColor else deselectedColor)
        chip.setTextColor(if (chosen) selectedFontColor else deselectedFontColor)
    }

    class Configure {
        private lateinit var cloud: ChipCloud
        private var labels: Array<out String?> = arrayOf()

        fun chipCloud(chipCloud: ChipCloud) = apply { cloud = chipCloud }
        fun selectedColor(color: Int) = apply { cloud.selectedColor = color }
        fun selectedFontColor(color: Int) = apply { cloud.selectedFontColor = color }
        fun deselectedColor(color: Int) = apply { cloud.deselectedColor = color }
        fun deselectedFontColor(color: Int) = apply { cloud.deselectedFontColor = color }
        // Chips change colour at once; the transition times are taken and not animated.
        fun selectTransitionMS(millis: Int) = this
        fun deselectTransitionMS(millis: Int) = this
        fun labels(labels: Array<out String?>) = apply { this.labels = labels }
        fun mode(mode: Mode) = this
        fun gravity(gravity: FlowLayout.Gravity) = apply { cloud.gravity = gravity }
        fun chipListener(listener: ChipListener) = apply { cloud.chipListener = listener }

        fun build() {
            for (label in labels) {
                val chip = TextView(cloud.context)
                val index = cloud.childCount
                chip.text = label
                chip.setPadding(24, 12, 24, 12)
                chip.setOnClickListener { cloud.setSelectedChip(index) }
                cloud.addView(chip)
                cloud.paint(index, false)
            }
        }
    }
}
