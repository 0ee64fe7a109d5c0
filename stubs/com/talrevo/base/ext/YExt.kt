// Stands in for the ad/attribution SDK (com.talrevo.base): its top-level helpers.
package com.talrevo.base.ext

import com.talrevo.base.YSky
import java.util.Base64

// Undoes the server's encoding of switch payloads: standard Base64 of UTF-8 JSON text.
fun decode(text: String): String = String(Base64.getDecoder().decode(text), Charsets.UTF_8)

// Hands the device fingerprint, passed through transform, to result.
fun initDeviceId(result: XResult, transform: (String) -> String) {
    result.result(transform(YSky.getFingerprint()))
}
