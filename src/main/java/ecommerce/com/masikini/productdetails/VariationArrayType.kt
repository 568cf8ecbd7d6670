package ecommerce.com.masikini.productdetails

import com.google.gson.reflect.TypeToken

import ecommerce.com.masikini.retrofit.models.amazon.Variation

//List Generic for Amazon Variations
internal class VariationArrayType : TypeToken<ArrayList<Variation>>()
