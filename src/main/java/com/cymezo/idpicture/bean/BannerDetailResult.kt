/*
 * An empty class with no fields, so it carries nothing.
 */
package com.cymezo.idpicture.bean

class BannerDetailResult
