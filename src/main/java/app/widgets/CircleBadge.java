/*
 * Custom view that draws a disc or ring, optionally with a second-colour disc beneath the ring, a
 * scaled icon, centred text and text along a circular path. The constructor prepares every paint,
 * size and offset once, and onDraw only draws them in that order, so later items lie on top.
 * center serves as both x and y, so the view is laid out as a square.
 */
package app.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;

public class CircleBadge extends View {
    int center;
    int radius;
    int strokeWidth;
    int textBaseline ;
    String text;
    String pathText;
    private Paint fillPaint;
    private Paint ringPaint = null;

    private Paint pathPaint;
    private Path textPath;
    private Paint textPaint = null;
    private int diameter;

    private Bitmap iconBitmap = null;
    private int pathOffset = 0;

    public CircleBadge(Context context, int center, int alpha, int color, int ringcolour
            , int radius, int strokeWidth, String text, int textColor
            , Typeface tf, Bitmap foregroundImage, String pathText, double pathScale) {

        super(context);
        this.center = center;
        this.textBaseline = center;
        this.radius = radius;
        this.strokeWidth = strokeWidth;
        this.text = text;
        this.pathText = pathText;
        this.diameter = radius*2;


        if (foregroundImage != null)
            iconBitmap = foregroundImage;

        if (pathText != null) {
            pathPaint = new Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
            pathPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            pathPaint.setColor(textColor);
            pathPaint.setTextSize((float) (strokeWidth * 0.94));
            pathPaint.setTypeface(tf);
            textPath = new Path();
            int r = this.radius;
            int dd = diameter;
            // pathOffset is the circumference, pi times the diameter, scaled by pathScale and
            // truncated to int, so radius 50 with scale 0.5 gives 314 and then 157; onDraw uses it
            // as the start offset along the path.
            pathOffset = (int)(dd * Math.PI);
            pathOffset *= pathScale;
            // The path circle has its centre at 1.11 r and a radius of 0.96 r regardless of
            // center, so r = 50 gives a centre at 55.5 and a radius of 48.
            textPath.addCircle((float) (r * 1.11),
                    (float) (r * 1.11), (float) (r * 0.96), Path.Direction.CW);


        }

        fillPaint = new Paint();
        // A stroke width of 0 gives a filled disc; otherwise the circle is an outline, and
        // ringPaint exists only when the two colours differ.
        if (strokeWidth == 0)
            fillPaint.setStyle(Paint.Style.FILL);
        else {
            //ring
            fillPaint.setStyle(Paint.Style.STROKE);
            fillPaint.setStrokeWidth(strokeWidth);
            if (color != ringcolour) {
                ringPaint = new Paint();
                ringPaint.setAntiAlias(true);
                ringPaint.setColor(ringcolour);
                ringPaint.setAlpha(alpha);
            }
        }
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(color);
        fillPaint.setAlpha(alpha);
        if (text != null) {
            int textSize = (int) (radius * 1.5);

            textPaint = new Paint();
            textPaint.setAntiAlias(true);

            textPaint.setTypeface(tf);
            textPaint.setTextSize(textSize);

            Rect rect = new Rect();
            textPaint.getTextBounds(this.text, 0, this.text.length(), rect);
            int textWidth = rect.width()  ;
            int textHeight = rect.height() ;

            // Text starts at 1.5 times the radius and shrinks when its width plus two strokes
            // exceeds the diameter; with radius 40, stroke 5 and width 120 the size becomes (60 -
            // 10) × 80 / 120 = 33.
            if (textWidth + 2*strokeWidth > diameter) {
                int scaled = (int) ((double) (textSize-2*strokeWidth) * ((double) diameter / (double) textWidth));
                textPaint.setTextSize(scaled);
                textHeight *= (double) (scaled) / (double) textSize;
            }

            textPaint.setColor(textColor);
            textPaint.setTextAlign(Paint.Align.CENTER);
            // The baseline sits half the text height plus half the stroke below the radius, which
            // centres the text vertically.
            textBaseline = (int)(radius +  textHeight*0.5 + strokeWidth/2);


        }



    }
    @Override
    protected void onDraw(Canvas canvas) {

        if (this.strokeWidth > 0) {
            if (this.ringPaint != null) {
                // ringPaint keeps the default fill style, so this draws a disc half a stroke
                // smaller, first, under the stroked circle.
                canvas.drawCircle(center, center, radius - this.strokeWidth / 2, ringPaint);
            }
        }
        canvas.drawCircle(center,center, radius, fillPaint);

        if (this.iconBitmap != null) {
            int newSize = (int) (radius * 1.4);
            // The icon is rescaled on every draw to a square 1.4 times the radius and placed so
            // its centre matches the view's; with center 50 and radius 40 that gives size 56 and
            // offset 22.
            this.iconBitmap = Bitmap.createScaledBitmap(this.iconBitmap, newSize, newSize, true);
            int colCenter = center * 2;
            int centerX = (int) (colCenter - this.iconBitmap.getHeight())/2;
            canvas.drawBitmap(this.iconBitmap, (float) (centerX), (float) (centerX), null);
        }
        if (this.text != null)
            canvas.drawText(this.text, center, textBaseline, textPaint);
        if (this.pathText != null) {
            canvas.drawTextOnPath(this.pathText, textPath, pathOffset, 0, pathPaint);
        }

     }



}
