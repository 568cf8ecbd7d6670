/*
 * Declares the app's backend HTTP API as a Retrofit service interface, covering catalogue, product
 * details, car search, deals, login and sign-up, cart, wishlist, orders, wallet and payments.
 * Retrofit builds the implementation at runtime, so each method only describes a request, and
 * nothing is sent until the returned Call is executed or enqueued. Most user-specific methods take
 * the session token as a "token" query parameter, while form-encoded methods put their other
 * values in the request body. Most methods parse into the shared V2Response type. The three
 * users/update methods all hit the same endpoint and differ only in which form fields they send.
 * In add_to_cart and buy_now, Retrofit leaves a nullable Double field out of the body when it is
 * null.
 */
package ecommerce.com.masikini.retrofit

import ecommerce.com.masikini.retrofit.models.CarDetailsModel
import ecommerce.com.masikini.retrofit.models.CarOptionsModel
import ecommerce.com.masikini.retrofit.models.CarSearchModel
import ecommerce.com.masikini.retrofit.models.CarTaxModel
import ecommerce.com.masikini.retrofit.models.SuggestionsResponse
import ecommerce.com.masikini.retrofit.models.UKDeals
import ecommerce.com.masikini.retrofit.models.V2Response
import ecommerce.com.masikini.retrofit.models.WalletResponse
import ecommerce.com.masikini.retrofit.models.amazon.AmazonResponse
import ecommerce.com.masikini.retrofit.models.ebay.EbayResponse
import ecommerce.com.masikini.retrofit.models.taobao.Taobao

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Get the implementation from Retrofit's create(), which resolves every relative path below
 * against the builder's base URL. Each returned Call can be executed only once, so clone() it to
 * retry.
 */
interface RetrofitInterface {

    @GET("images/mobile_subcategories/{sub_category}")
    fun get_all_sub_categories(@Path("sub_category")sub_category: String):Call<V2Response>

    @GET("product/eb/{itemId}")
    fun ebayDetail(@Path("itemId")itemId:String):Call<EbayResponse>

    /**
     * The domain is sent as a query string, so amazonDetail("A1", "d") requests
     * product/am/A1?domain=d.
     */
    @GET("product/am/{itemId}")
    fun amazonDetail(@Path("itemId")itemId:String,@Query("domain")domain:String ):Call<AmazonResponse>

    /**
     * This endpoint and tmallDetail both parse into the Taobao model and differ only in the path
     * prefix, ch_tb or ch_tm.
     */
    @GET("product/ch_tb/{itemId}")
    fun taobaoDetail(@Path("itemId")itemId:String):Call<Taobao>

    /**
     * This method shares the Taobao response model with taobaoDetail.
     */
    @GET("product/ch_tm/{itemId}")
    fun tmallDetail(@Path("itemId")itemId:String):Call<Taobao>

    /**
     * The limit is appended as ?limit=N. The response parses into UKDeals, the same model usDeals
     * uses.
     */
    @GET("product/ebUKDeals")
    fun ukDeals(@Query("limit")limit:Int):Call<UKDeals>

    /**
     * This reuses the UKDeals model for the US endpoint, so both deal lists must share one JSON
     * shape.
     */
    @GET("product/ebUSDeals")
    fun usDeals(@Query("limit")limit:Int):Call<UKDeals>

    /**
     * This request takes no parameters and sends no session token.
     */
    @GET("search/getSuggestions")
    fun getSuggestions():Call<SuggestionsResponse>

    /**
     * The Kotlin defaults fill page, sort and filter when callers omit them. Retrofit drops only
     * null query values, not empty strings, so carSearch("a", "b", "1", "2") requests
     * cars/search?make=a&model=b&price-from=1&price-to=2&page=1&sort=&onesearchad=.
     */
    @GET("cars/search")
    fun carSearch(@Query("make")make:String, @Query("model")model:String,
                  @Query("price-from")priceFrom:String, @Query("price-to")priceTo: String, @Query("page")page:Int=1, @Query("sort") sort: String = "", @Query("onesearchad")filter:String=""):Call<CarSearchModel>

    @FormUrlEncoded
    @POST("cars/proxy")
    fun getCarOptions(@Field("url")url:String):Call<CarOptionsModel>

    /**
     * All three values are sent as strings in the form body, so a year of 2015 is sent as
     * year=2015.
     */
    @FormUrlEncoded
    @POST("cars/taxes")
    fun getTaxes(@Field("make")make:String, @Field("model")model:String, @Field("year") year: String):Call<CarTaxModel>

    /**
     * The carId is URL-encoded into the path segment before the request is sent.
     */
    @GET("cars/details/{carId}")
    fun getCarDetails(@Path("carId")carId:String):Call<CarDetailsModel>

    @GET
    fun webResponse(@Url url:String):Call<ResponseBody>


    /**
     * The category is encoded into the last path segment. The response parses into V2Response, as
     * with get_all_sub_categories.
     */
    @GET("images/mobile/{category}")
    fun get_all_categories(@Path("category")category:String):Call<V2Response>

    /**
     * The amount, user, phone and transaction id go in the form body, and the session token goes
     * in the URL. The server sees only the annotation names, such as tId, not the Kotlin parameter
     * names, and the order of the parameters does not matter.
     */
    @FormUrlEncoded
    @POST("payments/mtn")
    fun make_mtn_payment(@Field("amount")amount:String,
                          @Field("userId")userId:String, @Field("phone")phoneNumber:String,
                          @Field("tId")returnedPaymentId:String,
                         @Query("token")token:String):Call<V2Response>


    @FormUrlEncoded
    @POST("payments/pegAirtel")
    fun make_airtel_payment( @Field("userId")userId: String,
                              @Field("tId")transactionId:String,
                              @Field("amount")amount: String,@Field("phone")phone:String,
                             @Query("token")token:String):Call<V2Response>


    @GET("payments/mtnStatus/{paymentId}")
    fun get_peg_mtn_status(@Path("paymentId")paymentId:String,
                           @Query("token")token:String):Call<V2Response>

    @GET("payments/pegAirtelStatus/{paymentId}")
    fun pegairtel_order_status(@Path("paymentId")paymentId:String,
                               @Query("token")token:String):Call<V2Response>


    @GET("payments/basicAirtelStatus/{paymentId}")
    fun airtel_order_status(@Path("paymentId")paymentId:String,
                            @Query("token")token:String):Call<V2Response>

    @GET("payments/basicMtnStatus/{paymentId}")
    fun get_mtn_status(@Path("paymentId")paymentId:String,
                       @Query("token")token:String):Call<V2Response>

    @POST("payments/revise/{orderID}")
    fun revisePayment(@Path("orderID")orderID:String):Call<V2Response>

    /**
     * The Kotlin parameter is called email but is sent under the form name username. Like the
     * sign-up, verification and email-check methods, login sends no token.
     */
    @FormUrlEncoded
    @POST("users/login")
    fun login_user(@Field("username")email:String,
                   @Field("password")password:String):Call<V2Response>


    @GET("users/details/{username}")
    fun get_profile(@Path("username")username:String,
                    @Query("token")token:String):Call<V2Response>


    @GET("cart/checkout/{userId}")
    fun checkout_user(@Path("userId")userId:String,
                      @Query("token")token:String):Call<V2Response>

    @GET("cart/get/{username}")
    fun get_cart(@Path("username")username:String ,
                 @Query("token")token:String):Call<V2Response>



    @FormUrlEncoded
    @POST("cart/add")
    fun add_to_cart(@Field("itemId")itemId:String,
                    @Field("userId")userId:String, @Field("itemName") itemName:String,
                    @Field("itemImage")itemImage:String,@Field("itemUrl") itemUrl:String,
                    @Field("itemCost")itemCost:Int, @Field("source")source:String,
                    @Field("provider")provider:String,
                    @Field("variations")variations:String,
                    @Field("itemQuantity")qty:String,
                    @Field("initialCost")initialCost:Double?,
                    @Field("commission")commission:Double?,
                    @Field("tax")tax:Double?,
                    @Field("shipping")shipping:Double?,
                    @Query("token")token:String):Call<V2Response>


    @FormUrlEncoded
    @POST("orders/create")
    fun buy_now(@Field("itemId")itemId:String,
                @Field("userId")userId:String, @Field("itemName") itemName:String,
                @Field("itemImage")itemImage:String,@Field("itemUrl") itemUrl:String,
                @Field("itemCost")itemCost:String, @Field("itemQuantity")itemQuantity:String,
                @Field("source")source:String,
                @Field("provider")provider:String,
                @Field("variations")variations:String,
                @Field("initialCost")initialCost:Double?,
                @Field("commission")commission:Double?,
                @Field("tax")tax:Double?,
                @Field("shipping")shipping:Double?,
                @Query("token")token:String):Call<V2Response>

    @FormUrlEncoded
    @PUT("cart/update/{userId}/{rowId}")
    fun updateQty(@Path("userId")userId:String,
                  @Path("rowId")rowId:String,
                  @Field("itemQuantity")qty:String,
                  @Query("token")token:String):Call<V2Response>


    @GET("orders/incomplete/{userId}/1")
    fun get_incomplete_orders( @Path("userId")userId:String,
                               @Query("token")token:String):Call<V2Response>


    @FormUrlEncoded
    @POST("orders/updateById/{oId}")
    fun archiveOrder(@Path("oId")orderId:String,
                     @Field("archived")archived:String="yes" ,
                     @Query("token")token:String):Call<V2Response>

    @GET("orders/trackById/{tID}")
    fun trackOrders( @Path("tID")tID:String,
                     @Query("token")token:String):Call<V2Response>

    @GET("orders/user/{userId}")
    fun get_orders(@Path("userId")userId:String,
                   @Query("token")token:String):Call<V2Response>

    @DELETE("cart/delete/{username}/{rowId}")
    fun remove_cart_item(@Path("username")username:String , @Path("rowId")rowId:String,
                         @Query("token")token:String):Call<V2Response>


    @GET("cart/clear/{email}")
    fun clearCart(@Path("email")email:String,
                  @Query("token")token:String):Call<V2Response>



    @GET("utility/getAppVersion")
    fun _get_app_version(@Query("platform")platform:String):Call<V2Response>

    @FormUrlEncoded
    @POST("notifications/register")
    fun register_new_token(@Field("userId")user_id:String,
                           @Field("token")fcm_token:String,
                           @Field("source")source:String,
                           @Query("token")token:String):Call<V2Response>


    @GET("cart/getWishlist/{username}")
    fun get_wishlist(@Path("username")username:String,
                     @Query("token")token:String):Call<V2Response>

    @GET("users/wallet/{username}")
    fun getWallet(@Path("username")
                  username:String,
                  @Query("token")token:String):Call<WalletResponse>

    @GET("users/getVerificationCode/{username}")
    fun getVerificationCode(@Path("username")username:String):Call<V2Response>

    /**
     * This request sends no session token, only the userId and code as form fields.
     */
    @FormUrlEncoded
    @POST("users/verifyCode")
    fun verifyCode(@Field("userId")userId:String,
                   @Field("code")code:String):Call<V2Response>


    @FormUrlEncoded
    @PUT("users/update/{email}")
    fun passwordUpdate(@Path("email")email:String,
                       @Field("password")password:String,
                       @Field("oldPassword")oldPassword:String,
                       @Query("token")token:String):Call<V2Response>

    @FormUrlEncoded
    @PUT("users/update/{email}")
    fun userUpdate(@Path("email")email:String,
                   @Field("name")name:String,
                   @Query("token")token:String):Call<V2Response>

    @FormUrlEncoded
    @PUT("users/update/{email}")
    fun phoneUpdate(@Path("email")email:String,
                    @Field("phone")phone:String,
                    @Query("token")token:String):Call<V2Response>



    @GET("payments/visaWalletCredit")
    fun visaCreditWallet():Call<V2Response>

    /**
     * The amount is an Int, written as its decimal text in the form body, so 5000 becomes
     * amount=5000. The MTN and Airtel order payments, by contrast, pass amount as a String.
     */
    @FormUrlEncoded
    @POST("payments/mtnWalletCredit")
    fun creditWalletMtn(@Field("userId") user_id: String,
                        @Field("amount")amount:Int,@Field("phone")phone:String,
                        @Query("token")token:String):Call<V2Response>

    @FormUrlEncoded
    @POST("payments/airtelWalletCredit")
    fun creditWalletAirtel(@Field("userId") user_id: String,
                           @Field("amount")amount:Int,@Field("phone")phone:String,
                           @Query("token")token:String):Call<V2Response>


    @FormUrlEncoded
    @POST("payments/wallet")
    fun walletPay(@Field("userId") userId: String,
                  @Field("tId")transactionId:String,@Field("amount")amount:Int,
                  @Query("token")token:String):Call<V2Response>


    @FormUrlEncoded
    @POST("cart/addWishlist")
    fun add_to_wishlist(@Field("itemId")itemId:String,
                        @Field("userId")userId:String,
                        @Field("itemName") itemName:String,
                        @Field("itemImage")itemImage:String,
                        @Field("itemSource") itemSource:String,
                        @Field("itemProvider") itemProvider:String,
                        @Query("token")token:String):Call<V2Response>


    @DELETE("cart/deleteWishlist/{username}/{itemID}")
    fun remove_wishlist_items(@Path("username")username:String ,
                              @Path("itemID")itemID:String,
                              @Query("token")token:String):Call<V2Response>


    @FormUrlEncoded
    @POST("notifications/inquiry")
    fun send_complaint(@Field("userId")username:String ,
                       @Field("message") message:String,
                       @Field("names") name:String,
                       @Query("token")token:String):Call<V2Response>

    @FormUrlEncoded
    @POST("users/register/{source}")
    fun sign_up_user_google(@Field("email")email:String,
                            @Field("name")name:String,
                            @Field("password")password:String,
                            @Field("phone")phoneNUmber:String,
                            @Path("source")source:String):Call<V2Response>


    @FormUrlEncoded
    @POST("users/register")
    fun sign_up_user_non_google(@Field("email")email:String,
                                @Field("name")name:String,
                                @Field("password")password:String,
                                @Field("phone")phoneNUmber:String):Call<V2Response>

    @GET("search/am/{query}")
    fun search_amazon(@Path("query")query:String,
                      @Query("page")pageCount:String,
                      @Query("limit")maximumPrice:String,
                      @Query("domain")amazonDomain:String):Call<V2Response>

    @GET("search/ch/{search_term}")
    fun search_taobao(@Path("search_term")search_term:String,
                      @Query("page")pageCount:Int,
                      @Query("limit")maximumPrice:String):Call<V2Response>

    @GET("search/eb/{query}")
    fun search_ebay_uk(@Path("query")query:String,
                      @Query("page")pageCount:String,
                      @Query("limit")maxPrice:String):Call<V2Response>


    @GET("users/checkIfUserExists/{email}")
    fun check_if_email_exists( @Path("email")email:String):Call<V2Response>


}
