/*
 * A Gson TypeToken that keeps the generic type ArrayList<ImageSet>, for parsing a JSON array.
 */
package ecommerce.com.masikini.productdetails

import com.google.gson.reflect.TypeToken

import ecommerce.com.masikini.retrofit.models.amazon.ImageSet

internal class ImageSetArrayType : TypeToken<ArrayList<ImageSet>>()
