// Stands in for the ad/attribution SDK (com.talrevo.base): told when the attribution result is in.
package com.talrevo.base.yok

interface YOkCallBack {
    fun finish()
}
