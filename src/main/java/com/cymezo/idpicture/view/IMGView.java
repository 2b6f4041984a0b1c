/*
 * Sticker canvas: a FrameLayout that adds sticker views as children and registers them with a
 * StickerManager, which is also given the base bitmap and paints the layers. onDraw has the
 * manager paint its background and overlay below the child views; exportBitmap has it prepare and
 * then paints the background and foreground into a new bitmap. A touch down, and the up or cancel
 * that ends the touch, are passed to the manager. The add methods build text or image stickers and
 * place them by gravity or by x and y. setTextStyle stores the text style that addOrReplaceText
 * and updateStickerOffset give to new text.
 */
package com.cymezo.idpicture.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.cymezo.idpicture.util.LogUtil;

/**
 * 贴纸画布
 */
public class IMGView extends FrameLayout implements StickerEvents.OnStickerListener {
  private static final String TAG = IMGView.class.getSimpleName();
  private StickerManager stickerManager = new StickerManager();

  //文字贴纸
  private float textSize = 0;
  private Typeface typeface = null;
  private int textColor = 0;
  /**
   * Position of the last sticker copied by updateStickerOffset, in this view's coordinates.
   */
  private int stickerOffsetX = 0;
  private int stickerOffsetY = 0;

  public IMGView(Context context) {
    this(context, null);
  }

  public IMGView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public IMGView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {
    // A FrameLayout without a background skips onDraw, which draws the base image.
    setWillNotDraw(false);
  }

  /**
   * 绘画
   */
  @Override
  protected void onDraw(Canvas canvas) {
    // onDraw runs before dispatchDraw, so the child sticker views are drawn on top of what the
    // manager paints here.
    drawStickerOverlay(canvas);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
  }

  private void drawStickerLayer(Canvas canvas) {
    // save/restore drops any matrix or clip change made while drawing the background, so the next
    // layer draws on the untransformed canvas.
    canvas.save();
    stickerManager.drawBackground(canvas);
    canvas.restore();
    stickerManager.drawForeground(canvas);
  }

  /**
   * 画贴纸
   */
  private void drawStickerOverlay(Canvas canvas) {
    canvas.save();
    stickerManager.drawBackground(canvas);
    canvas.restore();
    stickerManager.drawOverlay(canvas);
  }

  /**
   * 获取贴纸
   */
  public IMGStickerView getSticker() {
    // Returns the manager's focused sticker, which may be null when nothing is focused.
    if (stickerManager != null) {
      return stickerManager.getFocusedSticker();
    }
    return null;
  }

  @Override
  public void onInteractionChanged(boolean inInteraction) {

  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // The manager is released whenever the view leaves the window, so a re-attached view keeps the
    // same released manager.
    stickerManager.release();
  }

  boolean interceptStickerTouch(MotionEvent event) {
    // A hook checked only on a down. It returns false, so interception is left to FrameLayout.
    return false;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    switch (ev.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        return interceptStickerTouch(ev) || super.onInterceptTouchEvent(ev);
    }
    return super.onInterceptTouchEvent(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // The masked action strips the pointer index, so a down or up is matched however many pointers
    // there are.
    final int action = event.getActionMasked();
    switch (action) {
      case MotionEvent.ACTION_DOWN: {
        stickerManager.handleDown(event.getX(), event.getY());
      }
      break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL: {
        // The up passes the scroll offsets, not the touch coordinates.
        stickerManager.handleUp(getScrollX(), getScrollY());
      }
      break;
    }
    super.onTouchEvent(event);
    // The down is consumed, or the up and cancel that end the touch would not reach the manager.
    return true;
  }

  public void setImageBitmap(Bitmap bitmap) {
    // The bitmap goes to the manager, and invalidate schedules a draw that shows it.
    stickerManager.setBaseBitmap(bitmap);
    invalidate();
  }

  // region sticker

  /**
   * 移除贴纸
   */
  @Override
  public <V extends IMGStickerView> boolean removeSticker(V sticker) {
    // The sticker is removed from whatever parent holds it, not only from this view. The method
    // returns true in every case.
    if (stickerManager != null) stickerManager.removeStickerView(sticker);
    ViewParent parent = sticker.getParent();
    if (parent != null){
      ((ViewGroup)parent).removeView(sticker);
    }
    return true;
  }

  /**
   * 添加贴纸
   */
  @Override
  public <V extends IMGStickerView> void addSticker(V sticker) {
    // Only registers the sticker with the manager and redraws; unlike attachSticker, it adds no
    // child view.
    stickerManager.addSticker(sticker);
    invalidate();
  }

  /**
   * 添加贴纸视图并注册
   */
  public <V extends IMGStickerView> void attachSticker(V sticker, LayoutParams layoutParams) {
    // A null sticker is ignored. Otherwise the view is added as a child before it is registered.
    if (sticker == null) return;
    addView(sticker, layoutParams);
    stickerManager.registerSticker(sticker);
  }

  /**
   * 贴纸变化回调
   */
  @Override
  public <V extends IMGStickerView> void onStickerChanged(V sticker) {
    // A change is handled as an addition on the manager side, and then the canvas redraws.
    stickerManager.onStickerAdded(sticker);
    invalidate();
  }

  /**
   * 清除所有贴纸
   */
  public void clearStickers() {
    if (stickerManager != null) stickerManager.clearAll();
    // Removes every child view, including any that were not stickers.
    removeAllViews();
  }

  /**
   * 提交文字
   */
  public void updateStickerText(StickerText text) {
    if (stickerManager != null)
      stickerManager.applyText(text);
  }

  /**
   * 添加文字到中间
   */
  public void addCenteredText(StickerText text) {
    // With WRAP_CONTENT and Gravity.CENTER, the FrameLayout centres the new text sticker in this
    // view.
    IMGStickerTextView stickerTextView = new IMGStickerTextView(getContext());
    stickerTextView.setText(text);
    LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    layoutParams.gravity = Gravity.CENTER;
    attachSticker(stickerTextView, layoutParams);
  }

  /**
   * 添加文字到某个位置
   */
  public void addTextStickerAt(StickerText text, float x, float y) {
    LogUtil.d(x + ":" + y + ":" + getWidth() + ":" + getHeight());
    IMGStickerTextView stickerTextView = new IMGStickerTextView(getContext());
    stickerTextView.setText(text);
    LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    LogUtil.d(getLeft() + ":" + getTop());
    // With no gravity, the frame places the sticker at the top-left. setX and setY then move it to
    // (x, y) in this view's coordinates.
    stickerTextView.setX(x);
    stickerTextView.setY(y);
    attachSticker(stickerTextView, layoutParams);
  }

  public void addTextSticker(StickerText text, float x, float y) {
    LogUtil.d(x + ":" + y + getWidth() + getHeight());
    IMGStickerTextView stickerTextView = new IMGStickerTextView(getContext());
    stickerTextView.setText(text);
    LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    LogUtil.d(getLeft() + ":" + getTop());
    stickerTextView.setX(x);
    stickerTextView.setY(y);
    attachSticker(stickerTextView, layoutParams);
  }

  public void addImageSticker(ImageStickerData image, float x, float y) {
    LogUtil.d(x + ":" + y + ":" + getWidth() + ":" + getHeight());
    IMGStickerImageView imageView = new IMGStickerImageView(getContext());
    imageView.setImage(image);
    LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    LogUtil.d(getLeft() + ":" + getTop());
    imageView.setX(x);
    imageView.setY(y);
    attachSticker(imageView, layoutParams);
  }

  public void setTextStyle(float textSize, Typeface typeface, int color) {
    this.textSize = textSize;
    this.typeface = typeface;
    this.textColor = color;
  }

  public void addOrReplaceText(StickerText text) {
    if (stickerManager != null) {
      // With a focused sticker, this applies an empty StickerText in the stored style; the text
      // argument is used only when nothing is focused.
      if (stickerManager.getFocusedSticker() != null) {
        stickerManager.applyText(new StickerText("", this.textColor, this.textSize, this.typeface));
      } else {
        addCenteredText(text);
      }
    }
  }

  @Override
  public void updateStickerOffset() {
    if (stickerManager != null && stickerManager.getFocusedSticker() != null) {
      // The copy is shifted 10 px right and down from the focused sticker. Example: a sticker at
      // (50,80) gives (60,90).
      stickerOffsetX = (int) stickerManager.getFocusedSticker().getX() + 10;
      stickerOffsetY = (int) stickerManager.getFocusedSticker().getY() + 10;
      if (stickerOffsetX <= 0) stickerOffsetX = 0;
      // Caps keep the copy inside the view, with room for 5 text sizes across and 2 down. Example:
      // width 400, getX 0, textSize 20 gives a cap of 300, so an x of 360 becomes 300. If a cap is
      // below zero, this later check wins and the offset ends up negative.
      if (stickerOffsetX >= getWidth() - getX() - textSize * 5) {
        stickerOffsetX = (int) (getWidth() - getX() - textSize * 5);
      }
      if (stickerOffsetY <= 0) stickerOffsetY = 0;
      if (stickerOffsetY >= getHeight() - getY() - textSize * 2) {
        stickerOffsetY = (int) (getHeight() - getY() - textSize * 2);
      }
      // An image sticker is copied with the same image. Any other sticker gets an empty text
      // sticker in the stored style.
      if (stickerManager.getFocusedSticker() instanceof IMGStickerImageView) {
        this.addImageSticker(((IMGStickerImageView) stickerManager.getFocusedSticker()).getImage(), stickerOffsetX, stickerOffsetY);
      } else {
        this.addTextStickerAt(new StickerText("", this.textColor, this.textSize, this.typeface), stickerOffsetX, stickerOffsetY);
      }
    }
  }

  // endregion

  /**
   * 导出图片
   */
  public Bitmap exportBitmap() {
    // The manager prepares before the export draws. Only what the manager paints reaches the
    // bitmap, because the child views are not drawn into this canvas.
    stickerManager.prepareExport();
    LogUtil.d(getWidth() + ":ccc" + getHeight());
    // Bitmap.createBitmap throws if the view's width or height is 0, for example before layout.
    Bitmap result = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(result);
    drawStickerLayer(canvas);
    return result;
  }
}
