/*
 * A Gson TypeToken for parsing a single ImageSet JSON object.
 */
package ecommerce.com.masikini.productdetails

import com.google.gson.reflect.TypeToken

import ecommerce.com.masikini.retrofit.models.amazon.ImageSet

internal class ImageSetObjectType : TypeToken<ImageSet>()
