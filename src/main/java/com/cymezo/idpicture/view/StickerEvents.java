/*
 * Callbacks for a listener of IMGStickerView stickers: interaction start and end, adding,
 * removing, changes and offset updates.
 */
package com.cymezo.idpicture.view;

/**
 * 贴纸事件
 */
public interface StickerEvents {

    interface OnStickerListener {
        void onInteractionChanged(boolean inInteraction);

        <V extends IMGStickerView> boolean removeSticker(V sticker);

        <V extends IMGStickerView> void addSticker(V sticker);

        <V extends IMGStickerView> void onStickerChanged(V sticker);

        void updateStickerOffset();
    }
}
