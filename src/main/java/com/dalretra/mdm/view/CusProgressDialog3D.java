/*
 * Shows a full-screen progress dialog that flips between two images in an endless 3D card-turn
 * loop. Construction inflates the layout, measures the container once to get the shared rotation
 * pivot, and sizes the window to the device screen. show() turns the current image from 0 to 90
 * degrees. When that turn ends, DisplayNextView posts SwapViews, which shows the other image and
 * turns it from -90 to 0. StartNextRotation then starts the next 0 to 90 turn, so the cycle
 * repeats on its own. Both images use the same pivot, depth and duration fields.
 */
package com.dalretra.mdm.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import mdm.plugin.util.common.DeviceUtil;
import mdm.plugin.util.common.ImageUtil;
import mdm.plugin.util.common.LogUtil;
import mdm.plugin.util.engine.ResourcesUtil;

public class CusProgressDialog3D extends Dialog {
    private static final String TAG = CusProgressDialog3D.class.getSimpleName();
    private View contentView = null;
    private Context context = null;
    private ImageView progressImg1 = null;
    private ImageView progressImg2 = null;
    private ImageView mStartAnimView = null;
    private View mContainer = null;
    /**
     * Length of each half-turn in milliseconds, so one full image change takes about 300 ms plus
     * the posted swap.
     */
    private int mDuration = 150;
    private float mCenterX = 0f;
    private float mCenterY = 0f;
    private int screenW;
    private int screenH;
    private float mDepthZ = 0;
    /**
     * Counts swaps; its parity chooses which image is shown next.
     */
    private int mIndex = 0;


    private CusProgressDialog3D(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    private CusProgressDialog3D(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    public CusProgressDialog3D(Context context) {
        // Resolves the dialog style by name at runtime, so the style must exist in the host app's
        // resources.
        this(context, ResourcesUtil.getStyleResIdentifier("MDMProgressDialog"));
    }

    private void init(Context context) {
        this.context = context;
        screenW = DeviceUtil.getDeviceWidth(context);
        screenH = DeviceUtil.getDeviceHeight(context);
        contentView = LayoutInflater.from(context).inflate(ResourcesUtil.getLayoutResIdentifier("mdm_progressdialog3d"), null);
        // The content must be set before findViewById, because the dialog searches only its
        // current content.
        this.setContentView(contentView);
        progressImg1 = (ImageView) this.findViewById(ResourcesUtil.getIDResIdentifier("progressImg1"));
        progressImg2 = (ImageView) this.findViewById(ResourcesUtil.getIDResIdentifier("progressImg2"));
        mContainer = this.findViewById(ResourcesUtil.getIDResIdentifier("container"));
        mStartAnimView = progressImg1;
        // No layout pass has run yet, so the container is measured by hand; without this the
        // measured sizes would be 0 and the pivot would sit at the top-left corner.
        measureView(mContainer);
        // Integer division happens before widening to float, so a measured width of 101 gives a
        // pivot of 50.0, not 50.5.
        mCenterX = mContainer.getMeasuredWidth() / 2;
        mCenterY = mContainer.getMeasuredHeight() / 2;
        this.setCancelable(true);
        measureLayoutParams(this);
    }

    public void setMessage(CharSequence message) {

    }

    @Override
    public void show() {
        // Starts on whichever image was shown last, which is progressImg1 only on the first show.
        applyRotation(mStartAnimView, 0, 90);
        super.show();
    }

    public void setDialogImg(Drawable img, Drawable reverse) {
        progressImg1.setImageDrawable(img);
        progressImg2.setImageDrawable(reverse);
    }

    public void setDialogImage(String imgPath, String reverseImgPath) {

        // Both paths are checked before either bitmap is loaded, so the two images are replaced
        // together or not at all.
        if (TextUtils.isEmpty(imgPath)) {
            LogUtil.i(TAG, "logo图片路径不能为空");
        } else if (TextUtils.isEmpty(reverseImgPath)) {
            LogUtil.i(TAG, "logo镜像图片路径不能为空");
        } else {
            Bitmap bitmap = ImageUtil.getBitmap(context, imgPath);
            Bitmap bitmapReverse = ImageUtil.getBitmap(context, reverseImgPath);
            progressImg1.setImageBitmap(bitmap);
            progressImg2.setImageBitmap(bitmapReverse);
        }
    }

    /**
     * 设置自定义进度图片的尺寸
     */
    public void setDialogImageLayout(int widthPx, int heightPx) {
        // Sizes that are not both positive are ignored, and the pivot computed at construction is
        // not recalculated for the new size. The casts assume both images sit in a FrameLayout.
        if (widthPx > 0 && heightPx > 0) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) progressImg1.getLayoutParams();
            lp.width = widthPx;//设置宽
            lp.height = heightPx;//设置高
            FrameLayout.LayoutParams reverseLp = (FrameLayout.LayoutParams) progressImg2.getLayoutParams();
            reverseLp.width = widthPx;
            reverseLp.height = heightPx;
        }
    }

    private void measureLayoutParams(Dialog dialog) {
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams wLp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        // Window size is the full device width and height, centered.
        wLp.width = screenW;
        wLp.height = screenH;
        dialogWindow.setAttributes(wLp);
    }

    private void applyRotation(View animView, float start, float end) {
        // Find the center of the container
        final float centerX = mCenterX;
        final float centerY = mCenterY;
        final float depthZ = mDepthZ;
        // Create a new 3D rotation with the supplied parameter
        // The animation listener is used to trigger the next animation
        final Rotate3dAnimation rotation =
                new Rotate3dAnimation(start, end, centerX, centerY, depthZ, true);
        rotation.setDuration(mDuration);
        // Fill-after keeps the image edge-on at 90 degrees until the swap hides it, so it does not
        // snap back to flat.
        rotation.setFillAfter(true);
        // Accelerating into the edge and decelerating out of it in SwapViews makes the two halves
        // read as one continuous turn.
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new DisplayNextView());
        animView.startAnimation(rotation);
    }

    private final class DisplayNextView implements Animation.AnimationListener {

        private DisplayNextView() {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Posting runs the swap on a later pass of the UI thread's message queue rather than
            // starting a new animation inside this end callback.
            mContainer.post(new SwapViews());
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    private final class StartNextRotation implements Animation.AnimationListener {

        private StartNextRotation() {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            applyRotation(mStartAnimView, 0, 90);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    private final class SwapViews implements Runnable {
        public void run() {
            progressImg1.setVisibility(View.GONE);
            progressImg2.setVisibility(View.GONE);
            // The first swap gives 1, which selects progressImg2, and the second gives 2, which
            // selects progressImg1. After int overflow, odd negatives give -1, which still selects
            // progressImg2, so the alternation holds.
            mIndex++;
            if (mIndex % 2 == 0) {
                mStartAnimView = progressImg1;
            } else {
                mStartAnimView = progressImg2;
            }
            mStartAnimView.setVisibility(View.VISIBLE);
            mStartAnimView.requestFocus();

            float centerX = mCenterX;
            float centerY = mCenterY;
            float depthZ = mDepthZ;
            Rotate3dAnimation rotation =
                    new Rotate3dAnimation(-90, 0, centerX, centerY, depthZ, false);
            rotation.setDuration(mDuration);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());
            // Chains back to applyRotation, closing the loop.
            rotation.setAnimationListener(new StartNextRotation());
            mStartAnimView.startAnimation(rotation);
        }
    }

    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // With a parent spec of 0, a fixed width is measured exactly and a match-parent or
        // wrap-content width is left unconstrained.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A height of 0 or a match-parent or wrap-content height is measured unconstrained, so the
        // view takes its content height.
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

}
