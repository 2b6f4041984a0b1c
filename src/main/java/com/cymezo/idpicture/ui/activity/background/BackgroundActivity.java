/*
 * Lets the user edit a mask bitmap shown over a backdrop. The user either picks a backdrop color
 * from a horizontal list or paints and erases the mask with one of three pen sizes, while a
 * magnifier shows the area under the finger. onCreate starts a rotating tip toast. onResume, once
 * logged in, calls refreshBackground: on its first run it posts the mask load into maskEditView,
 * on later runs it only resets the back shader, and both runs stop the tips. Magnify callbacks
 * from maskEditView draw and place the magnifier. onNextSelected saves the edited mask, and the
 * back key asks through a dialog first.
 */
package com.cymezo.idpicture.ui.activity.background;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

import com.cymezo.idpicture.view.maskEdit.MaskEditView;
import com.cymezo.idpicture.R;
import com.cymezo.idpicture.bean.photo.Backdrop;
import com.cymezo.idpicture.http.HttpErrorHandler;
import com.cymezo.idpicture.ui.ActionBarActivity;
import com.cymezo.idpicture.ui.dialog.TwoButtonAlertDialog;
import com.cymezo.idpicture.util.AppUtil;
import com.cymezo.idpicture.util.BitmapUtil;
import com.cymezo.idpicture.util.Extensions;
import com.cymezo.idpicture.util.LogUtil;
import com.cymezo.idpicture.util.NewImages;
import com.cymezo.idpicture.view.SlideSwitch;
import com.cymezo.idpicture.view.maskEdit.OnMagnifierListener;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

public class BackgroundActivity extends ActionBarActivity implements BackColorAdapter.OnColorSelectedListener, OnMagnifierListener {

    @BindView(R.id.PEB_rv_colors)
    RecyclerView colorView;
    @BindView(com.elvera.mugshot.R.id.maskEditView)
    MaskEditView maskEditView;
    @BindView(R.id.PEB_rl_colors)
    View changBackground;
    @BindView(R.id.PEB_ll_draw)
    View drawBackground;
    @BindView(R.id.PEB_ib_brush)
    ImageButton brush;
    @BindView(R.id.PEB_ib_eraser)
    ImageButton eraser;
    @BindView(R.id.PEB_ib_revoke)
    ImageButton revoke;
    @BindView(com.elvera.mugshot.R.id.magnifierRegion)
    ViewGroup magnifierRegion;
    @BindView(com.elvera.mugshot.R.id.magnifier)
    ImageView magnifier;
    @BindView(com.elvera.mugshot.R.id.magnifierCenterCircle)
    ImageView magnifierCenterCircle;
    @BindView(com.elvera.mugshot.R.id.editBackground)
    RadioButton editBackground;
    @BindView(com.elvera.mugshot.R.id.beautifySwitch)
    SlideSwitch beautifySwitch;
    /**
     * Corner radius for magnifier.
     */
    private static final int CORNER_RADIUS = AppUtil.INSTANCE.dpToPx(10f);

    /**
     * Pen widths in pixels for the small, middle and big buttons, in that order; the middle one is
     * applied when the mask loads.
     */
    private static final int[] PEN_SIZES = new int[]{
            AppUtil.INSTANCE.dpToPx(2f),
            AppUtil.INSTANCE.dpToPx(6f),
            AppUtil.INSTANCE.dpToPx(12f)
    };
    private static final int MAGNIFIER_SIZE = 100;
    private static final int INDEX_TWO = 2;
    private static final int INDEX_THREE = 3;

    private Disposable disposable;

    private BackColorAdapter colorAdapter;
    private ArrayList<Backdrop> backdrops;

    private int tipIndex = 0;
    private int backdropIndex = 0;
    /**
     * True while the draw panel is shown; changeColor and changeMask skip the panel animation when
     * it already has the value they would set.
     */
    private boolean isMaskMode = false;
    /**
     * True from posting the mask load until onMaskBitmapLoaded, so onResume does not start a
     * second refresh in between.
     */
    private boolean isWaitingRefresh = false;
    /**
     * Only the first refresh loads the mask; it is cleared at once so later refreshes only reset
     * the back shader.
     */
    private boolean needsMaskPost = true;
    private boolean isMagnifierShown = false;

    private ViewPropertyAnimator magnifierAnimator;
    private Bitmap magnifierBitmap;
    private Rect magnifierSrcRect;
    private RectF magnifierRect;
    private Canvas canvas;
    private Paint paint;
    private PorterDuffXfermode xfermode;
    private int brushRadius;
    /**
     * Which side the magnifier may still move to, so each move animation starts once per side
     * change rather than on every touch event.
     */
    private boolean canMoveLeft = true, canMoveRight = true;

    /**
     * post defers the mask load to a later turn of the UI thread's queue; the tip rotation is
     * stopped whichever branch runs.
     */
    private void refreshBackground() {
        if (needsMaskPost) {
            isWaitingRefresh = true;
            needsMaskPost = false;
            maskEditView.post(() -> applyMaskBitmap());
        } else {
            maskEditView.setBackShader(NewImages.INSTANCE.getCurrentBack());
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    private void initMagnifier() {
        // Built once, on the first magnify event. For a 100 dp side at density 3 the bitmap is 300
        // px square and brushRadius is 300 / 2 / 2 = 75 px, the half-width sampled at scale 1.
        if (magnifierBitmap == null) {
            int magnifierSize = AppUtil.INSTANCE.dpToPx(100f);
            brushRadius = magnifierSize / 2 / 2;
            magnifierRect = new RectF(0, 0, magnifierSize, magnifierSize);
            // Placeholder; drawMagnifier sets the real source square before each draw.
            magnifierSrcRect = new Rect(0, 0, 1, 1);
            magnifierBitmap = Bitmap.createBitmap(magnifierSize, magnifierSize, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(magnifierBitmap);
            paint = new Paint();
            Extensions.enableSmoothPaint(paint);
            paint.setColor(0xffffffff);
            // SRC_IN keeps the drawn image only where the white rounded rectangle already is,
            // which gives the magnifier its rounded corners.
            xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Returns Unit because it is passed as the dialog's positive action. It calls the superclass
     * onBackPressed so this class's confirm dialog is not shown again.
     */
    private Unit exitAfterSave() {
        super.onBackPressed();
        return Unit.INSTANCE;
    }

    /**
     * The interval count is ignored; the index wraps by the array length, so with three tips the
     * toasts go 0, 1, 2, 0.
     */
    private void showNextTip(String[] tips, Long aLong) throws Exception {
        showToast(tips[tipIndex]);
        tipIndex = (tipIndex + 1) % tips.length;
    }

    /**
     * Move the magnifier position.
     */
    private void moveMagnifier(float eventX, float eventY, int bitmapWidth) {
        if (magnifierAnimator == null) {
            magnifierAnimator = magnifierRegion.animate()
                    .setInterpolator(new AccelerateInterpolator())
                    .setDuration(200);
        }

        // Magnifier width in pixels including the rounded padding on both sides; it is the touch
        // band height and sets the right-edge position.
        int magnifierSize = AppUtil.INSTANCE.dpToPx(100f) + (int) getResources().getDimension(R.dimen.rounded_padding) * 2;
        int screenWidth = AppUtil.INSTANCE.getScreenSize(this)[0];

        // The magnifier moves only for touches within its height plus 10 px of the top, where it
        // could cover the finger.
        if (eventY > (magnifierSize + 10)) {
            return;
        }

        // A touch right of half the mask width sends the magnifier to the left edge, otherwise to
        // the right edge; with screen width 1080 and magnifierSize 330 that is translationX 750.
        boolean needMoveLeft = eventX > bitmapWidth / 2f;
        if (needMoveLeft && canMoveLeft) {
            magnifierAnimator.translationX(0).start();
            canMoveLeft = false;
            canMoveRight = true;
        }

        if (needMoveLeft) {
            return;
        }

        if (canMoveRight) {
            magnifierAnimator.translationX(screenWidth - magnifierSize).start();
            canMoveLeft = true;
            canMoveRight = false;
        }
    }

    private void applyBackdrop() {
        Backdrop backdrop = backdrops.get(backdropIndex);
        maskEditView.setBackgroundShader(backdrop.getColor(), backdrop.getEndColor());

        // XOR with 0xffffff inverts the RGB channels and the OR forces full alpha, so the center
        // circle contrasts with the backdrop: 0xFF2196F3 gives 0xFFDE690C.
        int antiColor = backdrop.getColor() ^ 0xffffff;
        antiColor |= 0xff000000;
        magnifierCenterCircle.setColorFilter(antiColor);
    }

    private void applyPenSize(int penSize) {
        maskEditView.setPenSize(penSize);
        // Pens under 4 px count as 4, then the width is quadrupled: an 18 px pen gives a 72 px
        // circle, a 2 px pen gives 16 px.
        int magnifierDiameter = Math.max(penSize, 4) * 2 * 2;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(magnifierDiameter, magnifierDiameter);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        magnifierCenterCircle.setLayoutParams(params);
    }

    private void drawMagnifier(float unitX, float unitY, float scale) {
        if (maskEditView.getResult() == null) {
            return;
        }

        // Square around the touch point with half-width brushRadius / scale, so a larger scale
        // samples less: brushRadius 75 at scale 1.5 takes a 100 px square and stretches it over
        // the magnifier.
        magnifierSrcRect.set((int) (unitX - brushRadius / scale), (int) (unitY - brushRadius / scale),
                (int) (unitX + brushRadius / scale), (int) (unitY + brushRadius / scale));
        paint.setXfermode(null);
        canvas.drawColor(0);
        canvas.drawRoundRect(magnifierRect, CORNER_RADIUS, CORNER_RADIUS, paint);
        paint.setXfermode(xfermode);
        canvas.drawBitmap(maskEditView.getResult(), magnifierSrcRect, magnifierRect, paint);
        magnifier.setImageBitmap(magnifierBitmap);
    }

    private void startTipRotation() {
        String[] backgroundTips = getResources().getStringArray(R.array.background_loading_tips);
        // Emits at once and then every 3 seconds, showing the next tip each time; errors are
        // logged.
        disposable = Observable.interval(0, 3, TimeUnit.SECONDS).
                compose(HttpErrorHandler.createErrorMapper()).
                subscribe(l -> showNextTip(backgroundTips, l), LogUtil::e);
    }

    @Override
    protected void initData() {
        backdrops = new ArrayList<>();
        backdrops.addAll(getCurrentSpec().getBackdrops());
        colorAdapter = new BackColorAdapter(this, backdrops);
        colorAdapter.setOnColorSelectedListener(this);
        colorView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        colorView.setAdapter(colorAdapter);
        magnifierRegion.setVisibility(View.GONE);
        // The click goes through the bound listener, so changeMask runs and the draw panel opens
        // first; selectBrush then makes the brush the starting tool.
        editBackground.performClick();
        selectBrush();
    }

    @OnClick(R.id.PEB_blb_back_color)
    void changeColor() {
        // Leaving mask editing always hides the magnifier, stops moving and fits the image; the
        // panels swap only if the draw panel was shown.
        magnifierRegion.setVisibility(View.GONE);
        maskEditView.setEnableMoving(false);
        maskEditView.showFit();
        if (!isMaskMode) {
            return;
        }

        drawBackground.setVisibility(View.GONE);
        drawBackground.startAnimation(AnimationUtils.loadAnimation(this, R.anim.left_to_right_anim_0));
        changBackground.setVisibility(View.VISIBLE);
        changBackground.startAnimation(AnimationUtils.loadAnimation(this, R.anim.left_to_right_anim_100));
        isMaskMode = false;
    }

    @OnClick(com.elvera.mugshot.R.id.editBackground)
    void changeMask() {
        maskEditView.setEnableMoving(true);
        if (isMaskMode) {
            return;
        }
        drawBackground.setVisibility(View.VISIBLE);
        drawBackground.startAnimation(AnimationUtils.loadAnimation(this, R.anim.right_to_left_anim_100));
        changBackground.setVisibility(View.GONE);
        changBackground.startAnimation(AnimationUtils.loadAnimation(this, R.anim.right_to_left_anim_0));
        isMaskMode = true;
    }

    @Override
    public void onColorSelected(int position) {
        backdropIndex = position;
        applyBackdrop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result of request 1002 with data is used; a missing extra keeps the
        // current index, and the adapter is updated so its selection matches.
        if (requestCode != 1002 || resultCode != RESULT_OK) {
            return;
        }
        if (data == null) {
            return;
        }
        backdropIndex = data.getIntExtra("backdrop id", backdropIndex);
        applyBackdrop();
        colorAdapter.setSelectedPosition(backdropIndex);
    }

    @Override
    public void onBackPressed() {
        new TwoButtonAlertDialog.Builder(this)
                .setTitle(getString(R.string.save_dialog_tips))
                .setPositiveButton(getString(R.string.save_dialog_btn_1), this::exitAfterSave)
                .setNegativeButton(getString(android.R.string.cancel), null)
                .create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.Background_Title));
        // Undo starts disabled; the revoke listener set in onMaskBitmapLoaded toggles it
        // afterwards.
        revoke.setEnabled(false);
        startTipRotation();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_picture_edit_background;
    }

    @OnClick(R.id.PEB_ib_revoke)
    void revokeClicked() {
        maskEditView.undo();
    }

    @OnClick(R.id.PEB_ib_brush)
    void selectBrush() {
        // The brush sets pen alpha 0 and the eraser 255; the blue background marks the chosen
        // tool.
        eraser.setBackgroundResource(R.drawable.circle_gary_35);
        brush.setBackgroundResource(R.drawable.circle_blue_35);
        maskEditView.setPenAlpha(0);
    }

    @OnClick(R.id.PEB_ib_eraser)
    void selectEraser() {
        brush.setBackgroundResource(R.drawable.circle_gary_35);
        eraser.setBackgroundResource(R.drawable.circle_blue_35);
        maskEditView.setPenAlpha(255);
    }

    @Override
    public void onMagnify(float x, float y, float scale) {
        // A zero scale would make brushRadius / scale infinite in drawMagnifier, so such events
        // are dropped.
        if (scale == 0) {
            return;
        }
        if (!isMagnifierShown) {
            isMagnifierShown = true;
        }
        magnifierRegion.setVisibility(View.VISIBLE);
        // Creates the magnifier objects before their first use in drawMagnifier.
        initMagnifier();
        drawMagnifier(x, y, scale);
        moveMagnifier(x, y, getMaskBitmap().getWidth());
    }

    @Override
    protected void onMenuPrepared() {
        setMenuTitle(getString(R.string.next));
    }
    @Override
    public void onMagnifyEnd() {
        magnifierRegion.setVisibility(View.GONE);
    }

    @OnClick(R.id.PEB_crb_small)
    void small() {
        applyPenSize(PEN_SIZES[0]);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // No refresh while the first mask load is pending or when ensureLoggedIn returns false.
        if (!isWaitingRefresh && ensureLoggedIn()) {
            refreshBackground();
        }
    }

    @Override
    protected void onDestroy() {
        maskEditView.setEnableMoving(false);
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    @OnClick(R.id.PEB_crb_middle)
    void middle() {
        applyPenSize(PEN_SIZES[1]);
    }

    @Override
    protected void onNextSelected() {
        // The edits are written into the mask before getMask, so the saved mask holds them.
        maskEditView.drawAlphaToOriginMask();
        BitmapUtil.INSTANCE.saveMask(maskEditView.getMask());
        setResult(RESULT_OK);
        finish();
    }

    @OnClick(R.id.PEB_crb_big)
    void big() {
        applyPenSize(PEN_SIZES[2]);
    }

    private void applyMaskBitmap() {
        onMaskBitmapLoaded(NewImages.INSTANCE.getMask());
    }

    private Bitmap getMaskBitmap() {
        return NewImages.INSTANCE.getMask();
    }

    private void onMaskBitmapLoaded(Bitmap bitmap) {
        // The view is sized to the mask, given an identity view matrix, and receives the current
        // back image with the mask.
        maskEditView.setTarget(bitmap.getWidth(), bitmap.getHeight())
                .setViewMatrix(new Matrix())
                .setImage(NewImages.INSTANCE.getCurrentBack(), bitmap);
        // runOnUiThread sets the revoke button on the UI thread whatever thread reports the undo
        // state.
        maskEditView.setRevokeListener(enabled -> runOnUiThread(() -> revoke.setEnabled(enabled)));
        maskEditView.setEnableMoving(isMaskMode);
        maskEditView.setOnMoveListener(this);
        applyPenSize(PEN_SIZES[1]);
        applyBackdrop();
        // onResume may refresh the background from now on.
        isWaitingRefresh = false;
        dismissLoading();
    }

}
