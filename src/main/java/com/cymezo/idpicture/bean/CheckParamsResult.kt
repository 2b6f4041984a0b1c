/*
 * An empty class: nothing is declared inside it at all.
 */
package com.cymezo.idpicture.bean

class CheckParamsResult
