/*
 * Draws one rounded rectangle, filled when strokeWidth is 0 and outlined otherwise. The
 * constructor takes the corner radii from maxWidth and maxHeight, and the rectangle from (originX,
 * originX) to (cornerRadius, myWidth); for example, 5, 100 and 50 give left and top 5, right 100
 * and bottom 50.
 */
package app.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class RoundedRectView extends View {
    int cornerRadiusX;
    int cornerRadiusY;
    private Paint paint;
    private RectF bounds;
    public RoundedRectView(Context context, int originX, int alpha, int color,
                           int maxWidth, int maxHeight, int cornerRadius, int myWidth, int strokeWidth) {
        super(context);

        this.cornerRadiusX = maxWidth;
        this.cornerRadiusY = maxHeight;

        paint = new Paint();
        if (strokeWidth == 0)
            paint.setStyle(Paint.Style.FILL);
        else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
        }
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setAlpha(alpha);


        bounds = new RectF(originX, originX, cornerRadius, myWidth);
    }


        @Override
        protected void onDraw(Canvas canvas){

        canvas.drawRoundRect(bounds, this.cornerRadiusX, this.cornerRadiusY, paint);



        }




}
