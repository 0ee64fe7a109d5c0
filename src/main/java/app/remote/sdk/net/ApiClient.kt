/*
 * Each instance builds a fresh Retrofit client, so every call site pays the build cost. Gson
 * converts the JSON bodies both ways.
 */
package app.remote.sdk.net

import com.jy.cailing.ldx.R
import com.jy.cailing.ldx.appdy.MyDyApplication
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

// Every type talks to the same server (base_url_remote).
class ApiClient(type: Int) {

    /**
     * The base URL is read from resources at construction, so MyDyApplication.CONTEXT must be
     * available by then.
     */
    private val service: RemoteService = Retrofit.Builder()
        .baseUrl(MyDyApplication.CONTEXT.getString(R.string.base_url_remote))
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(RemoteService::class.java)

    fun getService(): RemoteService = service
}
