/*
 * Turns the config server's update reply into ResultData variants, so the caller receives a value
 * instead of having to catch exceptions.
 */
package app.repository

import app.repository.local.LocalDataSource

import com.jy.cailing.ldx.bean.UpdateBean
import com.jy.cailing.ldx.bean.UpdateRequest
import com.jy.cailing.ldx.bean.base.ResultData
import com.jy.cailing.ldx.net.ApigRetrofitClient

class MainRepository(private val localDataSource: LocalDataSource) {

    /**
     * Asks the config server for the update config: Success when it answers code 200 with data,
     * ErrorMessage with its message otherwise, Error when the request fails.
     */
    suspend fun getUpdate(request: UpdateRequest): ResultData<UpdateBean> {
        return try {
            // A new client is built on every call; argument 1 is the config server in ApiService's
            // base URL list.
            val response = ApigRetrofitClient(1).service.getUpdate(request)
            val data = response.data
            if (response.code == 200 && data != null) {
                ResultData.Success(data)
            } else {
                // A missing message becomes empty text, so ErrorMessage never carries null.
                ResultData.ErrorMessage(response.message ?: "")
            }
        } catch (e: Exception) {
            ResultData.Error(e)
        }
    }
}
