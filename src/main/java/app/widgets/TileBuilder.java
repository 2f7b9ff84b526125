/*
 * Builds one square RelativeLayout tile of side w that holds a CircleBadge centred at w/2, tags
 * it, and appends it to the given LinearLayout.
 */
package app.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import app.click.ButtonHighlightHolder;

import com.ixveren.myav.MyAV;

/**
 * Adds a round tile to a layout.
 *
 */
public class TileBuilder {

    public void addTile(Context context, View.OnClickListener onClick, LinearLayout insertInLL, int w
            ,String function, String initialSomeText , String tag ,String content_descr, int ringcolour
            ,int color, int textColor , int alpha , int roundedness
            , int strokesize, String ptext, double textStart) {

        RelativeLayout relativeLayoutcontainer = new RelativeLayout(context);



        Bitmap foregroundImage = null;
        if (function != null) {
            // The icon is loaded from images/<function>.webp under MyAV.filesPath; a null function
            // leaves the badge without an icon.
            foregroundImage = MyAV.loadBitmap(function, MyAV.filesPath+"images/"+function+".webp");
        }

        relativeLayoutcontainer.setLayoutParams(new TableRow.LayoutParams(w, w));
        // roundedness becomes the badge radius and textStart scales the start offset of the
        // circular text; the typeface is MyAV.tf3.
        CircleBadge cButton = new CircleBadge(context, w / 2
                , alpha, color, ringcolour ,roundedness, strokesize
                , initialSomeText, textColor, MyAV.tf3,foregroundImage,
                ptext,textStart);

        relativeLayoutcontainer.addView(cButton);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // The tag and content description are set on the container, not on the badge.
        relativeLayoutcontainer.setTag(tag);
        relativeLayoutcontainer.setContentDescription(content_descr);

        relativeLayoutcontainer.setLayoutParams(new TableRow.LayoutParams(w, w));


        // Only tiles with a click listener also get the touch highlight listener from a new
        // ButtonHighlightHolder.
        if (onClick!=null) {
            relativeLayoutcontainer.setOnClickListener(onClick);
            ButtonHighlightHolder buttonHighlightHolder = new ButtonHighlightHolder();
            relativeLayoutcontainer.setOnTouchListener(buttonHighlightHolder.touchListener);
        } else {
            relativeLayoutcontainer.setAlpha(200f);
        }

        relativeLayoutcontainer.setGravity(Gravity.CENTER_HORIZONTAL);

        insertInLL.addView(relativeLayoutcontainer);

    }

}
