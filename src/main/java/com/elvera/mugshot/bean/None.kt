/*
 * Declares a memberless singleton, so every reference to None is the same instance.
 */
package com.elvera.mugshot.bean

object None
