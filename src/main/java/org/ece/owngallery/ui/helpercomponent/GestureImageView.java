/*
 * Keeps a zoom matrix on top of the image's fit-centre placement and redraws with their product
 * whenever a gesture changes it. Touches go first to a pinch detector, which scales the matrix
 * about the fingers' focus while keeping the running scale between 1 and 4. When no pinch is in
 * progress, they then go to a gesture detector that pans the zoomed image or turns a single tap
 * into a click. At scale 1 the view drops the matrix and goes back to plain FIT_CENTER.
 */
package org.ece.owngallery.ui.helpercomponent;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The viewer's page image: a pinch zooms it (1x to 4x), a drag pans it while zoomed, and a tap is
 * passed on as its click.
 */
public class GestureImageView extends ImageView {
    private static final float MAX_SCALE = 4f;

    private final Matrix zoomMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * Running zoom factor, kept equal to the scale held in zoomMatrix so the clamp below can work
     * on the total.
     */
    private float scale = 1f;

    public GestureImageView(Context context) {
        this(context, null);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the new total scale to 1..4 and turns it back into a step; for example,
                // at scale 3 a pinch factor of 2 asks for 6, is held to 4, and the step is 4/3.
                float factor = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor())) / scale;
                scale *= factor;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyZoom();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale > 1f) {
                    // Scroll distances are the previous position minus the current one, so
                    // negating them moves the image with the finger.
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyZoom();
                }
                return true;
            }
        });
    }

    private void applyZoom() {
        if (scale == 1f) {
            zoomMatrix.reset();
            setScaleType(ScaleType.FIT_CENTER);
            return;
        }
        Matrix matrix = baseMatrix();
        // The zoom is applied after the fit-centre placement, so its focus point and pan offsets
        // are in view pixels.
        matrix.postConcat(zoomMatrix);
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
    }

    /** The fit-centre matrix that the unzoomed image is drawn with. */
    private Matrix baseMatrix() {
        Matrix base = new Matrix();
        // With no drawable or no intrinsic width the identity matrix is returned, which avoids
        // dividing by zero below.
        if (getDrawable() != null && getDrawable().getIntrinsicWidth() > 0) {
            float dw = getDrawable().getIntrinsicWidth();
            float dh = getDrawable().getIntrinsicHeight();
            // For example, a 400x300 drawable in an 800x800 view gives fit = min(2, 2.67) = 2, so
            // it is drawn at 800x600 and 100 px from the top.
            float fit = Math.min(getWidth() / dw, getHeight() / dh);
            base.postScale(fit, fit);
            base.postTranslate((getWidth() - dw * fit) / 2f, (getHeight() - dh * fit) / 2f);
        }
        return base;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Skipping the gesture detector during a pinch stops two fingers from also panning or
        // tapping.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Always consumes the event so the view keeps getting the rest of the gesture.
        return true;
    }
}
