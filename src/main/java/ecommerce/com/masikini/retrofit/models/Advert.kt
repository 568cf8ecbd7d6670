/*
 * Holds one advert read from JSON by Gson, with each property bound to its JSON key through
 * @SerializedName. Gson fills fields by reflection rather than through the constructor, so a key
 * absent from the JSON leaves a non-null property null. Java serialization of an Advert also needs
 * the nested Images objects to be serializable.
 */
package ecommerce.com.masikini.retrofit.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Advert (

	@SerializedName("description") val description : String,
	@SerializedName("imageUrls") val imageUrls : List<String>,
	@SerializedName("images") val images : List<Images>,
	@SerializedName("price") val price : Long,
	@SerializedName("priceValuation") val priceValuation : String,
	@SerializedName("title") val title : String,
	@SerializedName("formattedMakeModel") val formattedMakeModel : String,
	@SerializedName("mainImageUrl") val mainImageUrl : String,
	@SerializedName("products") val products : String,
	@SerializedName("stockRevisionNumber") val stockRevisionNumber : String,
	@SerializedName("channel") val channel : String,
	@SerializedName("advertSaved") val advertSaved : Boolean,
	@SerializedName("showDealBuilder") val showDealBuilder : Boolean,
	@SerializedName("isPartExAvailable") val isPartExAvailable : Boolean,
	@SerializedName("hasWarrantyDirect") val hasWarrantyDirect : Boolean,
	@SerializedName("hasGalleryDealerBanner") val hasGalleryDealerBanner : Boolean,
	@SerializedName("showIncludesVATText") val showIncludesVATText : Boolean,
	@SerializedName("isManufacturerApproved") val isManufacturerApproved : Boolean,
	@SerializedName("stockType") val stockType : String,
	@SerializedName("price_") val price_ : Long
) : Serializable
