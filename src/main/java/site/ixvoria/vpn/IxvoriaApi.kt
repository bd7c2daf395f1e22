/*
 * Declares the Retrofit endpoints for the VPN backend, each a suspend function the caller runs in
 * a coroutine. Authenticated calls take the full Authorization header value as a string on every
 * call, so the caller keeps and formats the token. Paths resolve against the base URL of the
 * Retrofit instance.
 */
package site.ixvoria.vpn

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Url

interface IxvoriaApi {
    @POST("devices/{deviceID}/node")
    suspend fun setNode(@Header("Authorization") auth: String, @Path("deviceID") deviceID: String, @Body body: SetNodeRequest): Device

    @POST("payments")
    suspend fun createPayment(@Header("Authorization") auth: String, @Body body: CreatePaymentRequest): PaymentResponse

    @DELETE("devices/{deviceID}")
    suspend fun deleteDevice(@Header("Authorization") auth: String, @Path("deviceID") deviceID: String)

    @GET
    suspend fun checkVersion(@Url url: String): VersionInfo

    /**
     * Sends no Authorization header, so plans can be fetched before login.
     */
    @GET("plans")
    suspend fun getPlans(): PlansResponse

    @GET("subscriptions/my")
    suspend fun getSubscription(@Header("Authorization") auth: String): SubscriptionResponse

    @GET("messages")
    suspend fun listMessages(@Header("Authorization") auth: String): AppMessagesResponse

    @POST("subscriptions/trial")
    suspend fun activateTrial(@Header("Authorization") auth: String): Subscription

    @GET("nodes")
    suspend fun listNodes(@Header("Authorization") auth: String): NodesResponse

    @GET("devices/")
    suspend fun listDevices(@Header("Authorization") auth: String): DevicesResponse

    @POST("devices/")
    suspend fun createDevice(@Header("Authorization") auth: String, @Body body: CreateDeviceRequest): Device

    @GET("devices/{deviceID}/config")
    suspend fun getConfig(@Header("Authorization") auth: String, @Path("deviceID") deviceID: String): String

    /**
     * Retrofit leaves out a header whose value is null, so each protocol header is sent only when
     * the caller passes it.
     */
    @GET("devices/{deviceID}/connect")
    suspend fun getConnectPlan(
        @Header("Authorization") auth: String,
        @Path("deviceID") deviceID: String,
        @Header("X-Ixvoria-Protocol-Test") protocolTest: String? = null,
        @Header("X-Ixvoria-Protocol-Mode") protocolMode: String? = null,
    ): ConnectPlan

    @POST("auth/register")
    suspend fun register(@Body body: LoginRequest): LoginResponse

    @POST("auth/login")
    suspend fun login(@Body body: LoginRequest): LoginResponse

    @POST("auth/app-code")
    suspend fun loginWithTelegramCode(@Body body: AppCodeRequest): LoginResponse

    @POST("auth/app-ticket")
    suspend fun appTicket(@Header("Authorization") auth: String): AppTicket

    /**
     * Returning Response<Unit> hands the HTTP status to the caller instead of throwing on a
     * non-2xx reply, and the body is ignored.
     */
    @POST("diagnostics")
    suspend fun submitDiagnostic(@Header("Authorization") auth: String, @Body body: DiagnosticReport): Response<Unit>
}
