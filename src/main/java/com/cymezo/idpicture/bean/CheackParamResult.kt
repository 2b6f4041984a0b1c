/*
 * Declares no fields or members, so it holds no data.
 */
package com.cymezo.idpicture.bean

class CheackParamResult
