/*
 * Supplies type-ahead suggestions as a cursor adapter over a fixed list of suggestion objects.
 * Each time the adapter filters, runQueryOnBackgroundThread builds a new in-memory cursor. That
 * cursor copies every suggestion name and keeps those that start with the typed text, ignoring
 * case. It exposes an "_id" column and a "result" column, and the adapter binds "result" to the
 * single text view of the platform's simple list row.
 */
package ecommerce.com.masikini.search

import android.content.Context
import android.database.AbstractCursor
import android.database.Cursor
import android.text.TextUtils

import androidx.cursoradapter.widget.SimpleCursorAdapter

import ecommerce.com.masikini.retrofit.models.SuggestionObject

import java.util.ArrayList
import java.util.Locale

/**
 * Starts with a null cursor; rows appear only once filtering produces a SuggestionsCursor.
 */
internal class SuggestionAdapter(context: Context, results: ArrayList<SuggestionObject>?) :
    SimpleCursorAdapter(
        context, android.R.layout.simple_list_item_1, null, mVisible, mViewIds, 0
    ) {
    val suggestions: ArrayList<SuggestionObject>?

    init {
        suggestions = results
    }

    override fun runQueryOnBackgroundThread(constraint: CharSequence): Cursor {
        return SuggestionsCursor(constraint)
    }

    /**
     * Read-only cursor over a filtered list of names; only getLong on column 0 and getString on
     * column 1 return values.
     */
    inner class SuggestionsCursor(constraint: CharSequence) :
        AbstractCursor() {

        private val mResults: ArrayList<String>

        override fun getCount(): Int {
            return mResults.size
        }

        override fun getColumnNames(): Array<String> {
            return mFields
        }

        /**
         * The row position serves as the "_id" value that cursor adapters need.
         */
        override fun getLong(column: Int): Long {
            if (column == 0) {
                return mPos.toLong()
            }
            throw UnsupportedOperationException("unimplemented")
        }

        override fun getString(column: Int): String {
            if (column == 1) {
                // mPos is the cursor's current row, kept by AbstractCursor as it moves.
                return mResults[mPos]
            }
            throw UnsupportedOperationException("unimplemented")
        }

        override fun getShort(column: Int): Short {
            throw UnsupportedOperationException("unimplemented")
        }

        override fun getInt(column: Int): Int {
            throw UnsupportedOperationException("unimplemented")
        }

        override fun getFloat(column: Int): Float {
            throw UnsupportedOperationException("unimplemented")
        }

        override fun getDouble(column: Int): Double {
            throw UnsupportedOperationException("unimplemented")
        }

        /**
         * Rows are never reported as null, since every stored name is non-null.
         */
        override fun isNull(column: Int): Boolean {
            return false
        }

        init {
            // Throws if the adapter was built with a null list or any suggestion has a null name.
            val size =
                suggestions!!.size
            mResults = ArrayList(size)
            for (result in suggestions) {
                mResults.add(result.name!!)
            }

            // An empty constraint keeps every name. Otherwise matching is a case-insensitive
            // prefix test: for "Sh", the names Shoes, shirt and Bag leave Shoes and shirt.
            if (!TextUtils.isEmpty(constraint)) {
                val match = constraint.toString().lowercase(Locale.ROOT)

                val it = mResults.iterator()
                while (it.hasNext()) {
                    val cur = it.next().lowercase(Locale.ROOT)
                    if (!cur.startsWith(match)) {
                        it.remove()
                    }
                }
            }
        }
    }

    companion object {

        /** Column names exposed by the suggestions cursor.  */
        private val mFields = arrayOf(
            "_id",
            "result"
        )

        // Field names for the values we'd like to see returned
        private val mVisible =
            arrayOf("result")
        // Mapping of TO value - which is just the one item
        private val mViewIds = intArrayOf(
            android.R.id.text1
        )
    }
}
