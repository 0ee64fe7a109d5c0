// Stands in for the ad/attribution SDK (com.talrevo.base): receives the device fingerprint.
package com.talrevo.base.ext

interface XResult {
    fun result(fingerprint: String)
}
