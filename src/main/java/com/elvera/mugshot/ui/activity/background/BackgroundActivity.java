/*
 * Lets the user refine a cut-out mask over a chosen backdrop. A loading tip timer runs until the
 * first shader refresh posts applyBackdrop, which loads the mask and shader into the mask editor,
 * registers for move callbacks and shows the content. Two panels share the bottom area: the color
 * list, whose picks recolor the backdrop, and the drawing tools, whose brush, eraser, pen size and
 * undo act on the mask. While a finger moves, a rounded magnifier of the result around the touch
 * is drawn and slid to one side. saveResult commits the mask and stores it.
 */
package com.elvera.mugshot.ui.activity.background;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elvera.mugshot.R;
import com.elvera.mugshot.base.ActionBarActivity;
import com.elvera.mugshot.bean.photo.Backdrop;
import com.elvera.mugshot.common.AppSettings;
import com.elvera.mugshot.common.DensityUtils;
import com.elvera.mugshot.common.Logger;
import com.elvera.mugshot.common.PaintUtils;
import com.elvera.mugshot.common.PhotoHolder;
import com.elvera.mugshot.http.RxSchedulers;
import com.elvera.mugshot.ui.dialog.MessageDialog;
import com.elvera.mugshot.view.SlideSwitch;
import com.elvera.mugshot.view.maskEdit.MaskEditListener;
import com.elvera.mugshot.view.maskEdit.MaskEditView;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class BackgroundActivity extends ActionBarActivity implements BackColorAdapter.ColorSelectListener, MaskEditListener {

    /**
     * Side of the square magnifier bitmap in dp; with the rounded padding it also gives the width
     * of the sliding region.
     */
    private final static int CANVAS_SIZE = 100;
    /**
     * Used as the corner radius of the rounded square that the magnifier image is clipped to.
     */
    private final static int MAGNIFIER_PADDING = DensityUtils.instance.dp2px(10);
    private final static int PEN_SIZE_COUNT = 3;
    private final static int DEFAULT_ZOOM = 2;
    /**
     * Three pen widths from small to big. PEN_SIZE_COUNT / 2 = 1 picks the 6 dp pen, and
     * PEN_SIZE_COUNT - 1 = 2 picks the 12 dp pen.
     */
    private final static int[] penSizes = new int[]{
            DensityUtils.instance.dp2px(2),
            DensityUtils.instance.dp2px(6),
            DensityUtils.instance.dp2px(12)};

    private final static int REQUEST_BACK_COLOR = 1002;

    @BindView(R.id.maskEditView) MaskEditView maskEditView;
    @BindView(R.id.PEB_rv_colors) RecyclerView colorView;
    @BindView(R.id.PEB_rl_colors) View changBackground;
    @BindView(R.id.PEB_ll_draw) View drawBackground;
    @BindView(R.id.PEB_ib_brush) ImageButton brush;
    @BindView(R.id.PEB_ib_eraser) ImageButton eraser;
    @BindView(R.id.PEB_ib_revoke) ImageButton revoke;
    @BindView(R.id.PEB_rb_edit_background) RadioButton editBackground;
    @BindView(R.id.magnifier) ImageView magnifier;
    @BindView(R.id.magnifierCenterCircle) ImageView magnifierCenterCircle;
    @BindView(R.id.magnifierRegion) ViewGroup magnifierRegion;
    @BindView(R.id.beautify_switch)
    SlideSwitch beautifySwitch;


    private Rect srcRect;
    private Canvas magnifierCanvas;
    private RectF magnifierRect;
    private Bitmap magnifierBitmap;
    private Paint magnifierPaint;
    private PorterDuffXfermode xferMode;
    private int magnifierRadius;

    private BackColorAdapter colorAdapter;
    private ArrayList<Backdrop> backdropList;
    private Disposable loadingTimer;

    private ViewPropertyAnimator regionAnimator;

    /**
     * True while the drawing panel is shown and the color list hidden. changeColor and changeMask
     * check it, so a repeated tap does not replay the slide animations.
     */
    private boolean movingEnabled = false;
    /**
     * True from the moment the first applyBackdrop is posted until it runs, so onResume starts no
     * other refresh in between.
     */
    private boolean resultPending = false;
    /**
     * Only the first refresh builds the editor; later ones just swap the shader.
     */
    private boolean firstLoad = true;
    /**
     * Both flags start true, so the first touch near the top moves the region whichever half it
     * falls in; after that exactly one of them is true.
     */
    private boolean regionAtLeft = true;
    private boolean regionAtRight = true;

    private int tipIndex = 0;

    /**
     * Index into backdropList, the same list instance the color adapter shows, so adapter
     * positions map directly onto it.
     */
    private int backdropId = 0;
    private boolean magnifierActive = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_picture_edit_background;
    }


    private void refreshShader() {
        if (firstLoad) {
            resultPending = true;
            firstLoad = false;
            // Deferred through the editor view's queue, and resultPending stays true until it
            // runs.
            maskEditView.post(() -> applyBackdrop(AppSettings.instance.getMaskBitmap()));
        } else {
            maskEditView.setBackShader(AppSettings.instance.getBackShader());
        }
        // Any refresh stops the rotating loading tips.
        if (loadingTimer != null && !loadingTimer.isDisposed()) {
            loadingTimer.dispose();
        }
    }

    private void initMagnifier() {
        if (magnifierBitmap == null) {
            // Example: where dp2px(100) gives 300 px, the bitmap is 300 by 300 and magnifierRadius
            // is 75. At scale 2, drawMagnifier then copies a 75-pixel source square into 300
            // pixels, a fourfold enlargement.
            int radius = DensityUtils.instance.dp2px(CANVAS_SIZE);
            magnifierRadius = radius / 2/2;
            magnifierRect = new RectF(0, 0, radius, radius);
            // Placeholder; drawMagnifier overwrites it before every use.
            srcRect = new Rect(0, 0, 1, 1);

            magnifierBitmap = Bitmap.createBitmap(radius, radius, Bitmap.Config.ARGB_8888);
            magnifierCanvas = new Canvas(magnifierBitmap);

            magnifierPaint = new Paint();
            PaintUtils.initPaint(magnifierPaint);
            magnifierPaint.setColor(Color.WHITE);
            // SRC_IN keeps source pixels only where the destination is already opaque, which clips
            // the copied image to the rounded square drawn first.
            xferMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        }
    }

    private Bitmap getMaskBitmap() {
        return AppSettings.instance.getMaskBitmap();
    }

    private void updateBackdrop() {
        Backdrop backdrop = backdropList.get(backdropId);
        maskEditView.setBackColors(backdrop.getStartColor(), backdrop.getEndColor());
        // Inverts the RGB of the start color and forces full alpha, so the cursor circle contrasts
        // with the backdrop. For example, 0xFF3366CC gives 0x00CC9933 | 0xFF000000 = 0xFFCC9933.
        int color=~backdrop.getStartColor()|0xFF000000;
        magnifierCenterCircle.setColorFilter(color);
    }

    @Override
    public void onMaskUp() {
        // Lifting the finger hides the region that onMaskMove showed.
        magnifierRegion.setVisibility(View.GONE);
    }

    @Override
    public void onColorSelected(int position) {
        backdropId = position;
        updateBackdrop();
    }

    private void startLoadingTips() {
        // With three tips the order is 0, 1, 2, 0 and so on, the first at once and then one every
        // 3 seconds. The subscription is kept so that refreshShader and onDestroy can stop it.
        String[] tips = getResources().getStringArray(R.array.background_loading_tips);
        loadingTimer = Observable.interval(0, 3, TimeUnit.SECONDS)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(aLong -> {
                    showTip(tips[tipIndex]);
                    tipIndex = (tipIndex + 1) % tips.length;
                }, Logger::error);
    }

    private void applyBackdrop(Bitmap mask) {
        // A null mask returns before showContent and hideLoading, so the loading state stays up.
        if (mask == null) {
            return;
        }
        // The editor is sized to the mask bitmap and starts with an identity matrix.
        maskEditView
                .setSize(getMaskBitmap().getWidth(), getMaskBitmap().getHeight())
                .setMatrix(new Matrix())
                .setSource(AppSettings.instance.getBackShader(), mask);
        // Wrapped in runOnUiThread so the undo button is updated on the UI thread, whatever thread
        // reports the change.
        maskEditView.setRevokeListener(enabled -> runOnUiThread(() -> revoke.setEnabled(enabled)));
        // Reapplies the current panel mode now that the editor has its source.
        maskEditView.setEnableMoving(movingEnabled);
        maskEditView.setOnMoveListener(this);
        setPenSizeAndCursor(penSizes[PEN_SIZE_COUNT / 2]);

        updateBackdrop();

        showContent();

        resultPending = false;
        hideLoading();

        // Registered only here, after the first load. Both switch directions call refreshShader,
        // which by then only swaps the shader.
        beautifySwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void close() {
                refreshShader();
            }

            @Override
            public void open() {
                refreshShader();
            }
        });

    }

    private void setPenSizeAndCursor(int penSize) {
        maskEditView.setPenSize(penSize);

        // The cursor side is the pen width, at least 4 px, times DEFAULT_ZOOM squared. For
        // example, an 18 px pen gives 72 px, and a 2 px pen gives 4 * 4 = 16 px.
        int magnifierCircleSize = Math.max(penSize, 4) * DEFAULT_ZOOM * DEFAULT_ZOOM;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                magnifierCircleSize, magnifierCircleSize);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        magnifierCenterCircle.setLayoutParams(lp);
    }

    @OnClick(R.id.PEB_rb_select_big_pen)
    void big() {
        setPenSizeAndCursor(penSizes[PEN_SIZE_COUNT - 1]);
    }

    @OnClick(R.id.PEB_rl_changeColor)
    void changeColor() {
        // Hiding the magnifier, ending the edit and disabling moving happen on every tap; the
        // panel swap happens only when the drawing panel was showing.
        magnifierRegion.setVisibility(View.GONE);
        maskEditView.setEnableMoving(false);
        maskEditView.endEdit();
        if (!movingEnabled) {
            return;
        }
        drawBackground.setVisibility(View.GONE);
        drawBackground.startAnimation(AnimationUtils.loadAnimation(this, R.anim.left_to_right_anim_0));
        changBackground.setVisibility(View.VISIBLE);
        changBackground.startAnimation(AnimationUtils.loadAnimation(this, R.anim.left_to_right_anim_100));
        movingEnabled = false;
    }

    @OnClick(R.id.PEB_rb_edit_background)
    void changeMask() {
        // Moving is enabled on every tap; the panel swap and animations run only when coming from
        // the color list.
        maskEditView.setEnableMoving(true);
        if (movingEnabled) {
            return;
        }
        drawBackground.setVisibility(View.VISIBLE);
        drawBackground.startAnimation(AnimationUtils.loadAnimation(this, R.anim.right_to_left_anim_100));
        changBackground.setVisibility(View.GONE);
        changBackground.startAnimation(AnimationUtils.loadAnimation(this, R.anim.right_to_left_anim_0));
        movingEnabled = true;
    }

    @OnClick(R.id.PEB_rb_select_middle_pen)
    void middle() {
        setPenSizeAndCursor(penSizes[PEN_SIZE_COUNT / 2]);
    }

    @Override
    protected void initRightButton() {
        setRightText(getString(R.string.next));
    }

    @Override
    protected void initView() {
        //颜色圆点
        backdropList = new ArrayList<>();
        backdropList.addAll(getPhotoConfig().getBackdrops());
        colorAdapter = new BackColorAdapter(this, backdropList);
        colorAdapter.setOnColorSelectListener(this);
        colorView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        colorView.setAdapter(colorAdapter);

        magnifierRegion.setVisibility(View.GONE);

        // performClick runs changeMask, so the screen opens on the drawing panel with
        // movingEnabled true; the brush is then preselected.
        editBackground.performClick();
        selectBrush();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the backdrop request is handled, and the extra falls back
        // to the current index when it is absent.
        if (requestCode == REQUEST_BACK_COLOR && resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            backdropId = data.getIntExtra("backdrop id", backdropId);
            updateBackdrop();
            // Keeps the list highlight in step with the backdrop just applied.
            colorAdapter.selectPosition(backdropId);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first asks for confirmation. Only the positive button runs the inherited back
        // handling; cancel passes no action.
        new MessageDialog.Builder(BackgroundActivity.this)
                .setMessage(getString(R.string.save_dialog_tips))
                .setPositiveButton(getString(R.string.save_dialog_btn_1), () -> {
                    super.onBackPressed();
                    // The Kotlin function type expects Unit, so the lambda returns Unit.INSTANCE.
                    return Unit.INSTANCE;
                })
                .setNegativeButton(getString(android.R.string.cancel), null)
                .build()
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.Background_Title));
        // Undo stays disabled until the editor's revoke listener reports otherwise.
        revoke.setEnabled(false);
        startLoadingTips();
    }

    @Override
    protected void onDestroy() {
        // Moving is turned off and the tip timer disposed before the base teardown runs.
        maskEditView.setEnableMoving(false);
        if (loadingTimer != null && !loadingTimer.isDisposed()) {
            loadingTimer.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // needsRefresh is not consulted while the first backdrop load is pending.
        if (!resultPending &&
                needsRefresh()) {
            refreshShader();
        }
    }

    @OnClick(R.id.PEB_ib_revoke)
    void revokeClicked() {
        maskEditView.revoke();
    }

    @Override
    protected void saveResult() {
        // The mask is committed before it is read, so the stored mask is the committed one.
        maskEditView.commitMask();
        PhotoHolder.instance.setMask(maskEditView.getMask());
    }

    @OnClick(R.id.PEB_ib_brush)
    void selectBrush() {
        eraser.setBackgroundResource(R.drawable.circle_gary_35);
        brush.setBackgroundResource(R.drawable.circle_blue_35);
        // Brush and eraser differ only in the button highlight and the pen alpha given to the
        // editor: 0 for the brush, 0xFF for the eraser.
        maskEditView.setPenAlpha(0);
    }

    @OnClick(R.id.PEB_ib_eraser)
    void selectEraser() {
        brush.setBackgroundResource(R.drawable.circle_gary_35);
        eraser.setBackgroundResource(R.drawable.circle_blue_35);
        maskEditView.setPenAlpha(0xFF);
    }

    @OnClick(R.id.PEB_rb_select_small_pen)
    void small() {
        setPenSizeAndCursor(penSizes[0]);
    }

    private void drawMagnifier(float cx, float cy, float previousScale) {
        if (maskEditView.getResult() == null) {
            return;
        }
        int radius = magnifierRadius;
        // Source square centered on the touch, with half-side radius / previousScale. For example,
        // cx 500, cy 400, scale 2 and radius 75 give (462, 362, 537, 437) after truncation.
        srcRect.set((int) (cx - radius / previousScale),
                (int) (cy - radius / previousScale),
                (int) (cx + radius / previousScale),
                (int) (cy + radius / previousScale));
        // The rounded square is drawn in white with no transfer mode, then SRC_IN is set so the
        // result bitmap lands only inside it.
        magnifierPaint.setXfermode(null);
        magnifierCanvas.drawColor(0);
        magnifierCanvas.drawRoundRect(magnifierRect, MAGNIFIER_PADDING, MAGNIFIER_PADDING, magnifierPaint);
        magnifierPaint.setXfermode(xferMode);
        magnifierCanvas.drawBitmap(maskEditView.getResult(), srcRect, magnifierRect, magnifierPaint);

        magnifier.setImageBitmap(magnifierBitmap);
    }

    private void moveMagnifierRegion(float cx, float cy, int width) {
        // Created once and reused; each start retargets translationX.
        if (regionAnimator == null) {
            regionAnimator = magnifierRegion
                    .animate()
                    .setInterpolator(new AccelerateInterpolator())
                    .setDuration(200);
        }
        // Region width is the magnifier side plus the rounded padding on both sides.
        int regionWidth = DensityUtils.instance.dp2px(CANVAS_SIZE) + (int) getResources().getDimension(R.dimen.rounded_padding) * 2;
        int screenWidth = DensityUtils.instance.getScreenSize((Context) this)[0];

        // Only touches with cy at most regionWidth + 10 move the region; lower touches leave it
        // where it is.
        if (cy > regionWidth + 10) {
            return;
        }
        // The midline comes from the width argument, which onMaskMove passes as the mask bitmap
        // width.
        boolean toRight = cx > width / 2F;
        // A finger on the right half sends the region to translation 0, and one on the left half
        // sends it to screenWidth - regionWidth (for example 1080 - 340 = 740). Each branch fires
        // only when the side changes.
        if (toRight && regionAtLeft) {
            regionAnimator.translationX(0).start();
            regionAtLeft = false;
            regionAtRight = true;
        }
        if (!toRight && regionAtRight) {
            regionAnimator.translationX(screenWidth - regionWidth).start();
            regionAtLeft = true;
            regionAtRight = false;
        }
    }

    @Override
    public void onMaskMove(float cx, float cy, float previousScale) {
        // A zero scale would make the source square in drawMagnifier unbounded, so such events are
        // dropped.
        if (previousScale == 0) {
            return;
        }
        if (!magnifierActive) {
            magnifierActive = true;
        }
        magnifierRegion.setVisibility(View.VISIBLE);
        // The magnifier bitmap, canvas and paint are built on the first move only.
        initMagnifier();
        drawMagnifier(cx, cy, previousScale);
        moveMagnifierRegion(cx, cy, getMaskBitmap().getWidth());
    }
}
