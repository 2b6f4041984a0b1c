/*
 * Wraps one read-only Origin, which is set once by its only constructor.
 */
package com.elvera.mugshot.bean.photo

class Ossupload {
    val origin: Origin

    constructor(origin: Origin) {
        this.origin = origin
    }
}
