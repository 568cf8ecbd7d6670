// Stand-in for CodeInputView (com.raycoarana.codeinputview.CodeInputView): the widget library is not served here, so this is a plain digit field that reports when the whole code is typed.
package com.raycoarana.codeinputview

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText

/**
 * A field for a code of 6 digits. When the last digit is typed the field stops taking input and
 * the complete listeners are called with the code; setEditable(true) lets it take input again.
 */
class CodeInputView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : EditText(context, attrs) {

    private val codeLength = 6
    private val completeListeners = ArrayList<OnCodeCompleteListener>()

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        filters = arrayOf<InputFilter>(InputFilter.LengthFilter(codeLength))
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                if (s.length == codeLength) {
                    setEditable(false)
                    val code = s.toString()
                    for (listener in ArrayList(completeListeners)) {
                        listener.onCompleted(code)
                    }
                }
            }
        })
    }

    fun getCode(): String = text.toString()

    fun addOnCompleteListener(listener: OnCodeCompleteListener) {
        completeListeners.add(listener)
    }

    fun setEditable(editable: Boolean) {
        isFocusable = editable
        isFocusableInTouchMode = editable
        isCursorVisible = editable
        if (editable) requestFocus() else clearFocus()
    }
}
