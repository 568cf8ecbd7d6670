/*
 * A Gson TypeToken that keeps ArrayList<VariationAttribute>, for parsing a JSON array.
 */
package ecommerce.com.masikini.productdetails

import com.google.gson.reflect.TypeToken

import ecommerce.com.masikini.retrofit.models.amazon.VariationAttribute

internal class VariationAttributeArrayType : TypeToken<ArrayList<VariationAttribute>>()
