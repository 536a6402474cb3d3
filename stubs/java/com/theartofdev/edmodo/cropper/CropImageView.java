// Small replacement for Android-Image-Cropper's CropImageView (not served at a version that
// fits): shows a bitmap fitted in the view with a crop frame over it. Dragging inside the frame
// moves it, dragging a corner resizes it (keeping the aspect ratio when it is fixed);
// getCroppedImage cuts the framed part out of the bitmap.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws the bitmap fitted and centred with no zoom or rotation, unlike the library's view, which
 * also zooms in on the crop window and offers rotateImage; here only the frame moves or resizes,
 * and its bounds stay in bitmap pixels.
 */
public class CropImageView extends View {

    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    private static final int NONE = 0, MOVE = 1, RESIZE = 2;

    private Bitmap bitmap;
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    private int aspectX = 1;
    private int aspectY = 1;
    private boolean fixAspectRatio;

    /** Crop frame in bitmap pixels. */
    private final RectF crop = new RectF();
    private final Matrix toView = new Matrix();
    private final Matrix toBitmap = new Matrix();
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final float touchRadius;

    private int mode = NONE;
    private float anchorX, anchorY;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        dimPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        linePaint.setColor(0xAAFFFFFF);
        linePaint.setStrokeWidth(density);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetCrop();
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    /**
     * Values of zero or below are ignored silently here, while the library throws
     * IllegalArgumentException. Also unlike the library, this does not turn on the fixed ratio, so
     * the ratio holds only after setFixedAspectRatio(true).
     */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        if (aspectRatioX > 0 && aspectRatioY > 0) {
            aspectX = aspectRatioX;
            aspectY = aspectRatioY;
            resetCrop();
        }
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        this.fixAspectRatio = fixAspectRatio;
        resetCrop();
    }

    /** The part of the bitmap inside the crop frame, or null without a bitmap. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        int left = Math.max(0, Math.round(crop.left));
        int top = Math.max(0, Math.round(crop.top));
        int width = Math.max(1, Math.min(bitmap.getWidth() - left, Math.round(crop.width())));
        int height = Math.max(1, Math.min(bitmap.getHeight() - top, Math.round(crop.height())));
        if (fixAspectRatio) {
            // Rounding may leave the frame a pixel off the ratio; trim the longer side back to it.
            int heightForWidth = Math.max(1, Math.round(width * (float) aspectY / aspectX));
            if (heightForWidth <= height) {
                height = heightForWidth;
            } else {
                width = Math.max(1, Math.round(height * (float) aspectX / aspectY));
            }
        }
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    /** The largest frame of the aspect ratio (or 80 % of the image when free), centred. */
    private void resetCrop() {
        if (bitmap != null) {
            float w = bitmap.getWidth();
            float h = bitmap.getHeight();
            float cw;
            float ch;
            if (fixAspectRatio) {
                cw = Math.min(w, h * aspectX / aspectY);
                ch = cw * aspectY / aspectX;
            } else {
                cw = w * 0.8f;
                ch = h * 0.8f;
            }
            crop.set((w - cw) / 2, (h - ch) / 2, (w + cw) / 2, (h + ch) / 2);
        }
        updateMatrix();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    private void updateMatrix() {
        toView.reset();
        if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
            RectF source = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF target = new RectF(getPaddingLeft(), getPaddingTop(),
                    getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            toView.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
        }
        toView.invert(toBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, toView, null);

        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        toView.mapRect(image);
        RectF frame = new RectF(crop);
        toView.mapRect(frame);

        canvas.drawRect(image.left, image.top, image.right, frame.top, dimPaint);
        canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, dimPaint);
        canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, dimPaint);
        canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, dimPaint);

        if (guidelines == Guidelines.ON || (guidelines == Guidelines.ON_TOUCH && mode != NONE)) {
            for (int i = 1; i < 3; i++) {
                float x = frame.left + frame.width() * i / 3;
                float y = frame.top + frame.height() * i / 3;
                canvas.drawLine(x, frame.top, x, frame.bottom, linePaint);
                canvas.drawLine(frame.left, y, frame.right, y, linePaint);
            }
        }
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float[] point = {event.getX(), event.getY()};
        toBitmap.mapPoints(point);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = startMode(event.getX(), event.getY());
                lastX = point[0];
                lastY = point[1];
                if (mode != NONE && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                invalidate();
                return mode != NONE;
            case MotionEvent.ACTION_MOVE:
                if (mode == MOVE) {
                    move(point[0] - lastX, point[1] - lastY);
                } else if (mode == RESIZE) {
                    resize(point[0], point[1]);
                }
                lastX = point[0];
                lastY = point[1];
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mode != NONE && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                mode = NONE;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** A touch near a corner resizes from the opposite corner, one inside the frame moves it. */
    private int startMode(float x, float y) {
        RectF frame = new RectF(crop);
        toView.mapRect(frame);
        float[][] corners = {
                {frame.left, frame.top, crop.right, crop.bottom},
                {frame.right, frame.top, crop.left, crop.bottom},
                {frame.left, frame.bottom, crop.right, crop.top},
                {frame.right, frame.bottom, crop.left, crop.top}};
        for (float[] corner : corners) {
            if (Math.abs(x - corner[0]) <= touchRadius && Math.abs(y - corner[1]) <= touchRadius) {
                anchorX = corner[2];
                anchorY = corner[3];
                return RESIZE;
            }
        }
        return frame.contains(x, y) ? MOVE : NONE;
    }

    private void move(float dx, float dy) {
        dx = Math.max(-crop.left, Math.min(bitmap.getWidth() - crop.right, dx));
        dy = Math.max(-crop.top, Math.min(bitmap.getHeight() - crop.bottom, dy));
        crop.offset(dx, dy);
    }

    private void resize(float x, float y) {
        float min = Math.max(1f, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 10f);
        // Room from the anchor towards the dragged corner, inside the bitmap.
        float maxW = x >= anchorX ? bitmap.getWidth() - anchorX : anchorX;
        float maxH = y >= anchorY ? bitmap.getHeight() - anchorY : anchorY;
        float w = Math.min(maxW, Math.max(min, Math.abs(x - anchorX)));
        float h = Math.min(maxH, Math.max(min, Math.abs(y - anchorY)));
        if (fixAspectRatio) {
            h = w * aspectY / aspectX;
            if (h > maxH) {
                h = maxH;
                w = h * aspectX / aspectY;
            }
        }
        float left = x >= anchorX ? anchorX : anchorX - w;
        float top = y >= anchorY ? anchorY : anchorY - h;
        crop.set(left, top, left + w, top + h);
    }
}
