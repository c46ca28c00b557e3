/*
 * Shows a SeekBar turned upright, with 0 at the bottom and the maximum at the top. The parent
 * class still lays out and draws a horizontal bar, so sizes are swapped in onMeasure and
 * onSizeChanged and the canvas is rotated in onDraw. Touches are mapped to progress by their
 * vertical position. The listener is kept here instead of being passed to the parent, so this
 * class calls every callback itself.
 */
package de.th.mp3_djfree;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

public class VerticalSeekBar extends AppCompatSeekBar {
    protected SeekBar.OnSeekBarChangeListener changeListener;
	
	/**
	 * The latest unswapped size, kept so that setProgress can feed it to onSizeChanged again and
	 * make the parent place the thumb for the new progress.
	 */
	protected int width, height, oldWidth, oldHeight;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected synchronized void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Width and height are swapped before they reach the parent, so it treats the view's
        // height as the length of the bar.
        super.onSizeChanged(h, w, oldh, oldw);
        this.width = w;
        this.height = h;
        this.oldWidth = oldw;
        this.oldHeight = oldh;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
		int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// The parent measures as usual, and then the result is swapped, so a bar measured as
			// 300 wide and 40 high takes 40 by 300.
			setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas c) {
        // Rotating by -90 degrees turns the drawing about the top-left corner, and moving by
        // -height along the rotated x axis brings it back inside the view.
        c.rotate(-90);
        c.translate(-getHeight(), 0);

        super.onDraw(c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        int progress;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            setSelected(true);
            setPressed(true);
            if (changeListener != null) changeListener.onStartTrackingTouch(this);
            break;
			
        case MotionEvent.ACTION_MOVE:
            // Top gives max and bottom gives 0, e.g. max 100, height 400, y 100 gives 75. Touches
            // below or above the view are clamped to 0 or max in setProgress, and the listener
            // gets the clamped value.
            progress = getMax() - (int) (getMax() * event.getY() / getHeight());
            setProgress(progress);
            // Running the size pass again places the thumb at the new progress before the listener
            // is told.
            onSizeChanged(getWidth(), getHeight(), 0, 0);
            if (changeListener != null) changeListener.onProgressChanged(this, getProgress(), true);           
            break;

        case MotionEvent.ACTION_UP:
            setSelected(false);
            setPressed(false);
            if (changeListener != null) changeListener.onStopTrackingTouch(this);
            break;

        }
        // Because super.onTouchEvent is never called, the parent's horizontal touch handling never
        // runs, and every event is reported as consumed.
        return true;
    }
	
    @Override
    public synchronized void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener mListener) {
        // The listener is not passed to super, so the parent never calls it; the callbacks come
        // from onTouchEvent and setProgress instead.
        this.changeListener = mListener;
    }
	
    @Override
    public synchronized void setProgress(int progress) {
        // Negative values are raised to 0 before the parent stores them, and the parent caps
        // values above max.
        super.setProgress(progress > 0 ? progress : 0);
        onSizeChanged(width, height, oldWidth, oldHeight);
        if (changeListener != null) changeListener.onProgressChanged(this, progress, false);        
    }
}
