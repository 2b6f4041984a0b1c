package com.otaliastudios.opengl.texture

import android.opengl.GLES20
import com.otaliastudios.opengl.core.f_2
import com.otaliastudios.opengl.core.g_2
import com.otaliastudios.opengl.core.h_2

/**
 * Manages an OpenGL framebuffer.
 *
 * @param id if a framebuffer ID already exist, use it
 */
class a_2 @JvmOverloads constructor(id: Int? = null) : g_2 {

    /**
     * Without a given id, one framebuffer name is generated and read from the one-element array.
     */
    val id: Int = id ?: IntArray(1).apply {
        GLES20.glGenFramebuffers(1, this, 0)
        f_2.晩("glGenFramebuffers")
    }[0]

    override fun 晚() {
        GLES20.glBindFramebuffer(com.otaliastudios.opengl.internal.g_2.晩晚(), id)
    }

    /**
     * Binding 0 restores the default framebuffer.
     */
    override fun unbind() {
        GLES20.glBindFramebuffer(com.otaliastudios.opengl.internal.g_2.晩晚(), 0)
    }

    fun 晩晚() {
        val framebuffers = intArrayOf(id)
        // After deletion this id no longer names a framebuffer and should not be bound again.
        GLES20.glDeleteFramebuffers(1, framebuffers, 0)
    }

    /**
     * Attaches a texture to this framebuffer.
     * When you render, the result is stored in this texture.
     *
     * @param texture texture to be attached
     * @param attachment kind of attachment
     */
    @JvmOverloads
    fun 晚晚(texture: b_2, attachment: Int = com.otaliastudios.opengl.internal.g_2.晩()) {
        h_2.晚(this) {
            // Only mipmap level 0 of the texture is attached.
            GLES20.glFramebufferTexture2D(com.otaliastudios.opengl.internal.g_2.晩晚(), attachment, texture.晩晩(), texture.晚晩(), 0)
            // Completeness is checked right after attaching; any other status throws.
            val status = GLES20.glCheckFramebufferStatus(com.otaliastudios.opengl.internal.g_2.晩晚())
            if (status != com.otaliastudios.opengl.internal.g_2.晚晚晚()) {
                throw RuntimeException("Invalid framebuffer generation. Error:" + status.toUInt())
            }
        }
    }
}
