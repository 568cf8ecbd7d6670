package ecommerce.com.masikini.retrofit.models

/**
 * One wallet history entry. No annotations, as in WalletResponse, so the JSON keys are these
 * property names. amount stays a raw String, which formatCash parses.
 */
class WalletHistory {
    var createdOn: String? = null
    var amount: String? = null
    var type: String? = null
}
