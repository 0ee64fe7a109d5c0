/*
 * Each suspend method posts its map as a JSON body and returns the ApiResult envelope, so it must
 * be called from a coroutine. A network or parse failure surfaces as an exception, and a non-2xx
 * HTTP status as Retrofit's HttpException. JvmSuppressWildcards keeps Map<String, Any> free of
 * Java wildcards, which Retrofit needs in order to accept the parameter type.
 */
package app.remote.sdk.net

import retrofit2.http.Body
import retrofit2.http.POST

// The ad/attribution server (base_url_remote); every request posts a JSON map.
@JvmSuppressWildcards
interface RemoteService {
    @POST("getToken")
    suspend fun getToken(@Body map: Map<String, Any>): ApiResult<TokenBean>

    @POST("deviceActive")
    suspend fun deviceActive(@Body map: Map<String, Any>): ApiResult<DeviceActiveBean>

    @POST("getAdPlay")
    suspend fun getAdPlay(@Body map: Map<String, Any>): ApiResult<AdPlayBean>

    @POST("getTrackTags")
    suspend fun getTrackTags(@Body map: Map<String, Any>): ApiResult<TrackTagsBean>

    // data: the switch config JSON, Base64-encoded.
    @POST("appStart")
    suspend fun appStart(@Body map: Map<String, Any>): ApiResult<String>

    @POST("getIpRegion")
    suspend fun getIpRegion(@Body map: Map<String, Any>): ApiResult<IpRegionBean>

    // data: the number of events the server took.
    @POST("trackEvents")
    suspend fun trackEvents(@Body body: Map<String, Any>): ApiResult<Int>
}
