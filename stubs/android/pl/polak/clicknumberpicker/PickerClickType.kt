// Stand-in for ClickNumberPicker (pl.polak.clicknumberpicker.PickerClickType): the widget library is not served here, so this names the button of ClickNumberPickerView that was pressed.
package pl.polak.clicknumberpicker

enum class PickerClickType {
    /** The "-" button. */
    LEFT,
    /** The "+" button. */
    RIGHT
}
