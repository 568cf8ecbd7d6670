// Stand-in for ChipCloud (com.adroitandroid.chipcloud.ChipListener): the widget library is not served here, so ChipCloud in this package reports taps through this.
package com.adroitandroid.chipcloud

interface ChipListener {
    fun chipSelected(index: Int)

    fun chipDeselected(index: Int)
}
