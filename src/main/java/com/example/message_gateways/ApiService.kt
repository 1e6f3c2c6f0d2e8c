/*
 * Declares the Retrofit endpoints that ApiClient.create turns into a working service. Each method
 * returns an unstarted Call, which the caller must execute or enqueue. Results are parsed by the
 * Gson converter into the response types. Endpoints that take a RequestBody send whatever bytes
 * the caller has already built, with no conversion. The other endpoints pass every argument as a
 * query string parameter.
 */
package com.example.message_gateways

import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

interface ApiService {
    /**
     * The caller sets the body's content type and encoding; Retrofit passes the RequestBody
     * through as is.
     */
    @POST("/v1/sms/send/single")
    fun sendSingleMessage(
        @Body requestBody: RequestBody
    ): Call<SendSingleMessageResponse>

    @POST("/payment/paypal/capture")
    fun capturePaypalClientPayment(
        @Body requestBody: RequestBody
    ): Call<PaypalCaptureResponse>

    /**
     * FormUrlEncoded sends the password as a form field in the body, while the email still travels
     * in the URL query.
     */
    @FormUrlEncoded
    @PUT("/email/change_password")
    fun changeClientPassword(
        @Query("email") email: String,
        @Field("password") password: String
    ): Call<ResetPasswordMessage>

    @GET("/email/send")
    fun sendEmailVerification(
        @Query("email") email: String
    ): Call<VerificationCode>

    @GET("/user/retrieve_total_credits")
    fun getClientTotalCredits(
        @Query("userId") userId: String
    ): Call<TotalCredits>

    @GET("/payment/credit_lists")
    fun retrieveCreditsList(
    ): Call<List<Credit>>

    /**
     * Retrofit turns value into its decimal text in the query, so 25 is sent as value=25.
     */
    @GET("/payment/paypal/generate_order_id")
    fun generateClientOrderId(
        @Query("value") value: Int,
        @Query("currencyCode") currencyCode: String,
    ): Call<OrderId>

    /**
     * All four values are Strings, so the caller formats cost and credits; a null would not
     * compile, and an empty string is sent as an empty parameter.
     */
    @GET("/qr_ph/check_verification_code")
    fun checkQrPhVerificationCode(
        @Query("clientId") clientId: String,
        @Query("cost") cost: String,
        @Query("referenceNo") referenceNo: String,
        @Query("credits") credits: String,
    ): Call<VerificationCode>

    @POST("/user/create_mobile_account")
    fun createMobileAccount(
        @Body requestBody: RequestBody,
    ): Call<MobileAccountResponse>

    @GET("/user/retrieve_mobile_account")
    fun retrieveMobileAccount(
        @Query("userId") userId: String,
        @Query("androidId") androidId: String,
        @Query("androidModel") androidModel: String,
    ): Call<ClientConfiguration>

    @POST("/user/login_mobile_account")
    fun loginMobileAccount(
        @Body requestBody: RequestBody,
    ): Call<MobileAccountResponse>

    @GET("/app/version")
    fun getUpdatedAppVersion(
    ): Call<AppVersion>

    /**
     * The only PUT that takes a raw body; the caller supplies the content type.
     */
    @PUT("/user/generate_sms_api_key")
    fun generateNewAPIKey(
        @Body requestBody: RequestBody,
    ): Call<SMSApiKey>

    @GET("/user/reload_sms_api_key")
    fun reloadSmsApiKey(
        @Query("userId") userId: String,
    ): Call<SMSApiKey>
}
