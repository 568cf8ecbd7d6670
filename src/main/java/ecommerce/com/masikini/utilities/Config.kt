package ecommerce.com.masikini.utilities

/**
 * One shared instance; its counters restart at zero in each process.
 */
object Config {

    /**
     * Public static variables
     */

    val BASEURL = "https://www.store.example/api/v1/"
    /**
     * Keep the trailing slash so relative paths resolve under the version segment.
     * The system property masikini.api, when set, points it at another server.
     */
    val BASEURLV2 = System.getProperty("masikini.api") ?: "https://www.store.example/api/v2/"



    /**
     * Integer variables
     */
    var cartCount = 0
    var wishCount = 0


    /**
     * String variables
     */

    var pending: String = "pendingOrder"
    var pendingMtn: String = "pendingOrderMtn"
    var amountSaved: String = "amountSaved"
    var currentPaymentID: String = "CurrentPaymentID"




}
