/*
 * Sealed result with three cases: data, an exception or a message. The out variance lets the
 * Nothing-typed error cases stand for any ResultData<T>.
 */
package com.jy.cailing.ldx.bean.base

sealed class ResultData<out T : Any> {

     data class Success<out T : Any>(val data: T) : ResultData<T>()

     data class Error(val exception: Exception) :
         ResultData<Nothing>()

     data class ErrorMessage(val message: String) : ResultData<Nothing>()

    override fun toString(): String {
        /**
         * The when covers every sealed subclass, so it needs no else branch.
         */
        return when(this){
            is Success<*> -> "Success[data=$data]"
            is Error -> "Error[exception=$exception]"
            is ErrorMessage -> message
        }
    }
}
