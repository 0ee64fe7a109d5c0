/*
 * Gson fills the envelope; apiData returns data unchanged, which is null when the reply has none.
 */
package app.remote.sdk.net

// The envelope of every remote answer: {"code":200,"message":"ok","data":...}.
class ApiResult<T> {
    var code: Int = 0
    var message: String? = null
    var data: T? = null

    fun apiData(): T? = data
}
