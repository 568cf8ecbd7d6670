package ecommerce.com.masikini.productdetails

import com.google.gson.reflect.TypeToken

import ecommerce.com.masikini.retrofit.models.amazon.Variation

//Object Generic for Amazon Variations
internal class VariationObjectType : TypeToken<Variation>()
