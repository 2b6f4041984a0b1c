package com.cymezo.idpicture.bean.photo

/**
 * Wraps a single Origin, read-only through its origin property.
 */
class Ossupload(val origin:Origin)
