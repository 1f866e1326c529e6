/*
 * Declares the app's REST calls for Retrofit. Every path is an absolute URL, so these calls do not
 * use the base URL of whichever Retrofit instance creates the interface. Calls for user data take
 * the session token as the X-Auth-Token header, and Retrofit leaves a header or query parameter
 * out of the request when its value is null. Several names are overloaded, with one variant adding
 * a city filter, a body or the token, and the two getOrders methods differ in both parameter and
 * reply type.
 */
package com.welmedex.kfc.http;

import com.google.gson.JsonObject;
import com.welmedex.kfc.model.Address;
import com.welmedex.kfc.model.AddressResponce;
import com.welmedex.kfc.model.AddressSearch;
import com.welmedex.kfc.model.CartResponce;
import com.welmedex.kfc.model.CartResult;
import com.welmedex.kfc.model.ClubCard;
import com.welmedex.kfc.model.Customer;
import com.welmedex.kfc.model.Feedback;
import com.welmedex.kfc.model.HomeBlocks;
import com.welmedex.kfc.model.Invoice;
import com.welmedex.kfc.model.LoginResult;
import com.welmedex.kfc.model.MenuIndexResponce;
import com.welmedex.kfc.model.MenuTaxonIndexResponce;
import com.welmedex.kfc.model.Messages;
import com.welmedex.kfc.model.OneSignalResponse;
import com.welmedex.kfc.model.OrderIdResponce;
import com.welmedex.kfc.model.OrderResponce;
import com.welmedex.kfc.model.ProductResponce;
import com.welmedex.kfc.model.PromoBlockIndexResponce;
import com.welmedex.kfc.model.PromoBlocksResponce;
import com.welmedex.kfc.model.PromoCode;
import com.welmedex.kfc.model.RestaurantsResponce;
import com.welmedex.kfc.model.States;
import com.welmedex.kfc.model.StaticPagesContent;
import com.welmedex.kfc.model.Subscriber;
import com.welmedex.kfc.model.Talons;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface KFCRestClient {

    /**
     * Catalogue reads such as home blocks, promotions, products, restaurants and taxons send no
     * auth token.
     */
    @GET("https://api.example/api/v2/home_blocks")
    Call<HomeBlocks> fetchHomeBlocks();

    @GET("https://api.example/api/v2/promotion_blocks")
    Call<PromoBlocksResponce> fetchPromoBlocks();

    /**
     * The promotion block id is a string path segment, while static pages below take an int.
     */
    @GET("https://api.example/api/v2/promotion_blocks/{id}")
    Call<PromoBlockIndexResponce> fetchPromoBlockItem(@Path("id") String id);

    @GET("https://api.example/api/v2/static_pages/{id}")
    Call<StaticPagesContent> getStaticContent(@Path("id") int id);

    @GET("https://api.example/api/v2/products/{id}")
    Call<ProductResponce> getProduct(@Path("id") String id);

    @GET("https://api.example/api/v2/restaurants")
    Call<RestaurantsResponce> getRestaurants();

    @GET("https://api.example/api/v2/taxons")
    Call<MenuIndexResponce> getTaxonsCategories();

    /**
     * Has no city filter; the overload below adds the city as a query parameter on the same path.
     */
    @GET("https://api.example/api/v2/taxons/{id}")
    Call<MenuTaxonIndexResponce> getTaxonsIndexCategories(@Path("id") String id);

    @GET("https://api.example/api/v2/taxons/{id}")
    Call<MenuTaxonIndexResponce> getTaxonsIndexCategories(@Path("id") String id, @Query("city") String city);

    /**
     * Goes to the public OneSignal notifications API rather than the app's own server, with the
     * JSON body declared as UTF-8.
     */
    @Headers({
            "Content-Type: application/json; charset=UTF-8"
    })
    @POST("https://onesignal.com/api/v1/notifications/")
    Call<OneSignalResponse> sendPushNotification(@Body JsonObject jsonObject);

    //Sign up and sign in requests
    @POST("https://api.example/api/v2/sign_up")
    Call<LoginResult> signUp(@Body JsonObject jsonObject);

    /**
     * Sign-up and sign-in post a caller-built JSON body and both reply with LoginResult.
     */
    @POST("https://api.example/api/v2/sign_in")
    Call<LoginResult> signIn(@Body JsonObject jsonObject);

    /**
     * The refresh token travels as a query parameter of the POST, not in a body;
     * BaseRepository.refreshAuthToken calls this through a basic-auth service.
     */
    @POST("https://api.example/api/v2/refreshes")
    Call<LoginResult> getNewAuthToken(@Query("refresh_token") String refreshToken);

    /**
     * The email is sent as a query parameter, and the reply is read as a LoginResult.
     */
    @POST("https://api.example/api/v2/reset_forgotten_password")
    Call<LoginResult> resetPassword(@Query("email") String email);

    /**
     * Facebook sign-in also replies with LoginResult, so it is handled like a password sign-in.
     */
    @POST("https://api.example/api/v2/omniauths")
    Call<LoginResult> signInWithFacebook(@Body JsonObject jsonObject);

    //Address requests
    @GET("https://api.example/api/v2/address_search")
    Call<AddressSearch> getSearchAddress(@Header("X-Auth-Token") String xAuthToken, @Query("term") String term, @Query("city") String city);

    /**
     * The list, single read and delete all need the token; delete replies with AddressResponce,
     * the list type, rather than an Address.
     */
    @GET("https://api.example/api/v2/addresses")
    Call<AddressResponce> getAddresses(@Header("X-Auth-Token") String xAuthToken);

    @GET("https://api.example/api/v2/addresses/{id}")
    Call<Address> getAddress(@Header("X-Auth-Token") String xAuthToken, @Path("id") String id);

    @DELETE("https://api.example/api/v2/addresses/{id}")
    Call<AddressResponce> deleteAddress(@Header("X-Auth-Token") String xAuthToken, @Path("id") String id);

    /**
     * Update puts a JSON body to the address id and add posts one to the collection; both reply
     * with a single Address.
     */
    @PUT("https://api.example/api/v2/addresses/{id}")
    Call<Address> updateAddress(@Header("X-Auth-Token") String xAuthToken, @Path("id") String id, @Body JsonObject jsonObject);

    @POST("https://api.example/api/v2/addresses")
    Call<Address> addAddress(@Header("X-Auth-Token") String xAuthToken, @Body JsonObject jsonObject);

    //Subscriber requests
    @GET("https://api.example/api/v2/subscribers")
    Call<Subscriber> getSubscribtion(@Header("X-Auth-Token") String xAuthToken);

    /**
     * Reads and writes the subscription on the same path, the write carrying a JSON body.
     */
    @POST("https://api.example/api/v2/subscribers")
    Call<Subscriber> setSubscribtion(@Header("X-Auth-Token") String xAuthToken, @Body JsonObject subscriberObject);

    //System messages requests
    @GET("https://api.example/api/v2/notices")
    Call<Messages> getSystemMessages(@Query("city") String city);

    /**
     * Has no city; the overload just above filters notices by city.
     */
    @GET("https://api.example/api/v2/notices")
    Call<Messages> getSystemMessages();

    @GET("https://api.example/api/v2/states")
    Call<States> getAllStates(@Header("X-Auth-Token") String xAuthToken);

    //CART
    @GET("https://api.example/api/v2/cart")
    Call<CartResponce> getCart(@Header("X-Auth-Token") String xAuthToken, @Query("city") String city);

    /**
     * Removing an item and changing a quantity each post a JSON body and reply with the whole
     * cart, like the city-filtered read above.
     */
    @POST("https://api.example/api/v2/item_removes")
    Call<CartResponce> cartItemRemove(@Header("X-Auth-Token") String xAuthToken, @Body JsonObject itemRemoveObject);

    @POST("https://api.example/api/v2/quantities")
    Call<CartResponce> quantityInteraction(@Header("X-Auth-Token") String xAuthToken, @Body JsonObject itemQuantityObject);

    /**
     * Two checkout overloads post to the same path, one with a JSON body and one without.
     */
    @POST("https://api.example/api/v2/checkout")
    Call<CartResponce> checkOutOrder(@Header("X-Auth-Token") String xAuthToken, @Body JsonObject checkoutObject);

    @POST("https://api.example/api/v2/checkout")
    Call<CartResponce> checkOutOrder(@Header("X-Auth-Token") String xAuthToken);

    /**
     * Empties the cart in one POST with no body.
     */
    @POST("https://api.example/api/v2/order_empty")
    Call<CartResponce> deleteAllCartOrders(@Header("X-Auth-Token") String xAuthToken);

    //Customer
    @GET("https://api.example/api/v2/users")
    Call<Customer> getCurrentCustomer(@Header("X-Auth-Token") String xAuthToken);

    /**
     * Posting a body to users updates the signed-in customer; the GET just above reads it.
     */
    @POST("https://api.example/api/v2/users")
    Call<Customer> setCurrentCustomer(@Header("X-Auth-Token") String xAuthToken, @Body JsonObject customerObject);

    //Order
    @GET("https://api.example/api/v2/orders/{id}")
    Call<OrderIdResponce> getOrders(@Header("X-Auth-Token") String xAuthToken, @Path("id") String id);

    /**
     * Shares its name with the call above but takes a page number and replies with the paged
     * OrderResponce rather than OrderIdResponce.
     */
    @GET("https://api.example/api/v2/orders")
    Call<OrderResponce> getOrders(@Header("X-Auth-Token") String xAuthToken, @Query("page") int page);

    //Feedback
    @POST("https://api.example/api/v2/contacts")
    Call<Feedback> sendFeedback(@Body JsonObject feedbackObject);

    //Club card
    @GET("https://api.example/api/v2/club_cards")
    Call<ClubCard> getClubCard(@Header("X-Auth-Token") String xAuthToken);

    /**
     * Club card read and write share one path; the write sends a JSON body.
     */
    @POST("https://api.example/api/v2/club_cards")
    Call<ClubCard> setClubCard(@Header("X-Auth-Token") String xAuthToken, @Body JsonObject clubCardObject);

    //Promo code
    @POST("https://api.example/api/v2/coupons")
    Call<PromoCode> sendPromoCode(@Header("X-Auth-Token") String xAuthToken, @Body JsonObject promoCodeObject);

    /**
     * Applying and removing a coupon both reply with PromoCode, and removal needs only the token.
     */
    @POST("https://api.example/api/v2/coupon_removes")
    Call<PromoCode> removePromoCodeCoupon(@Header("X-Auth-Token") String xAuthToken);

    //Invoice
    @GET("https://api.example/api/v2/invoices")
    Call<Invoice> getInvoices(@Header("X-Auth-Token") String xAuthToken);

    /**
     * Invoice read and write share one path; the write sends a JSON body.
     */
    @POST("https://api.example/api/v2/invoices")
    Call<Invoice> setInvoice(@Header("X-Auth-Token") String xAuthToken, @Body JsonObject invoiceObject);

    //Promo
    @GET("https://api.example/api/v2/talons")
    Call<Talons> getActiveTalons(@Header("X-Auth-Token") String xAuthToken);

    /**
     * Same path as the call above, but this form sends no X-Auth-Token header at all.
     */
    @GET("https://api.example/api/v2/talons")
    Call<Talons> getActiveTalons();

    /**
     * Adds items to the cart and replies with CartResult, not the CartResponce that the other cart
     * calls return.
     */
    @POST("https://api.example/api/v2/populates")
    Call<CartResult> addToCart(@Header("X-Auth-Token") String xAuthToken, @Body JsonObject itemQuantityObject);
}
