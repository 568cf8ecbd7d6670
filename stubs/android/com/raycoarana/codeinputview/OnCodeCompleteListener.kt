// Stand-in for CodeInputView (com.raycoarana.codeinputview.OnCodeCompleteListener): the widget library is not served here, so CodeInputView reports a finished code through this.
package com.raycoarana.codeinputview

interface OnCodeCompleteListener {
    fun onCompleted(code: String)
}
