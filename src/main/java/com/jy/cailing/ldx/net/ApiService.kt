/*
 * Each suspend method returns its bean directly, with no ApiResult envelope. It throws on a
 * network or parse failure, and throws Retrofit's HttpException on a non-2xx status. Every
 * QueryMap entry becomes a query parameter, its value turned into text. JvmSuppressWildcards keeps
 * the map's value type as Any in the Java signature so Retrofit accepts it.
 */
package com.jy.cailing.ldx.net

import com.jy.cailing.ldx.bean.AgreementConfigBean
import com.jy.cailing.ldx.bean.ColumnListBean
import com.jy.cailing.ldx.bean.ColumnSutBean
import com.jy.cailing.ldx.bean.PhoneAddressBean
import com.jy.cailing.ldx.bean.RmSearchBean
import com.jy.cailing.ldx.bean.UpdateRequest
import com.jy.cailing.ldx.bean.UpdateResponse
import com.jy.cailing.ldx.bean.VideoListBean
import com.jy.cailing.ldx.bean.VideoSubBean

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * Paths are relative to the base URL ApigRetrofitClient picks: config (1), content (2), phone (3).
 */
interface ApiService {

    // config
    @GET("agreements")
    suspend fun getAgreementConfig(): AgreementConfigBean

    /**
     * The only POST here. The UpdateRequest is sent as the JSON body, and MainRepository checks
     * the code and data of the UpdateResponse.
     */
    @POST("update")
    suspend fun getUpdate(@Body request: UpdateRequest): UpdateResponse

    // content
    @GET("video/sub")
    suspend fun getVideoSub(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): VideoSubBean

    @GET("video/list")
    suspend fun getVideoList(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): VideoListBean

    @GET("ring/sub")
    suspend fun getColumnSub(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): ColumnSutBean

    @GET("ring/list")
    suspend fun getColumnList(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): ColumnListBean

    /**
     * Returns only words, which a caller can then pass to the search.
     */
    @GET("ring/hot")
    suspend fun getRmSearchList(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): RmSearchBean

    /**
     * Search results reuse ColumnListBean, so they bind in the same ring-row adapter as a
     * sub-column list.
     */
    @GET("ring/search")
    suspend fun getSearchLbList(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): ColumnListBean

    // phone
    @GET("address")
    suspend fun getPhoneAddreess(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): PhoneAddressBean
}
