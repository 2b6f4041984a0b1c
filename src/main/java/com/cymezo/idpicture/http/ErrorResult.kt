package com.cymezo.idpicture.http

/**
 * A failed image download or processing step; HttpErrorHandler shows it as img_download_fail.
 */
class ErrorResult(cause: Throwable) : RuntimeException(cause)
