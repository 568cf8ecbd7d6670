// Stand-in for ClickNumberPicker (pl.polak.clicknumberpicker.ClickNumberPickerView): the widget library is not served here, so this is a small "-  value  +" row of views.
package pl.polak.clicknumberpicker

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A number between 0 and 999. Each press of "-" or "+" moves it by 1, kept within those bounds,
 * and then calls the listener with the old value, the new value and the button pressed. The
 * listener is called even when the value is already at a bound and does not change.
 */
class ClickNumberPickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : LinearLayout(context, attrs) {

    private val minValue = 0f
    private val maxValue = 999f
    private val step = 1f

    private var pickerValue = minValue
    private var listener: ClickNumberPickerListener? = null

    private val leftButton = Button(context)
    private val valueText = TextView(context)
    private val rightButton = Button(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        leftButton.text = "-"
        rightButton.text = "+"
        valueText.gravity = Gravity.CENTER
        val padding = (8 * resources.displayMetrics.density).toInt()
        valueText.setPadding(padding, 0, padding, 0)
        addView(leftButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(valueText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(rightButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        leftButton.setOnClickListener { changeValue(pickerValue - step, PickerClickType.LEFT) }
        rightButton.setOnClickListener { changeValue(pickerValue + step, PickerClickType.RIGHT) }
        showValue()
    }

    fun setClickNumberPickerListener(listener: ClickNumberPickerListener) {
        this.listener = listener
    }

    fun getValue(): Float = pickerValue

    /**
     * Sets the value, kept within the bounds. With notifyListener false the listener is not
     * called; otherwise it is, with RIGHT for a rise and LEFT for anything else.
     */
    fun setPickerValue(value: Float, notifyListener: Boolean = true) {
        val type = if (value > pickerValue) PickerClickType.RIGHT else PickerClickType.LEFT
        if (notifyListener) {
            changeValue(value, type)
        } else {
            pickerValue = bound(value)
            showValue()
        }
    }

    private fun changeValue(value: Float, type: PickerClickType) {
        val previous = pickerValue
        pickerValue = bound(value)
        showValue()
        listener?.onValueChange(previous, pickerValue, type)
    }

    private fun bound(value: Float): Float = Math.min(maxValue, Math.max(minValue, value))

    private fun showValue() {
        valueText.text = if (pickerValue == Math.floor(pickerValue.toDouble()).toFloat())
            pickerValue.toInt().toString() else pickerValue.toString()
    }
}
