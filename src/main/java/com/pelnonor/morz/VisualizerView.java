/*
 * Draws a live level trace, a horizontal marker line and point markers in a custom view. setData
 * copies incoming arrays into buffers sized to the current pixel width and requests a redraw.
 * onDraw then draws the marker line and, when data has been set, one line segment per pixel column
 * from the previous level to the current one, plus a point on the top edge wherever that column's
 * flag is positive.
 */
package com.pelnonor.morz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pelnonor.morzlite.R;

/**
 * A view that draws a waveform of levels, a marker line and point markers.
 *
 */
public class VisualizerView extends View
{
    /**
     * One level per pixel column, measured upward from the bottom edge; stays null until setData
     * is first called.
     */
    private int[] levels;
    private Rect bounds = new Rect();

    //prevents creating a lot of Paint objects
    private Paint markerPaint= new Paint();
    private Paint waveLinePaint = new Paint();
    private Paint pointPaint = new Paint();

    /**
     * Height of the marker line as a percentage of the view height.
     */
    private int markerPercent;
    /**
     * Parallel to levels with the same length; a positive entry marks that column.
     */
    private int[] pointFlags;

    private void drawMarkerLine(Canvas canvas)
    {
        if (markerPercent > 0) {

            // A height of 250 at 40% gives 100, so the line sits at y 150. Zero or negative
            // percentages draw nothing.
            float lineY =
                    getHeight() - (getHeight() * markerPercent / 100f);

            canvas.drawLine(
                    0,
                    lineY,
                    getWidth(),
                    lineY,
                    markerPaint);

        }
    }

    /**
     * Sets up the paints and the transparent background.
     */
    private void initPaints(Context context) {

        waveLinePaint.setStrokeWidth(1f);
        waveLinePaint.setAntiAlias(true);
        waveLinePaint.setColor(ContextCompat.getColor(context, R.color.accent));


        pointPaint.setStrokeWidth(1f);
        pointPaint.setAntiAlias(true);
        pointPaint.setColor(ContextCompat.getColor(context,R.color.primary));

        this.setBackgroundColor(
                ContextCompat.getColor(context,R.color.transparent));

        markerPaint.setStrokeWidth(1f);
        markerPaint.setColor(ContextCompat.getColor(context,R.color.primaryDark));
        markerPaint.setStyle(Paint.Style.STROKE);

    }

    /**
     * Both arrays are truncated or zero-padded to the view width. With a width of 300, 500 levels
     * keep only the first 300, and 100 levels leave columns 100 to 299 at zero. Before layout the
     * width is 0, so both buffers are empty.
     */
    public void setData(int[] levels,int markerPercent, int[] pointFlags) {

        this.levels = new int[getWidth()];

        System.arraycopy(
                levels,
                0,
                this.levels,
                0,
                Math.min(this.levels.length,levels.length));

        invalidate();

        this.markerPercent = markerPercent;

        this.pointFlags = new int[this.levels.length];

        System.arraycopy(
                pointFlags,
                0,
                this.pointFlags,
                0,
                Math.min(pointFlags.length,this.pointFlags.length));

    }

    public VisualizerView(Context context, AttributeSet attrs){
        super(context,attrs);

        initPaints(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();

        drawMarkerLine( canvas);

        bounds.set(
                0,
                0,
                getWidth(),
                height);

        if (this.levels != null) {

            for (int i = 0; i < this.levels.length; i ++) {

                // Joins column i-1 to column i; for i = 0 the index is clamped, so the first
                // segment is flat. Subtracting from the height makes larger levels draw higher.
                canvas.drawLine(
                        i-1,
                        height - levels[Math.max(0,i-1)],
                        i,
                        height - levels[i],
                        waveLinePaint);

                if(this.pointFlags[i]>0){
                    // Markers are drawn at y = 0, on the top edge.
                    canvas.drawPoint(i,0,pointPaint);

                }

            }

        }

    }
}
