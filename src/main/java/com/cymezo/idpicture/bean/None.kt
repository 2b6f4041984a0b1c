/*
 * Declares a stateless singleton object with no members or behavior.
 */
package com.cymezo.idpicture.bean

object None
