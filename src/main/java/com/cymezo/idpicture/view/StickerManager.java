package com.cymezo.idpicture.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * 贴纸管理：底图、贴纸列表和当前选中的贴纸
 */
public class StickerManager {
    private final List<IMGStickerView> stickers = new ArrayList<>();
    private IMGStickerView focusedSticker;
    private Bitmap baseBitmap;

    public IMGStickerView getFocusedSticker() {
        return focusedSticker;
    }

    public void setBaseBitmap(Bitmap bitmap) {
        baseBitmap = bitmap;
    }

    /**
     * Only a focused text sticker takes the text.
     */
    public void applyText(StickerText text) {
        if (focusedSticker instanceof IMGStickerTextView) {
            ((IMGStickerTextView) focusedSticker).setText(text);
        }
    }

    /**
     * Draws the base bitmap stretched over the canvas.
     */
    public void drawBackground(Canvas canvas) {
        if (baseBitmap != null && !baseBitmap.isRecycled()) {
            canvas.drawBitmap(baseBitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
        }
    }

    /**
     * Sticker views draw themselves as children while on screen, so nothing is added here.
     */
    public void drawOverlay(Canvas canvas) {
    }

    /**
     * Export pass: each sticker is drawn at its place in the parent.
     */
    public void drawForeground(Canvas canvas) {
        for (IMGStickerView sticker : stickers) {
            canvas.save();
            canvas.translate(sticker.getX(), sticker.getY());
            sticker.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Hides every sticker's border and buttons' frame so the export shows only the content.
     */
    public void prepareExport() {
        for (IMGStickerView sticker : stickers) {
            sticker.setIsFocusableDrawRect(false);
        }
    }

    public <V extends IMGStickerView> void addSticker(V sticker) {
        if (!stickers.contains(sticker)) {
            stickers.add(sticker);
        }
        focus(sticker);
    }

    public <V extends IMGStickerView> void registerSticker(V sticker) {
        addSticker(sticker);
    }

    public <V extends IMGStickerView> void onStickerAdded(V sticker) {
        focus(sticker);
    }

    public <V extends IMGStickerView> void removeStickerView(V sticker) {
        stickers.remove(sticker);
        if (focusedSticker == sticker) {
            focusedSticker = null;
        }
    }

    /**
     * A press on a sticker focuses it; a press elsewhere clears the focus.
     */
    public void handleDown(float x, float y) {
        IMGStickerView hit = null;
        for (int i = stickers.size() - 1; i >= 0 && hit == null; i--) {
            IMGStickerView sticker = stickers.get(i);
            if (x >= sticker.getX() && x <= sticker.getX() + sticker.getWidth()
                    && y >= sticker.getY() && y <= sticker.getY() + sticker.getHeight()) {
                hit = sticker;
            }
        }
        focus(hit);
    }

    public void handleUp(float scrollX, float scrollY) {
    }

    public void clearAll() {
        stickers.clear();
        focusedSticker = null;
    }

    public void release() {
        clearAll();
        baseBitmap = null;
    }

    private void focus(IMGStickerView sticker) {
        focusedSticker = sticker;
        for (IMGStickerView other : stickers) {
            other.setIsFocusableDrawRect(other == sticker);
        }
    }
}
