/*
 * Declares nothing inside, so instances hold no data.
 */
package com.cymezo.idpicture.bean

class PrintResult
