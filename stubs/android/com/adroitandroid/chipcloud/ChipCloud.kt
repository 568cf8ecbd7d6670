// Stand-in for ChipCloud (com.adroitandroid.chipcloud.ChipCloud): the widget library is not served here, so this is a small FlowLayout of tappable text chips set up through ChipCloud.Configure.
package com.adroitandroid.chipcloud

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView

/**
 * Shows one chip per label. In SINGLE mode tapping a chip selects it and deselects the one
 * selected before; tapping the selected chip deselects it. REQUIRED works the same, except that
 * the selected chip stays selected when tapped. MULTI toggles each chip on its own, and NONE
 * ignores taps. Every change is reported to the ChipListener with the chip's index.
 */
class ChipCloud @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : FlowLayout(context, attrs) {

    enum class Mode {
        SINGLE,
        MULTI,
        REQUIRED,
        NONE
    }

    private var selectedColor = Color.parseColor("#ff8515")
    private var selectedFontColor = Color.WHITE
    private var deselectedColor = Color.parseColor("#e1e1e1")
    private var deselectedFontColor = Color.parseColor("#333333")
    private var selectTransitionMS = 0
    private var deselectTransitionMS = 0
    private var mode = Mode.SINGLE
    private var chipListener: ChipListener? = null
    private val chips = ArrayList<Chip>()

    private fun addChips(labels: Array<out String?>) {
        for (label in labels) {
            val chip = Chip(context, label ?: "", chips.size)
            chips.add(chip)
            addView(chip)
        }
    }

    /**
     * Selects the chip at index as a tap would, deselecting the others unless in MULTI mode, and
     * tells the listener. A chip already selected is left as it is.
     */
    fun setSelectedChip(index: Int) {
        if (mode == Mode.NONE || chips[index].isSelected) return
        if (mode != Mode.MULTI) {
            for (i in chips.indices) {
                if (i != index && chips[i].isSelected) deselect(i)
            }
        }
        select(index)
    }

    private fun onChipClick(index: Int) {
        if (!chips[index].isSelected) {
            setSelectedChip(index)
        } else if (mode == Mode.SINGLE || mode == Mode.MULTI) {
            deselect(index)
        }
    }

    private fun select(index: Int) {
        chips[index].show(true, selectTransitionMS)
        chipListener?.chipSelected(index)
    }

    private fun deselect(index: Int) {
        chips[index].show(false, deselectTransitionMS)
        chipListener?.chipDeselected(index)
    }

    private inner class Chip(context: Context, label: String, index: Int) : TextView(context) {
        private val shape = GradientDrawable()
        private var color = deselectedColor

        init {
            val density = resources.displayMetrics.density
            text = label
            gravity = android.view.Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setPadding((12 * density).toInt(), (6 * density).toInt(), (12 * density).toInt(), (6 * density).toInt())
            shape.cornerRadius = 16 * density
            shape.setColor(color)
            background = shape
            setTextColor(deselectedFontColor)
            setOnClickListener { onChipClick(index) }
        }

        fun show(selected: Boolean, transitionMS: Int) {
            isSelected = selected
            setTextColor(if (selected) selectedFontColor else deselectedFontColor)
            val target = if (selected) selectedColor else deselectedColor
            if (transitionMS > 0) {
                val animator = ValueAnimator.ofArgb(color, target)
                animator.duration = transitionMS.toLong()
                animator.addUpdateListener { shape.setColor(it.animatedValue as Int) }
                animator.start()
            } else {
                shape.setColor(target)
            }
            color = target
        }
    }

    /** Collects the settings, then build() applies them to the chip cloud and adds the chips. */
    class Configure {
        private var chipCloud: ChipCloud? = null
        private var selectedColor: Int? = null
        private var selectedFontColor: Int? = null
        private var deselectedColor: Int? = null
        private var deselectedFontColor: Int? = null
        private var selectTransitionMS: Int? = null
        private var deselectTransitionMS: Int? = null
        private var labels: Array<out String?> = arrayOf()
        private var mode: Mode? = null
        private var gravity: FlowLayout.Gravity? = null
        private var chipListener: ChipListener? = null

        fun chipCloud(chipCloud: ChipCloud): Configure {
            this.chipCloud = chipCloud
            return this
        }

        fun selectedColor(selectedColor: Int): Configure {
            this.selectedColor = selectedColor
            return this
        }

        fun selectedFontColor(selectedFontColor: Int): Configure {
            this.selectedFontColor = selectedFontColor
            return this
        }

        fun deselectedColor(deselectedColor: Int): Configure {
            this.deselectedColor = deselectedColor
            return this
        }

        fun deselectedFontColor(deselectedFontColor: Int): Configure {
            this.deselectedFontColor = deselectedFontColor
            return this
        }

        fun selectTransitionMS(selectTransitionMS: Int): Configure {
            this.selectTransitionMS = selectTransitionMS
            return this
        }

        fun deselectTransitionMS(deselectTransitionMS: Int): Configure {
            this.deselectTransitionMS = deselectTransitionMS
            return this
        }

        fun labels(labels: Array<out String?>): Configure {
            this.labels = labels
            return this
        }

        fun mode(mode: Mode): Configure {
            this.mode = mode
            return this
        }

        fun gravity(gravity: FlowLayout.Gravity): Configure {
            this.gravity = gravity
            return this
        }

        fun chipListener(chipListener: ChipListener): Configure {
            this.chipListener = chipListener
            return this
        }

        fun build() {
            val cloud = chipCloud ?: throw IllegalStateException("chipCloud(ChipCloud) must be set before build()")
            selectedColor?.let { cloud.selectedColor = it }
            selectedFontColor?.let { cloud.selectedFontColor = it }
            deselectedColor?.let { cloud.deselectedColor = it }
            deselectedFontColor?.let { cloud.deselectedFontColor = it }
            selectTransitionMS?.let { cloud.selectTransitionMS = it }
            deselectTransitionMS?.let { cloud.deselectTransitionMS = it }
            mode?.let { cloud.mode = it }
            gravity?.let { cloud.gravity = it }
            chipListener?.let { cloud.chipListener = it }
            cloud.addChips(labels)
        }
    }
}
