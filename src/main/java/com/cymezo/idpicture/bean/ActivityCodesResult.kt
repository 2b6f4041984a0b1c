/*
 * Declares no fields, so an instance holds no data.
 */
package com.cymezo.idpicture.bean

class ActivityCodesResult
