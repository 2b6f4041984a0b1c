/*
 * A batch of Origin values, kept as a mutable ArrayList.
 */
package com.cymezo.idpicture.bean.photo

class BatchOssUpload:ArrayList<Origin>()
