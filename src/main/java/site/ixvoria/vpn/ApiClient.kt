/*
 * Builds one lazily created Retrofit service for the backend. When the ixvoria.api.url property is
 * set, an OkHttp interceptor rewrites the scheme, host and port of every outgoing request and
 * keeps its path and query, so relative endpoints and full-URL calls alike reach the override.
 */
package site.ixvoria.vpn

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/** Retrofit client of the backend. */
object ApiClient {
    private const val BASE_URL = "https://vpn-service.example/api/"

    /**
     * The system property ixvoria.api.url (scheme, host and port) sends every call there, the
     * full-URL version check included; without it the code's own addresses stand.
     */
    private val target = System.getProperty("ixvoria.api.url")?.toHttpUrl()

    val api: IxvoriaApi by lazy {
        val http = OkHttpClient.Builder()
        // The property is read once, when the object is initialized, so setting it after ApiClient
        // is first touched has no effect.
        target?.let { to ->
            http.addInterceptor { chain ->
                val url = chain.request().url.newBuilder().scheme(to.scheme).host(to.host).port(to.port).build()
                chain.proceed(chain.request().newBuilder().url(url).build())
            }
        }
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(http.build())
            // Scalars first, so getConfig's String body is taken as plain text, not JSON.
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(IxvoriaApi::class.java)
    }
}
