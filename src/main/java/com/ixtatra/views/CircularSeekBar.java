/*
 * Draws a grey ring with a blue arc covering progress/max of it, and turns touches into progress
 * by their angle around the view's centre. Both setProgress paths clamp to 0..max, redraw and
 * notify the listener, with fromUser true only for touches. A touch calls onStartTrackingTouch on
 * down, sets progress on down and move, and calls onStopTrackingTouch on up or cancel.
 */
package com.ixtatra.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A round seek bar: the progress is an arc from the top, clockwise, moved by touch along the circle. */
public class CircularSeekBar extends View {

    public interface OnCircularSeekBarChangeListener {
        void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(CircularSeekBar seekBar);

        void onStopTrackingTouch(CircularSeekBar seekBar);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * setMax redraws but leaves progress as it is, even above a new, smaller max.
     */
    private int max = 100;
    private int progress = 0;
    private OnCircularSeekBarChangeListener listener;

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(Color.rgb(0x1e, 0x88, 0xe5));
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    private void setProgress(int progress, boolean fromUser) {
        // With max 100, 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(max, progress));
        // Programmatic changes reach the listener too, with fromUser false.
        if (listener != null)
            listener.onProgressChanged(this, this.progress, fromUser);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke scales with the smaller side: a 240-pixel view gets a 20-pixel stroke.
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        trackPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        // Half the side less a whole stroke keeps the stroke, which is centred on the path, inside
        // the view. For 240 pixels the radius is 100, and the stroke's outer edge reaches 110 of
        // the available 120.
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        oval.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
        canvas.drawOval(oval, trackPaint);
        // -90 degrees starts the arc at the top; progress 25 of 100 sweeps 90 degrees clockwise to
        // the right side.
        canvas.drawArc(oval, -90, 360f * progress / max, false, progressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null)
                    listener.onStartTrackingTouch(this);
                // fall through: the touched point sets the progress
            case MotionEvent.ACTION_MOVE:
                // Angle clockwise from the top of the circle, 0 to 360 degrees.
                double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
                // atan2 returns -180 to 180, so the left half is shifted: a touch straight left of
                // the centre gives -90, becomes 270 and, with max 100, sets progress 75.
                if (angle < 0)
                    angle += 360;
                // Rounding means just left of the top, for example 359 degrees, gives 99.7, which
                // becomes 100.
                setProgress((int) Math.round(angle / 360 * max), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null)
                    listener.onStopTrackingTouch(this);
                return true;
        }
        // Other actions get View's default handling.
        return super.onTouchEvent(event);
    }
}
