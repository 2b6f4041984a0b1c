package com.cymezo.idpicture.http

/**
 * A field with this annotation is left out of the JSON that Gson reads and writes (ServicesModule).
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class SkipSerialization
