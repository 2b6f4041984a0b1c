package com.cymezo.idpicture.util

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import com.cymezo.idpicture.view.maskEdit.langeuageAction
import com.cymezo.idpicture.view.maskEdit.langeuagesAction

/**
 * Data sent for the oppo channel's activation statistics.
 */
object OppoUploadActiveDataUploader {

    /** The 16-byte AES key the channel gives out. */
    private const val AES_KEY = "YOUR_OPPO_AESKEY"

    /** AES/ECB/PKCS5 with the channel's key, as Base64 without line breaks. */
    fun encryptAes(data: ByteArray): String {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(AES_KEY.toByteArray(), "AES"))
        return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP)
    }

    /** Hands [text] to [action] in the app's language; the names come from the backend in it already. */
    fun logLocale(text: String?, action: langeuageAction) {
        action(text)
    }

    /** Hands [texts] to [action] in the app's language, in the same order. */
    fun fetchLocaleThen(texts: List<String>, action: langeuagesAction) {
        action(texts)
    }
}
