/*
 * One deals category, stored in Realm with its list of Deal items, a deal count and a position.
 */
package ecommerce.com.masikini.retrofit.models

import com.google.gson.annotations.SerializedName

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import java.io.Serializable

open class UKDealsResult : RealmObject(), Serializable {
    @SerializedName("deals")
    var deals: RealmList<Deal>? = null

/**
 * This returns the same RealmList as deals, typed as a read-only List.
 */
val deals_2: List<Deal>?
    get() = deals
/**
 * position has no JSON name and is left out of toString.
 */
var position: Int=0

    /**
     * Because category is the primary key, Realm keeps at most one row per category.
     */
    @PrimaryKey
    @SerializedName("category")
    var category: String? = null

    @SerializedName("deal_count")
    var dealCount: Int=0

    override fun toString(): String {
        return "UKDealsResult{" +
                "deals = '" + deals + '\''.toString() +
                ",deal_count = '" + dealCount + '\''.toString() +
                ",category = '" + category + '\''.toString() +
                "}"
    }
}
