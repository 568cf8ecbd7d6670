/*
 * Holds a wallet reply: status, message, debt and WalletHistory entries.
 */
package ecommerce.com.masikini.retrofit.models

class WalletResponse {
    var status:Boolean?=null
    var message:String?=null
    var debt:String?=null
    var results:ArrayList<WalletHistory>?=null
}
