/*
 * Custom view that draws a rounded rectangle, optionally with a second-colour rounded rectangle
 * beneath it, and one line of centred text. The constructor starts the text at size maxWidth,
 * shrinks it by at most one of two rules, sets the text's x and baseline, and builds the
 * rectangles; onDraw only draws them.
 */
package app.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

public class RoundedLabelView extends View{
    /**
     * Serves as the rectangles' top-left inset and as the text's centre x; either shrink rule
     * below replaces it with half of maxWidth plus 0.2 of the stroke.
     */
    int originX ;
    int cornerRadius;

    String text;
    private Paint fillPaint;
    private Paint ringPaint = null;

    private Paint textPaint = null;
    int baselineY;
    int strokeWidth;

    int maxWidth;
    int maxHeight;
    private RectF bgRect;
    private RectF ringRect;

    public RoundedLabelView(Context context, int originX, int alpha, int color, int ringColour,
                            int cornerRadius, int maxWidth, int maxHeight, int strokeWidth, String text, int textColor , Typeface tf  ) {
        super(context);


        this.originX = originX;
        this.baselineY = originX;
        this.maxWidth = maxWidth;


        this.maxHeight = maxHeight;
        this.cornerRadius = cornerRadius;
        this.strokeWidth = strokeWidth;
        this.text = text;

        fillPaint = new Paint();
        if (strokeWidth == 0)
            fillPaint.setStyle(Paint.Style.FILL);
        else {
            //ring
            fillPaint.setStyle(Paint.Style.STROKE);
            fillPaint.setStrokeWidth(strokeWidth);
            if (color != ringColour) {
                ringPaint = new Paint();
                ringPaint.setAntiAlias(true);
                ringPaint.setColor(ringColour);
                ringPaint.setAlpha(alpha);
            }
        }
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(color);
        fillPaint.setAlpha(alpha);


        if (this.text != null) {
            int textSize = maxWidth ;

            textPaint = new Paint();
            textPaint.setAntiAlias(true);

            textPaint.setTypeface(tf);
            textPaint.setTextSize(textSize);

            Rect rect = new Rect();
            textPaint.getTextBounds(this.text, 0, this.text.length(), rect);
            int myTextWidth = rect.width()  ;
            int textH = rect.height() ;


            // Width rule: the text is scaled to fit maxWidth, capped at 95% of maxHeight; with
            // maxWidth 200, maxHeight 60, stroke 4 and width 400, the size becomes 96 and is then
            // capped to 57.
            if (myTextWidth + 2* strokeWidth > maxWidth) {
                int scaled = (int) ((double)(textSize-2*strokeWidth) * ((double) maxWidth / (double) myTextWidth)) ;
                if (scaled >  (int)(0.95*maxHeight))
                    scaled =  (int)(0.95*maxHeight);
                textPaint.setTextSize(scaled);
                textH *= (double)scaled /  (double)textSize;
                baselineY = (int)(maxHeight/2+textH/2);
                this.originX = (int)(maxWidth/2 + strokeWidth*0.2);
            }
            // For a positive maxHeight the width rule leaves the size below maxHeight, so this
            // height rule runs only when that one did not; with size 100, height 72, maxHeight 40
            // and stroke 4 it gives 40 / 72 × 100 − 20 = 35, a text height of 25 and a baseline of
            // 25 − 8 = 17.
            if ((int)textPaint.getTextSize() >= maxHeight) {
                int scaled = (int)((double) maxHeight / (double)textH * (double) textSize - maxHeight/2) ;
                textPaint.setTextSize(scaled);
                textH *= (double)scaled /  (double)textSize;
                baselineY = (int)textH  - 2*strokeWidth;
                this.originX = (int)(maxWidth/2 + strokeWidth*0.2);

            }



            textPaint.setColor(textColor);
            textPaint.setTextAlign(Paint.Align.CENTER);


        }
        // The rectangles exist only when text is non-null, and onDraw skips drawing without them,
        // so a view with null text draws nothing.
        if (this.text != null) {
            bgRect = new RectF(originX, originX, this.maxWidth, this.maxHeight);
            ringRect = new RectF(originX, originX, this.maxWidth, this.maxHeight);
        }

    }
    @Override
    protected void onDraw(Canvas canvas) {

        if (bgRect == null)
            return;
        if (this.strokeWidth > 0) {
            // ringPaint keeps the default fill style, so the ring rectangle is a filled shape
            // drawn first, beneath the same rectangle drawn with fillPaint.
            if (this.ringPaint != null)
            canvas.drawRoundRect(ringRect, this.cornerRadius, this.cornerRadius, ringPaint);

        }
        canvas.drawRoundRect(bgRect, this.cornerRadius, this.cornerRadius, fillPaint);


        if (this.text != null)
            canvas.drawText(this.text, this.originX, baselineY, textPaint);
    }



}
