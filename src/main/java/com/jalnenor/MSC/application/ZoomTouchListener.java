/*
 * Touch listener that pans and pinch-zooms an ImageView by editing an image matrix. A second
 * finger placed more than 10 px away from the first starts a zoom around the two fingers'
 * midpoint, and a single finger starts a pan only once the image is zoomed. Each move rebuilds the
 * matrix from the copy saved at gesture start, so changes do not compound. Zoom is clamped so the
 * horizontal scale stays between 1 and 3.
 */
package com.jalnenor.MSC.application;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import app.dialog.DebugLog;

public class ZoomTouchListener implements View.OnTouchListener {

    // Matrix
    private Matrix matrix = new Matrix();
    /**
     * Snapshot taken when a drag or pinch begins; every move starts again from it.
     */
    private Matrix savedMatrix = new Matrix();

    // there are 3 states
    private int modeNone = 0;
    private int modeDrag = 1;
    private int modeZoom = 2;

    /**
     * Either modeDrag or modeZoom while a gesture is active, and modeNone after any finger lifts.
     */
    private int mode = modeNone;

    // zooming state
    private float currentScale = 1f;
    private PointF startPoint = new PointF();
    /**
     * Pinch centre fixed when the second finger goes down, so the zoom pivots there for the whole
     * gesture.
     */
    private PointF midPoint = new PointF();
    private float startDistance = 1f;

    /**
     * Returns the extra factor to apply, given the matrix values saved at gesture start. For
     * example, MSCALE_X 2 with a requested scale of 2 gives 4, which is over 3, so 1.5 is
     * returned; MSCALE_X 1 with a request of 0.5 returns 1.
     */
    private float limitScale(float scale, float[] values) {
        float resultScale = scale;
        if ((scale * values[Matrix.MSCALE_X] > 3.0f))
            resultScale = 3.0f / values[Matrix.MSCALE_X];
        else if ((scale * values[Matrix.MSCALE_X] < 1.0f))
            resultScale = 1.0f / values[Matrix.MSCALE_X];
        return resultScale;
    }

    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    private float spacingBetween(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            // A view that is not an ImageView throws ClassCastException here, which the catch
            // below does not handle.
            ImageView imageView = (ImageView) v;
            // make the image scalable as a matrix
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            float spreadChange;
            // Masking drops the pointer index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
            // match for any finger.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Panning starts only when currentScale is not 1; it holds the total zoom after
                    // the last pinch.
                    if (currentScale == 1f) {
                        return true;
                    }
                    savedMatrix.set(matrix);
                    startPoint.set(event.getX(), event.getY());
                    mode = modeDrag;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    startDistance = spacingBetween(event);
                    if (startDistance > 10f) {
                        savedMatrix.set(matrix);
                        midPoint(midPoint, event);
                        mode = modeZoom;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                // Lifting any finger ends the gesture; after a pinch, the remaining finger does
                // not pan until it is pressed again.
                case MotionEvent.ACTION_POINTER_UP:
                    mode = modeNone;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mode == modeDrag) {
                        DebugLog.logDebug("Touch", "DRAG action");
                        // The translation is the offset from the first touch applied to the saved
                        // matrix, so the image follows the finger instead of summing deltas.
                        matrix.set(savedMatrix);
                        matrix.postTranslate(event.getX() - startPoint.x, event.getY()
                                - startPoint.y);
                    } else if (mode == modeZoom) {
                        float newDistance = spacingBetween(event);
                        matrix.set(savedMatrix);
                        float[] values = new float[9];
                        matrix.getValues(values);
                        spreadChange = Math.abs(newDistance - startDistance);
                        DebugLog.logDebug("Touch", "scaleDis: " + spreadChange);
                        // Moves with less than 20 px of spread change, or with the fingers within
                        // 10 px of each other, leave the image untouched. For example, a start of
                        // 100, a current spread of 150 and a saved MSCALE_X of 1 give a scale of
                        // 1.5, which is within limits, so currentScale becomes 1.5.
                        if (newDistance > 10f && spreadChange > 20f) {
                            float scale = newDistance / startDistance;
                            currentScale = scale;
                            DebugLog.logDebug("Touch", "scale: " + currentScale);
                            scale = limitScale(scale, values);
                            currentScale = scale * values[Matrix.MSCALE_X];
                            matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                        } else
                            break;
                    } else
                        break;
                    // Reached only after a drag or an accepted zoom, because the other branches
                    // break out first.
                    imageView.setImageMatrix(matrix);
                    break;
            }
        } catch (IllegalArgumentException e) {
            // MotionEvent throws IllegalArgumentException for a pointer index out of range, such
            // as reading finger 1 when only one finger is down; the event is just logged.
            DebugLog.logDebug("Touch", e.getMessage());
        }
        return true; // indicate event was handled
    }
}
