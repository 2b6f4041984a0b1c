package com.cymezo.idpicture.http

/**
 * An error with a message fit to show the user; the original error stays as [throwable].
 */
class ApiException(message: String, val throwable: Throwable?) : RuntimeException(message, throwable)
