/*
 * Wraps one read-only PhotoSpec given at construction, with no other state.
 */
package com.elvera.mugshot.bean.photo

class SingleSpecResult(val spec: PhotoSpec)
