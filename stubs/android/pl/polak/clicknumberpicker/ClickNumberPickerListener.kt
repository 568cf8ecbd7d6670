// Stand-in for ClickNumberPicker (pl.polak.clicknumberpicker.ClickNumberPickerListener): the widget library is not served here, so ClickNumberPickerView reports its changes through this.
package pl.polak.clicknumberpicker

fun interface ClickNumberPickerListener {
    fun onValueChange(previousValue: Float, currentValue: Float, pickerClickType: PickerClickType)
}
