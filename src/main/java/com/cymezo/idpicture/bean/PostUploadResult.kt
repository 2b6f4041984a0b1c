/*
 * An empty class with no fields, so it carries no data.
 */
package com.cymezo.idpicture.bean

class PostUploadResult
