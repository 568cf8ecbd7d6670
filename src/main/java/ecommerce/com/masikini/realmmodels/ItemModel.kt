/*
 * Realm-persisted product listing keyed by productID, holding URLs, title, provider, old price and
 * saving text. The two argument constructors fill the same fields and differ only in whether
 * domain is passed in or set to an empty string. Brand, id, quantity, status and userName are
 * never set by a constructor, so callers assign them afterwards.
 */
package ecommerce.com.masikini.realmmodels

import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import java.math.BigDecimal

open class ItemModel : RealmObject {

    @PrimaryKey
    var productID:String? = null
    @Ignore
    var productPrice:BigDecimal? = null
    var productBrand:String? = null
    var productImageURL:String? = null
    var productTitle:String? = null
    var productURL:String? = null
    var id:Int = 0
    var quantity:String? = null
    var status:String? = null
    var userName:String? = null
    var productProvider:String? = null
    /**
     * Old price and saving percentage are kept as text, not numbers, so any arithmetic on them
     * needs parsing first.
     */
    var oldPrice:String? = null
    var savePercent:String? = null
    var eligibleForPrime:Boolean? = null
    var domain:String? = null

    constructor() : super()


    /**
     * Leaves domain as an empty string rather than null.
     */
    constructor(productID:String,productURL:String,productImageURL:String,productTitle:String,productPrice: BigDecimal,productProvider:String,oldPrice:String,savePercent:String,isEligibleForPrime:Boolean?) : super() {

        this.savePercent = savePercent;
        this.oldPrice = oldPrice;
        this.productID = productID;
        this.productURL = productURL;
        this.productImageURL = productImageURL;
        this.productTitle = productTitle;
        this.productPrice = productPrice;
        this.productProvider = productProvider;
        this.eligibleForPrime = isEligibleForPrime
        this.domain = ""
    }


    /**
     * Same as the constructor above, plus an explicit domain.
     */
    constructor(productID:String,productURL:String,productImageURL:String,productTitle:String,productPrice:BigDecimal,productProvider:String,oldPrice:String,savePercent:String,isEligibleForPrime:Boolean?,domain: String) : this() {

        this.savePercent = savePercent;
        this.oldPrice = oldPrice;
        this.productID = productID;
        this.productURL = productURL;
        this.productImageURL = productImageURL;
        this.productTitle = productTitle;
        this.productPrice = productPrice;
        this.productProvider = productProvider;
        this.eligibleForPrime = isEligibleForPrime;
        this.domain = domain


    }

}
