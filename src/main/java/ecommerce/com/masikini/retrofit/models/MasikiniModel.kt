/*
 * Mutable Gson model shared by several requests and responses. Each secondary constructor fills
 * one group of request fields and leaves the rest null. Response fields such as status, message,
 * results, Items and itemList are filled when JSON is parsed. Every property is nullable and
 * defaults to null, so a key missing from the JSON stays null. With default Gson settings null
 * fields are left out when serializing, so a request carries only the group its constructor set.
 */
package ecommerce.com.masikini.retrofit.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MasikiniModel {
    @Expose
    var status: Boolean? = null

    @SerializedName("message")
    var returnedMessage: String? = null

    // Getter renamed so it does not clash with the getter of the Items property
    @get:JvmName("getItems_2")
    var items: String? = null

    @Expose
    var maxPrice: String? = null

    @Expose
    var pageNumber: String? = null

    @Expose
    var description: ArrayList<String>? = null

    /**
     * Separate from price: this property reads and writes the JSON key price_.
     */
    @Expose
    var price_: String? = null

    var android: String? = null
    var userId: String? = null
    var itemId: String? = null
    var paymentId: String? = null
    var itemQuantity: String? = null
    

    @Expose
    var result: String? = null

    @Expose
    var results: ArrayList<_results>? = null


    /**
     * One entry of the results array. Each field maps to the key of the same name, except
     * eligibleForPrime, which is read from prime.
     */
    inner class _results {
        @SerializedName("prime")
        var eligibleForPrime: Boolean? = null

        @Expose
        var amountSaved: String? = null

        @Expose
        var image: String? = null

        @Expose
        var title: String? = null

        @Expose
        var price: String? = null

        @Expose
        var url: String? = null

        @Expose
        var price_: String? = null

        @Expose
        var itemId: String? = null

        @Expose
        var percentageSaved: String? = null

        @Expose
        var itemProvider: String? = null

        @Expose
        var itemImage: String? = null

        @Expose
        var itemName: String? = null
    }

    /**
     * Wrapper matching JSON where Items holds an item array of _Item objects.
     */
    inner class _Items {
        @Expose
        var item: ArrayList<_Item>? = null
    }

    inner class _Item {
        @Expose
        var asin: String? = null

        @Expose
        var parentASIN: String? = null

        @Expose
        var detailPageURL: String? = null
    }

    /**
     * Has no fields, so any content under operationRequest is dropped when parsed.
     */
    inner class OperationRequest {

    }

    @Expose
    var error: String? = null

    @Expose
    var Items: _Items? = null

    @Expose
    var operationRequest: OperationRequest? = null

    @Expose
    var title: String? = null

    @Expose
    var url: String? = null

    @Expose
    var name: String? = null

    @Expose
    var price: String? = null

    @Expose
    var images: ArrayList<String>? = null


    inner class _itemList {
        @Expose
        var title: String? = null

        @Expose
        var image: String? = null

        @Expose
        var amountSaved: String? = null

        @Expose
        var price_: String? = null

        @Expose
        var percentageSaved: String? = null

        @Expose
        var url: String? = null

        @Expose
        var price: String? = null

        var etitle: String? = null

        @Expose
        var itemId: String? = null

        var eprice: kotlin.String? = null

        constructor()

        /**
         * Sets only five fields; amountSaved, price_, percentageSaved, etitle and eprice stay
         * null.
         */
        constructor(title: String, image: String, itemId: String, url: String, price: String) {
            this.title = title
            this.image = image
            this.itemId = itemId
            this.url = url
            this.price = price

        }

    }

    @Expose
    var itemList: ArrayList<_itemList>? = null

    /**
     * The no-argument constructor lets Gson create the object before it fills the fields from
     * JSON.
     */
    constructor() {

    }

    constructor(android: String, userId: String, itemId: String,
                paymentId: String, itemQuantity: String) {
        this.android = android
        this.userId = userId
        this.itemId = itemId
        this.paymentId = paymentId
        this.itemQuantity = itemQuantity
        
    }

    constructor(itemList: ArrayList<_itemList>) {
        this.itemList = itemList
    }

    constructor(name: String, price: String, images: ArrayList<String>) {
        this.name = name
        this.price = price
        this.images = images
    }

    /**
     * For example, MasikiniModel("shoes", "500", "1") serializes by default as
     * {"items":"shoes","maxPrice":"500","pageNumber":"1"}.
     */
    constructor(items: String, maxPrice: String, pageNumber: String) {
        this.items = items
        this.maxPrice = maxPrice
        this.pageNumber = pageNumber
    }
    constructor(url:String){
        this.url = url
    }

}
