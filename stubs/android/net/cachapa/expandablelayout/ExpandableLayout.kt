// Stand-in for ExpandableLayout (net.cachapa.expandablelayout.ExpandableLayout): the widget library is not served here, so this is a FrameLayout that shows or hides its content.
package net.cachapa.expandablelayout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * Collapsed, its children are gone and it takes no room; expanded, they are shown. It starts
 * collapsed unless the layout sets app:el_expanded="true".
 */
class ExpandableLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : FrameLayout(context, attrs) {

    var isExpanded = attrs?.getAttributeBooleanValue(RES_AUTO, "el_expanded", false) ?: false
        private set

    fun toggle() {
        isExpanded = !isExpanded
        for (i in 0 until childCount) {
            getChildAt(i).visibility = if (isExpanded) View.VISIBLE else View.GONE
        }
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        child.visibility = if (isExpanded) View.VISIBLE else View.GONE
    }

    companion object {
        private const val RES_AUTO = "http://schemas.android.com/apk/res-auto"
    }
}
