/*
 * An empty class with no members; it holds no data.
 */
package com.cymezo.idpicture.bean

class HotVisaBean
