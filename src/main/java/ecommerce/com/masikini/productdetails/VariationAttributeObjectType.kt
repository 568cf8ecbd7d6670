/*
 * A Gson TypeToken for parsing one VariationAttribute JSON object.
 */
package ecommerce.com.masikini.productdetails

import com.google.gson.reflect.TypeToken

import ecommerce.com.masikini.retrofit.models.amazon.VariationAttribute

internal class VariationAttributeObjectType : TypeToken<VariationAttribute>()
