/*
 * Realm-persisted, Serializable cart line holding item details, quantity, cost parts and a
 * creation time. Both argument constructors turn the Double cost into an Int and set curDate to
 * the current time. They differ in whether a quantity or a domain is supplied.
 */
package ecommerce.com.masikini.realmmodels

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.io.Serializable
import java.util.Date

open class CartModel : RealmObject, Serializable {

    /**
     * The primary key is itemId alone, so the same item for two different userId values cannot be
     * stored as separate rows.
     */
    @field:PrimaryKey
    var itemId:String? = null
    var userId:String? = null
    var itemName:String? = null
    var itemImage:String? = null
    var itemUrl:String? = null
    /**
     * Whole-number cost. The constructors fill it with itemCost.toInt(), which truncates toward
     * zero, so 19.99 becomes 19.
     */
    var itemCost:Int = 0
    var qty:Int = 0
    var source:String? = null
    var provider:String? = null
    var variations:String? = null
    var domain:String? = null
    var initialCost:Double? = null
    var commission:Double? = null
    var tax:Double? = null
    var shipping:Double? = null
    var curDate:Date? = null

    constructor() : super()

    /**
     * Takes a domain but no quantity, so qty keeps its default of 0.
     */
    constructor(itemId: String, userId: String, itemName: String, itemImage: String, itemUrl: String, itemCost: Double, source: String, provider:String, variations:String, domain:String, initialCost:Double?, commision:Double?, tax:Double?, shipping:Double?) : super() {
        this.itemId = itemId
        this.userId = userId
        this.itemName = itemName
        this.itemImage = itemImage
        this.itemUrl = itemUrl
        this.itemCost = itemCost.toInt()
        this.source = source
        this.provider = provider
        this.variations = variations
        // Stamped when the object is constructed, not when it is written to Realm.
        this.curDate = Date();
        this.domain = domain
        this.commission = commision
        this.initialCost = initialCost
        this.tax = tax
        this.shipping = shipping
    }


    /**
     * Takes a quantity but no domain, and sets domain to an empty string instead of leaving it
     * null.
     */
    constructor(itemId: String, userId: String, itemName: String, itemImage: String, itemUrl: String, itemCost: Double, qty: Int, source: String, provider:String, variations:String, initialCost:Double?,commision:Double?,tax:Double?,shipping:Double?) : this() {
        this.itemId = itemId
        this.userId = userId
        this.itemName = itemName
        this.itemImage = itemImage
        this.itemUrl = itemUrl
        this.itemCost = itemCost.toInt()
        this.source = source
        this.provider = provider
        this.variations = variations
        this.qty = qty
        this.curDate = Date();
        this.domain = ""
        this.commission = commision
        this.initialCost = initialCost
        this.tax = tax
        this.shipping = shipping
    }



}
