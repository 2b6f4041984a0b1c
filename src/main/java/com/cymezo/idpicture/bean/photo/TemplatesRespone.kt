package com.cymezo.idpicture.bean.photo

class TemplatesRespone(val templates: List<ModeTemplate> = listOf())

/**
 * A photo template ("mode"): its picture of [sizes] (width, height) template units, the texts laid
 * over it and the window the photo shows through.
 */
data class ModeTemplate(
    val name: String? = null,
    val imagePath: String = "",
    val sizes: List<Int> = listOf(),
    val layout: ModeLayout = ModeLayout()
)

data class ModeLayout(
    val textPositions: List<TextPosition> = listOf(),
    val logo: ModeLogo = ModeLogo()
)

data class TextPosition(val text: String = "", val color: String = "#000000", val size: Float = 0f, val x: Float = 0f, val y: Float = 0f)

data class ModeLogo(val left: Float = 0f, val top: Float = 0f, val size: List<Int> = listOf(1, 1), val radius: Float = 0f)
