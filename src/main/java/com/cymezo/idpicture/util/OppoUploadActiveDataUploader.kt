package com.cymezo.idpicture.util

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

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

    /**
     * Hands [text] to [onText] in the user's language. The backend's texts are already in it, so
     * the text goes on as it is; a null text stays null.
     */
    fun logLocale(text: String?, onText: (String?) -> Unit) {
        onText(text)
    }

    /** [logLocale] for a list of texts, handed on in their order. */
    fun fetchLocaleThen(texts: List<String>, onTexts: (List<String>?) -> Unit) {
        onTexts(texts)
    }
}
