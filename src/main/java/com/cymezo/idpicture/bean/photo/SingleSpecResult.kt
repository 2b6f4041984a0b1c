package com.cymezo.idpicture.bean.photo

/**
 * Wraps one PhotoSpec, exposed read-only through the spec property.
 */
class SingleSpecResult(val spec: PhotoSpec)
