package ecommerce.com.masikini.nav.cars

/**
 * Bundle key for this argument; writer and reader must use the same string.
 */
private const val ARG_PARAM1 = "details"
