package com.cymezo.idpicture.http

import com.cymezo.idpicture.bean.Error

/**
 * An unsuccessful HTTP answer: its status, the error body the backend sent and the request's URL.
 */
class HttpException(val code: Int, val error: Error?, val url: String) :
    RuntimeException("${error?.message ?: code} $url")
