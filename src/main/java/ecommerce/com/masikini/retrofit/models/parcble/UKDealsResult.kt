/*
 * Serializable bundle of deals for one category, with a deal count and a position. Count and
 * position arrive as non-null Int but are kept in nullable properties, and toString omits
 * position.
 */
package ecommerce.com.masikini.retrofit.models.parcble

import ecommerce.com.masikini.retrofit.models.Deal

import java.io.Serializable
import java.util.ArrayList

open class UKDealsResult constructor(var _deals: ArrayList<Deal>, dealCount: Int, var category: String, position: Int) : Serializable {
    var dealCount: Int? = dealCount
    var position: Int? = position

    override fun toString(): String {
        return "UKDealsResult{" +
                "deals = '" + _deals + '\'' +
                ",deal_count = '" + dealCount + '\'' +
                ",category = '" + category + '\'' +
                '}'
    }
}
