/*
 * A class with no fields; it carries no data at all.
 */
package com.cymezo.idpicture.bean

class ActivityBannerResult
