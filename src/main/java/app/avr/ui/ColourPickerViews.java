/*
 * Draws a colour picker made of a hue band with a shade panel below it, and turns touches into a
 * chosen colour. The constructor fills hueColors and, through rebuildShades, a 256×256 shadeColors
 * table for the current hue; onDraw paints from them. A band touch changes the hue and rebuilds
 * the table. A panel touch reads the pixel under the finger and stores it as "#rrggbb" in
 * NetworkState.currentCommand. It then either tints the view with id imageId (button mode, no hue
 * indices) or sends hue and saturation commands to the listed light groups.
 */
package app.avr.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.activity.ComponentActivity;

import app.control.CommandSender;
import app.state.NetworkState;
import com.ixveren.myav.MyAV;

import java.util.List;

public class ColourPickerViews extends View {
    public ColourPickerViews(Context context) {
        super(context);
    }

    /**
     * Two-digit lowercase hex for one colour channel: 10 gives "a", which is padded to "0a", while
     * 255 gives "ff".
     */
    protected static String toHexByte(int i) {
        String s = Integer.toHexString(i);
        if(s.length()==1) {
            s = "0" + s;
        }
        return s;
    }
    /**
     * Renders the view into a new ARGB_8888 bitmap of its measured size, after laying it out at
     * its current left and top with that size. A zero measured side makes Bitmap.createBitmap
     * throw; the caller only calls it when getHeight() is above zero.
     */
    public static Bitmap captureView(View view, Activity activity) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        int l=view.getLeft();
        int t=view.getTop();
        view.layout(l,t, l+ view.getMeasuredWidth(), t+view.getMeasuredHeight());
        view.draw(canvas);
        return returnedBitmap;
    }

    public static class ColourPickerView extends View {
        public Context context;
        public ComponentActivity activity;

        private int sourceId;
        /**
         * Id of the view to tint in button mode; it is used that way only when it is above 500 and
         * hueIndices is null.
         */
        private int imageId;

        private int width;
        private int height;
        /**
         * Height of the hue band, 10% of the pane; the shade panel starts at 1.2 times this
         * height.
         */
        private int barHeight=0;

        /**
         * Six ramps of 43 steps each (0 to 252 in steps of 6) fill all 258 slots.
         */
        private final int[] hueColors= new int[258];
        /**
         * Stored row-major as row*256+column: the row is the darkening step and the column the
         * blend from white toward the hue colour.
         */
        private int[] shadeColors = new int[256 * 256];


        /**
         * Hue in degrees. Its band index is 255 - hue*255/360, because the band runs in decreasing
         * hue.
         */
        private float hue=0;

        private Paint paint;
        /**
         * Screen pixels per band or table column, always a whole number because of the integer
         * division in the constructor.
         */
        public double hueScale=0;
        public double shadeScale=0;

        /**
         * Position of the last shade-panel touch; the ring pointer is drawn only while both values
         * are non-zero.
         */
        private int touchX=0;
        private int touchY=0;
        private int currentColor;

        public Bitmap snapshot;
        /**
         * Indices into NetworkState.groupList of the light groups to update; null selects button
         * mode.
         */
        List<Integer> hueIndices;

        ColourPickerView(ComponentActivity activity, Context context, int startCol, int startColor, int paneHeight, int paneWidth,int imageId, List<Integer> hueIndices) {
            super(context);
            this.context=context;
            this.activity=activity;

            width=paneWidth;
            height=paneHeight;

            //public colour scale factor
            hueScale = (int)width/256;
            shadeScale = (int)height/256;

            barHeight = (int)(paneHeight*0.1);

            this.imageId = imageId;
            this.sourceId = startColor;

            this.hueIndices = hueIndices;

            //set initial hue if colour passed in
            float hsv[] = new float[3];
            // The picker starts on the hue of the given colour; that colour's saturation and value
            // are not used.
            Color.colorToHSV(startCol, hsv);
            hue = hsv[0];

            rebuildShades();
            this.currentColor=startCol;


            //build the hue colours
            int pos=0;
            // Each ramp moves one channel by 6 per step: red to magenta, magenta to blue, blue to
            // cyan, cyan to green, green to yellow, then yellow back toward red.
            for(float i=0; i<256; i+=6) {
                hueColors[pos]=Color.rgb(255, 0, (int)i);
                pos =pos+1;
            }
            for(float i=0; i<256; i+=6) {
                hueColors[pos]=Color.rgb(255-(int)i, 0, 255);
                pos =pos+1;
            }
            for(float i=0; i<256; i+=6) {
                hueColors[pos]=Color.rgb(0, (int)i, 255);
                pos =pos+1;
            }
            for(float i=0; i<256; i+=6) {
                hueColors[pos]=Color.rgb(0, 255, 255-(int)i);
                pos =pos+1;
            }
            for(float i=0; i<256; i+=6) {
                hueColors[pos]=Color.rgb((int)i, 255, 0);
                pos =pos+1;
            }
            for(float i=0; i<256; i+=6) {
                hueColors[pos]=Color.rgb(255, 255-(int)i, 0);
                pos =pos+1;
            }
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(30);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Reports the fixed pane size whatever the parent offers; the two sides are equal in
            // button mode.
            setMeasuredDimension(height, width);

        }

        private void rebuildShades() {
            // Runs after every hue change and fills all 65,536 entries from the colour
            // getCurrentMainColor returns.
            int hueCol=getCurrentMainColor();

            int color1[]=new int[256];
            int pos=0;
            int pos2=0;
            for(int i=0; i<256; i++) {
                pos2=0;
                for(int j=0; j<256; j++) {

                    // Row 0 fades from white at column 0 to the hue colour at column 255, using
                    // channel = 255 - (255-c)*j/255; with c = 0 and j = 128, the channel is 127.
                    // color1 keeps this row for the rows below.
                    if(i==0) {
                        //build base colour array
                        this.shadeColors[pos]= Color.rgb(255 - ((255 - Color.red(hueCol)) * j) / 255, 255 - ((255 - Color.green(hueCol)) * j) / 255, 255 - ((255 - Color.blue(hueCol)) * j) / 255);
                        color1[pos2]= this.shadeColors[pos];
                    } else {
                        //build shades
                        this.shadeColors[pos]= Color.rgb(((255 - i) * Color.red(color1[pos2])) / 255, ((255 - i) * Color.green(color1[pos2])) / 255, ((255 - i) * Color.blue(color1[pos2])) / 255);

                    }
                    pos2=pos2+1;
                    pos=pos+1;
                }
            }

        }

        private int getCurrentMainColor() {
            // Turns the hue back into a band index, then walks the same six ramps as hueColors, so
            // the result equals hueColors[pos]. For hue 120, pos is 255-85 = 170, step 41 of the
            // fourth ramp (counts 129 to 171): i = 246, giving rgb(0,255,9). A pos outside 0 to
            // 257 falls through to red.
            int pos=255-(int)((hue*255)/360);
            int count=0;
            for(float i=0; i<256; i+=6) {
                if(count==pos) { return Color.rgb(255, 0, (int)i); }
                count+=1;
            }
            for(float i=0; i<256; i+=6) {
                if(count==pos) { return Color.rgb(255-(int)i, 0, 255); }
                count+=1;
            }
            for(float i=0; i<256; i+=6) {
                if(count==pos) { return Color.rgb(0, (int)i, 255); }
                count+=1;
            }
            for(float i=0; i<256; i+=6) {
                if(count==pos) { return Color.rgb(0, 255, 255-(int)i); }
                count+=1;
            }
            for(float i=0; i<256; i+=6) {
                if(count==pos) { return Color.rgb((int)i, 255, 0); }
                count+=1;
            }
            for(float i=0; i<256; i+=6) {
                if(count==pos) { return Color.rgb(255, 255-(int)i, 0); }
                count+=1;
            }
            return Color.RED;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            //draw colour spectrum
            int hueRef=0;
            int spacer=10; //spacer to keep left hand hue away from edge
            // The column whose band index equals the hue's index is drawn black and three pixels
            // wide as the marker. Columns are shifted right by spacer, and drawing stops at index
            // 256; with hueScale 3 that leaves 768 columns.
            int pos=255-(int)((hue*255)/360);
            hueRef=pos;
            for(int i=0; i<width; i++) {
                int index=(int)(i/hueScale);
                if(index>=256) { break; }
                if(hueRef!=index) {
                    paint.setColor(hueColors[index]);
                    paint.setStrokeWidth(1);
                } else {
                    paint.setColor(Color.BLACK);
                    paint.setStrokeWidth(3);
                }
                canvas.drawLine(i+spacer, 0, i+spacer, (int)barHeight, paint);
            }

            //draw shade indicator
            int grHeight=(int)(barHeight*1.2);

            // Each panel column is a vertical gradient from that column's row-0 shade down to
            // black, imitating the rows of shadeColors instead of reading them.
            for(int i=0; i<width; i++) {
                int color[] = new int[2];
                int index=(int)(i/hueScale);
                if(index>=256) { break; }
                color[0] = shadeColors[index];
                color[1] = Color.BLACK;
                LinearGradient linGrad = new LinearGradient(0, grHeight, 0, height, color, null, Shader.TileMode.REPEAT);
                paint.setShader(linGrad);

                canvas.drawLine(i+spacer, grHeight, i+spacer, height, paint);
            }
            // The shader is cleared so that the pointer is drawn in a plain colour.
            paint.setShader(null);

            //pick a pointer colour
            Boolean light=true;
            // Colours whose channels sum to less than 450 count as dark and get a white pointer,
            // all others a black one; pure red sums to 255, so it counts as dark.
            if(Color.red(currentColor)+Color.green(currentColor)+Color.blue(currentColor)<450) {
                light=false;
            }

            //draw pointer
            if(touchX!=0 && touchY!=0) {
                paint.setStyle(Paint.Style.STROKE);

                if(light==false) {
                    paint.setColor(Color.WHITE);
                } else {
                    paint.setColor(Color.BLACK);
                }

                paint.setStrokeWidth((int)(width*0.005));
                canvas.drawCircle(touchX, touchY, (int)(width*0.03), paint);
            }

            //set colour box paint
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(currentColor);

            //set colour box outline colour
            if(light==false) {
                paint.setColor(Color.WHITE);
            } else {
                paint.setColor(Color.BLACK);
            }
        }

        @Override
        public boolean onTouchEvent(final MotionEvent event) {
            // Only ACTION_DOWN is acted on, but returning true for every event keeps the rest of
            // the gesture coming to this view.
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // These locals shadow the touchX and touchY fields, which change only on panel
                    // touches.
                    float touchX=event.getX();
                    float touchY=event.getY();

                    int spacer = 10; //spacer to keep left hand hue away from edge
                    //top colour band
                    if(touchX>spacer && touchX<width && touchY>0 && touchY<barHeight) {
                        System.out.println("color==x==" + touchX + " y==" + touchY);
                        // With hueScale 3, touchX 310 gives pos 255-103 = 152, and hue becomes
                        // 152*360/255 = 214 in integer arithmetic. getCurrentMainColor maps 214
                        // back to band index 104, close to the index 100 drawn under that x.
                        int pos = 255 - ((int) (touchX / hueScale));
                        {
                            hue =  pos * 360 / 255;
                            rebuildShades();
                            // The index is estimated the same way as on the shade panel, and the
                            // lookup below uses it directly.
                            pos = (int)((int)((this.touchY-60-1)*256 + ((this.touchX-spacer)/hueScale)) / shadeScale);
                            //if touch is over coloured square
                            if (pos >= 0 && pos < shadeColors.length) {
                                currentColor = shadeColors[pos];
                                // Masking to the low 24 bits drops alpha, so 0xFFFF8800 gives
                                // "#FF8800" in uppercase.
                                String hexs= String.format("#%06X", (0xFFFFFF & currentColor));
                                NetworkState.currentCommand = hexs;
                            }
                        }
                        invalidate();
                    }
                    //shade panel
                    if(touchX>spacer && touchX<width && touchY>(int)(barHeight*1.2) && touchY<height) {

                        int r=0; int g=0; int b=0;
                        String hexs="#FFFFFF";

                        //current offset
                        this.touchX=(int)touchX;
                        this.touchY=(int)touchY;

                        int pos=(int)((int)((this.touchY-60-1)*256 + ((this.touchX-spacer)/hueScale)) / shadeScale);

                        // The pixel under the finger is read from a fresh rendering of the view,
                        // so hexs is the colour actually drawn there. Before the view is laid out,
                        // hexs stays "#FFFFFF" and r, g and b stay 0.
                        if(this.getHeight()>0) {

                            snapshot = captureView(this, activity);

                            int px = snapshot.getPixel(this.touchX, this.touchY);
                            r = Color.red(px);
                            b = Color.blue(px);
                            g = Color.green(px);

                            hexs="#" + toHexByte(r)+toHexByte(g)+toHexByte(b);
                        }

                        //clamp to shade table
                        if(pos>65534) {
                            pos=65535;
                        }
                        if(pos<0) {
                            pos=0;
                        }
                        //update current colour
                        currentColor = shadeColors[pos];

                        //store chosen colour
                        NetworkState.currentCommand = hexs;

                        System.out.println("color==hexs new" + hexs+" imageID"+imageId);
                        //if called from button menu change colour
                        if (imageId > 500 && hueIndices==null) {
                            View btn = (RelativeLayout) activity.findViewById(imageId);

                            if (btn != null) {
                                Drawable background = btn.getBackground();
                                // The background type is told apart by its class name. A bitmap
                                // background is multiply-tinted, which keeps its shading; a plain
                                // colour background is replaced outright; any other drawable is
                                // left as it is.
                                String allNames = background.getClass().toString();
                                System.out.println("color==bg" + allNames);
                                int color = Color.parseColor(hexs);
                                if (color != Color.TRANSPARENT) {
                                    if (allNames != null && allNames.contains("android.graphics.drawable.BitmapDrawable") == true) {
                                        background.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                                    }
                                    if (allNames != null && allNames.contains("android.graphics.drawable.ColorDrawable") == true) {
                                        btn.setBackgroundColor(color);
                                    }
                                }
                            }

                        //otherwise switch the lights to the new colour
                        } else {
                            // Each listed group entry supplies its command template in field 22
                            // and its product row in field 2.
                            for (int i = 0; i < hueIndices.size(); i++) {
                                //get selected device
                                List<String> tempDevice = NetworkState.groupList.get(hueIndices.get(i));
                                String colorCommand = (String) tempDevice.get(22);
                                int sP = Integer.parseInt(tempDevice.get(2));
                                int gt = Integer.parseInt((String) tempDevice.get(14));

                                int currentProduct = sP;

                                int hueD = 9999;
                                // Looks for the first command named "+LIGHTHSV" in column 2 of the
                                // product's command table, checking at most 400 entries and
                                // stopping at the first null; hueD stays 9999 when none matches.
                                for (int j = 0; j < 400; j++) {
                                    System.out.println("HUE="+ MyAV.commandTable[currentProduct][2][j]);
                                    if (MyAV.commandTable[currentProduct][2][j] == null) {
                                        break;
                                    }
                                    if (MyAV.commandTable[currentProduct][2][j].equals("+LIGHTHSV") == true) {
                                        hueD =j;
                                        break;
                                    }
                                }

                                float hsv[] = new float[3];
                                Color.RGBToHSV(r, g, b, hsv);
                                int hueMax = 360;
                                // When column 4 of that command is set, it gives the device's full
                                // hue range; otherwise 360 is used.
                                if (MyAV.commandTable[currentProduct][4][hueD] != null) {
                                    hueMax = Integer.parseInt(MyAV.commandTable[currentProduct][4][hueD]);
                                }

                                // Pure green rgb(0,255,0) has hue 120 and saturation 1, so with a
                                // range of 65535, h is 21845 and l is 255. h is capped at 65535.
                                int l = (int) (hsv[1] * 255);
                                int h = (int) ((hsv[0] / 360) * hueMax);
                                if (h > 65535) {
                                    h = 65535;
                                }

                                //update group list
                                NetworkState.groupList.get(hueIndices.get(i)).set(8, "" + h);
                                NetworkState.groupList.get(hueIndices.get(i)).set(9, "" + l);
                                NetworkState.groupList.set(hueIndices.get(i), tempDevice);

                                // The placeholders <hue> and <sat> are filled in and <ct> is set
                                // to 50. The command is then wrapped in the product's prefix and
                                // suffix from columns 5 and 6 of productTable before it is sent.
                                String curCom = colorCommand;
                                curCom = curCom.replace("<hue>", "" + h);
                                curCom = curCom.replace("<sat>", "" + l);
                                curCom = curCom.replace("<ct>", "50");
                                CommandSender.send(activity, context, MyAV.productTable[currentProduct][5] + curCom + MyAV.productTable[currentProduct][6], currentProduct, curCom, hueD, null, null);
                            }
                        }
                        // Redraws the view so the pointer ring moves to the new touch.
                        invalidate();
                    }
            }
            return true;
        }
    }
}
