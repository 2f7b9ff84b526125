/*
 * Rebuilds container 50001 from scratch with an info pane (grid 50100 in scroller 50103), a
 * playlist holder (title 50104, settings key, thumbnail 50105, transport keys) and, for local
 * transport, a playlist ListView 50106. When MyAV.lastDensityValue is below 1, these become pages
 * of ViewPager 50109, with the title row above and a dot row 50115 below. Otherwise they sit side
 * by side inside HorizontalScrollView 50107. All sizes are fractions of MyAV.screenWidthPx and
 * MyAV.screenHeightPx. The ids and the "playlist" tag are what the click listeners later look up.
 */
package app.dlna.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.viewpager.widget.ViewPager;

import app.click.PagerSelectionListener;
import app.state.ImagePagerAdapter;
import app.ui.KeyViewBuilder;
import com.ixveren.myav.MyAV;
import widgets.BackgroundImageSetter;

/**
 * Builds the viewer/playlist tab into the container with id 50001. Portrait (lastDensityValue < 1) uses
 * a swipeable ViewPager with page dots. Landscape lays the panes side by side in a horizontal
 * scroller.
 */
public class ViewerLayoutBuilder {

    /**
     * Build the viewer/playlist tab UI.
     *
     * @param activity The activity
     * @param cd The context used to create the views
     * @param productIndex 0 for local transport buttons, 1 or more for network transport buttons
     * @param setFlag row of the product table; also passed to the settings key and the network
     *                transport buttons
     */
    public void buildViewer(ComponentActivity activity, Context cd, int productIndex, int setFlag)
    {
        System.out.println("DLNA===screenheight==" + MyAV.screenHeightPx + " " + MyAV.lastDensityValue);

        // setFlag must be a valid row of MyAV.productTable; column 0 equal to "ONKYO" sets
        // MyAV.settingsChanged.
        String f = MyAV.productTable[setFlag][0];
        if ((f != null) && (f.equals("ONKYO"))) MyAV.settingsChanged = true;

        // Container 50001 must already exist in the activity; clearing it keeps repeated builds
        // from stacking up.
        RelativeLayout vl = (RelativeLayout) activity.findViewById(50001);
        vl.removeAllViews();

        // create layout to hold main component
        LinearLayout mainlayout = new LinearLayout(cd);
        mainlayout.setOrientation(LinearLayout.VERTICAL);

        // create layout to hold one or more panes of viewer
        ImagePagerAdapter viewerAdapter = new ImagePagerAdapter();

        // create page switcher
        ViewPager viewPager = new ViewPager(cd);
        // Id 50109 is how PlaylistAddClickListener finds the pager when the playlist is not
        // directly in the hierarchy.
        viewPager.setId(50109);
        viewPager.setTag("VIEWER");

        viewPager.setOnPageChangeListener(new PagerSelectionListener(activity, cd));

        // The pager is 60% of screen height; for example, 1920 px gives 1152 px.
        TableRow.LayoutParams lp6 = new TableRow.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (MyAV.screenHeightPx * (double) 0.60));
        viewPager.setLayoutParams(lp6);

        // create scrollable infopane
        int twidth = (int) (MyAV.screenWidthPx * (double) 0.9);
        int lastZone = MyAV.screenMode;
        // Pane width is 90% of screen width, or 45% when the density value is above 1, so two
        // panes fit side by side. On a 1080 px width that is 972 or 486 px. A value of exactly 1
        // keeps 90% but still takes the side-by-side branches below, which test >= 1.
        if (MyAV.lastDensityValue > 1) twidth = (int) (MyAV.screenWidthPx * (double) 0.45);
        // Kept as the width basis for the page-dot row.
        int twidth2 = twidth;
        LinearLayout paneholder = new LinearLayout(cd);
        paneholder.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout pane = new LinearLayout(cd);
        pane.setOrientation(LinearLayout.VERTICAL);
        // In pager mode the pane matches the 60% pager height; side by side it gets 76%.
        if (MyAV.lastDensityValue < 1) pane.setLayoutParams(new TableRow.LayoutParams(twidth, (int) (MyAV.screenHeightPx * 0.60)));
        else
        pane.setLayoutParams(new TableRow.LayoutParams(twidth, (int) (MyAV.screenHeightPx * 0.76)));
        LinearLayout emptypane = new LinearLayout(cd);
        emptypane.setOrientation(LinearLayout.VERTICAL);
        // The inner pane follows the same 76% or 60% height rule as the outer pane.
        int epaneheight=(int)(MyAV.screenHeightPx*0.76);
        if (MyAV.lastDensityValue < 1) epaneheight=(int)(MyAV.screenHeightPx*0.60);
        emptypane.setLayoutParams(new TableRow.LayoutParams(twidth, epaneheight));
        ScrollView scroller = new ScrollView(cd);
        scroller.setId(50103);
        GridLayout lgrid2 = new GridLayout(cd);
        lgrid2.setId(50100);
        // LinearLayout.VERTICAL and GridLayout.VERTICAL share the value 1, so the grid lays out
        // vertically.
        lgrid2.setOrientation(LinearLayout.VERTICAL);  // but vertically
        lgrid2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));

        scroller.addView(lgrid2);
        emptypane.addView(scroller);
        pane.addView(emptypane);

        // The info pane is always first: page 0 of the pager, or the first child of the
        // side-by-side row.
        if (MyAV.lastDensityValue < 1) viewerAdapter.addView(pane);
        else paneholder.addView(pane);

        // create scrollable playlist pane
        HorizontalScrollView panescroller = new HorizontalScrollView(cd);
        // PlaylistAddClickListener scrolls this id to its right end after adding entries.
        panescroller.setId(50107);

        LinearLayout playlisthsl = new LinearLayout(cd);
        playlisthsl.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout playlistholder = new LinearLayout(cd);
        playlistholder.setOrientation(LinearLayout.VERTICAL);
        playlistholder.setGravity(Gravity.TOP|Gravity.CENTER);
        playlistholder.setId(50101);
        playlistholder.setLayoutParams(new TableRow.LayoutParams(twidth,(int)(MyAV.screenHeightPx*0.76)));

        // add playlist buttons
        LinearLayout lhor2=new LinearLayout(cd);
        lhor2.setOrientation(LinearLayout.HORIZONTAL);
        // The title and settings row is 10% of screen height.
        lhor2.setLayoutParams(new TableRow.LayoutParams(twidth,(int)(MyAV.screenHeightPx*0.1)));
        LinearLayout ltitlepane=new LinearLayout(cd);
        // The title takes 70% of screen width in pager mode, where it spans the top, and 39%
        // beside the panes otherwise.
        if (MyAV.lastDensityValue<1) ltitlepane.setLayoutParams(new TableRow.LayoutParams((int)(MyAV.screenWidthPx*0.7), (int)(MyAV.screenHeightPx*0.10)));
        else
        ltitlepane.setLayoutParams(new TableRow.LayoutParams((int)(MyAV.screenWidthPx*0.39), (int)(MyAV.screenHeightPx*0.10)));
        ltitlepane.setGravity(Gravity.TOP|Gravity.CENTER);
        TextView titleText=new TextView(cd);
        // The size is in raw pixels from screen height: 2.5% or 3.3%, so 1920 px gives 48 or 63
        // px.
        if (MyAV.lastDensityValue < 1) titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(MyAV.screenHeightPx*0.025));
        else
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(MyAV.screenHeightPx*0.033));
        titleText.setTextColor(Color.WHITE);
        titleText.setGravity(Gravity.CENTER);
        // Marquee scrolling needs single-line, horizontal scrolling and the selected state
        // together. setSelected(true) starts it, and a repeat limit of -1 repeats it without end.
        titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleText.setMarqueeRepeatLimit(-1);
        titleText.setHorizontallyScrolling(true);
        titleText.setSingleLine();
        titleText.setId(50104);
        titleText.setSelected(true);
        ltitlepane.addView(titleText);
        lhor2.addView(ltitlepane);
        LinearLayout p2=new LinearLayout(cd);
        if (MyAV.lastDensityValue < 1) {
            KeyViewBuilder bx2 = new KeyViewBuilder();
            // The two settings-key calls differ only in size arguments: 0.08 and 8% of height in
            // pager mode, 0.1 and 10% otherwise.
            bx2.buildKey(activity, cd, 0, setFlag, p2, "setup", null, "SETTINGS-MYAV", 0.08, MyAV.screenHeightPx * 0.08, 0.5, 0,0,0);
        }
        else {
            KeyViewBuilder bx2 = new KeyViewBuilder();
            bx2.buildKey(activity, cd, 0, setFlag, p2, "setup", null, "SETTINGS-MYAV", 0.1, MyAV.screenHeightPx * 0.10, 0.5,0,0,0);
        }
        lhor2.addView(p2);
        // in portrait the buttons and title go above the pager, else into the playlist holder
        if (MyAV.lastDensityValue < 1) {
            mainlayout.addView(lhor2);
        }
        else {
            playlistholder.addView(lhor2);
        }

        // add thumbnail image to pane
        LinearLayout tvv = new LinearLayout(cd);
        tvv.setOrientation(LinearLayout.VERTICAL);
        // The thumbnail area is 47% of screen height in pager mode and 60% otherwise.
        if (MyAV.lastDensityValue < 1) tvv.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, (int)(MyAV.screenHeightPx*0.47 )));
        else
        tvv.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, (int)(MyAV.screenHeightPx*0.60)));
        tvv.setGravity(Gravity.CENTER);
        // add graphics
        ImageView imageView = new ImageView(cd);
        imageView.setId(50105);
        tvv.addView(imageView);
        // This call replaces the gravity set above, so CENTER_HORIZONTAL is what applies.
        tvv.setGravity(Gravity.CENTER_HORIZONTAL);
        playlistholder.addView(tvv);

        // add pause, stop, play buttons under thumbnail
        LinearLayout ltrans=new LinearLayout(cd);

        // Vertical stacking is used only when the two network rows built below must sit one above
        // the other.
        if ((MyAV.lastDensityValue < 1) && (productIndex>=1)) ltrans.setOrientation(LinearLayout.VERTICAL);
        else
        ltrans.setOrientation(LinearLayout.HORIZONTAL);
        ltrans.setGravity(Gravity.CENTER);
        double sc2;
        // In pager mode every transport key is scaled to 80%; for example, a skip key's height
        // becomes 0.14 × 0.8 = 11.2% of screen height.
        if (MyAV.lastDensityValue < 1) sc2=0.8; else sc2=1;
        int foreColor = Color.parseColor("#000000");
        // Local transport keys use the tags skipback, Play, Stop and skipforward, which
        // TransportClickListener switches on.
        if (productIndex==0)
        {
            KeyViewBuilder bx3 = new KeyViewBuilder();
            bx3.buildKey(activity, cd, 0, 999, ltrans, "btn_rectangle0", "transport_skip_backb", "skipback", 0.09 * sc2, MyAV.screenHeightPx * 0.14 * sc2, 0.5, 0, 0,foreColor);
            bx3 = new KeyViewBuilder();
            bx3.buildKey(activity, cd, 0, 999, ltrans, "btn_rectangle0", "transport_playb", "Play", 0.09 * sc2, MyAV.screenHeightPx * 0.11 * sc2, 0.5, 0, 0,foreColor);
            bx3 = new KeyViewBuilder();
            bx3.buildKey(activity, cd, 0, 999, ltrans, "btn_rectangle0", "transport_stopb", "Stop", 0.09 * sc2, MyAV.screenHeightPx * 0.09 * sc2, 0.5, 0, 0,foreColor);
            bx3 = new KeyViewBuilder();
            bx3.buildKey(activity, cd, 0, 999, ltrans, "btn_rectangle0", "transport_skip_forwardb", "skipforward", 0.09 * sc2, MyAV.screenHeightPx * 0.14 * sc2, 0.5, 0, 0,foreColor);
        }

        LinearLayout ltrans2=null;
        // Network keys form two rows of three in pager mode and a single row of six otherwise.
        if (productIndex>=1) {// net buttons (first row)
            if (MyAV.lastDensityValue < 1) {
                ltrans2=new LinearLayout(cd);
                ltrans2.setOrientation(LinearLayout.HORIZONTAL);
                ltrans2.setGravity(Gravity.CENTER);
                KeyViewBuilder bx3 = new KeyViewBuilder();
                bx3.buildKey(activity, cd, 0, setFlag, ltrans2, "btn_rectangle0", "transport_skip_backb", "NETSKIPBACK", 0.09 * sc2, MyAV.screenHeightPx * 0.14 * sc2, 0.5, 0, 0,0);
                bx3 = new KeyViewBuilder();
                bx3.buildKey(activity, cd, 0, setFlag, ltrans2, "btn_rectangle0", "transport_playb", "NETPLAY", 0.09 * sc2, MyAV.screenHeightPx * 0.11 * sc2, 0.5, 0, 0,0);
                bx3 = new KeyViewBuilder();
                bx3.buildKey(activity, cd, 0, setFlag, ltrans2, "btn_rectangle0", "transport_skip_forwardb", "NETSKIPFORWARD", 0.09 * sc2, MyAV.screenHeightPx * 0.14 * sc2, 0.5, 0, 0,0);
                ltrans.addView(ltrans2);

                // net buttons (second row)
                ltrans2=new LinearLayout(cd);
                ltrans2.setOrientation(LinearLayout.HORIZONTAL);
                ltrans2.setGravity(Gravity.CENTER);
                bx3 = new KeyViewBuilder();
                bx3.buildKey(activity, cd, 0, setFlag, ltrans2, "btn_rectangle0", "transport_stopb", "NETSTOP", 0.09 * sc2, MyAV.screenHeightPx * 0.09 * sc2, 0.5, 0, 0,foreColor);
                bx3 = new KeyViewBuilder();
                bx3.buildKey(activity, cd, 0, setFlag, ltrans2, "btn_rectangle0", "transport_pauseb", "NETPAUSE", 0.09 * sc2, MyAV.screenHeightPx * 0.10 * sc2, 0.5, 0, 0,foreColor);
                bx3 = new KeyViewBuilder();
                bx3.buildKey(activity, cd, 0, setFlag, ltrans2, "btn_rectangle0", "TEXT:?", "NETSTATUS", 0.09 * sc2, MyAV.screenHeightPx * 0.1 * sc2, 0.5, 0, 0,foreColor);
                ltrans.addView(ltrans2);
            }
            else
            {
                KeyViewBuilder bx3 = new KeyViewBuilder();
                bx3.buildKey(activity, cd, 0, setFlag, ltrans, "btn_rectangle0", "transport_skip_backb", "NETSKIPBACK", 0.09 * sc2, MyAV.screenHeightPx * 0.14 * sc2, 0.5, 0, 0,foreColor);
                bx3 = new KeyViewBuilder();
                bx3.buildKey(activity, cd, 0, setFlag, ltrans, "btn_rectangle0", "transport_playb", "NETPLAY", 0.09 * sc2, MyAV.screenHeightPx * 0.11 * sc2, 0.5, 0, 0,foreColor);
                bx3 = new KeyViewBuilder();
                bx3.buildKey(activity, cd, 0, setFlag, ltrans, "btn_rectangle0", "transport_stopb", "NETSTOP", 0.09 * sc2, MyAV.screenHeightPx * 0.09 * sc2, 0.5, 0, 0,foreColor);
                bx3 = new KeyViewBuilder();
                bx3.buildKey(activity, cd, 0, setFlag, ltrans, "btn_rectangle0", "transport_pauseb", "NETPAUSE", 0.09 * sc2, MyAV.screenHeightPx * 0.10 * sc2, 0.5, 0, 0,foreColor);
                bx3 = new KeyViewBuilder();
                bx3.buildKey(activity, cd, 0, setFlag, ltrans, "btn_rectangle0", "transport_skip_forwardb", "NETSKIPFORWARD", 0.09 * sc2, MyAV.screenHeightPx * 0.14 * sc2, 0.5, 0, 0,foreColor);
                bx3 = new KeyViewBuilder();
                bx3.buildKey(activity, cd, 0, setFlag, ltrans, "btn_rectangle0", "TEXT:?", "NETSTATUS", 0.09 * sc2, MyAV.screenHeightPx * 0.1 * sc2, 0.5, 0, 0,foreColor);
            }
        }
        // add buttons
        playlistholder.addView(ltrans);
        // Side by side, the holder joins the horizontal row; in pager mode it becomes a page below
        // instead.
        if (MyAV.lastDensityValue>=1) playlisthsl.addView(playlistholder);

        // create playlist for viewer

        ListView playlistView = new ListView(cd);
        playlistView.setBackgroundColor(Color.WHITE);
        // Id 50106 and tag "playlist" are the two ways PlaylistAddClickListener finds this list.
        playlistView.setId(50106);
        playlistView.setTag("playlist");
        lp6 = new TableRow.LayoutParams(twidth, (int) (MyAV.screenHeightPx * 0.76));
        playlistView.setLayoutParams(lp6);
        // The list is attached only for local transport; with network transport it is built but
        // never added.
        if ((productIndex == 0) && (MyAV.lastDensityValue>=1)) playlisthsl.addView(playlistView);

        if (MyAV.lastDensityValue < 1) {
            viewerAdapter.addView(playlistholder);
            // Pages are the info pane and the holder, plus the playlist only when productIndex is
            // 0, so count is 2 or 3.
            if (productIndex == 0) viewerAdapter.addView(playlistView);
            viewPager.setAdapter(viewerAdapter);
            int count = viewerAdapter.getCount();
            mainlayout.addView(viewPager);

            // add page selector buttons

            // create layout to hold selectors
            LinearLayout pghr = new LinearLayout(cd);
            pghr.setId(50115);
            pghr.setLayoutParams(new TableRow.LayoutParams(twidth2, (int) (MyAV.screenHeightPx * 0.06)));
            pghr.setOrientation(LinearLayout.HORIZONTAL);
            pghr.setGravity(Gravity.CENTER);
            // dd is 4% of twidth2 and serves as both the gap width and the first dot's width;
            // other dots are 3.2%. With twidth2 = 972 that gives 38 and 31 px.
            int dd = (int) (twidth2 * 0.04);
            for (int i = 0; i < count; i++) {
                // A gap goes before every dot but the first, so three pages give dot, gap, dot,
                // gap, dot.
                if ((i != 0) && (i != count)) {
                    // add space
                    LinearLayout xl2 = new LinearLayout(cd);
                    xl2.setLayoutParams(new TableRow.LayoutParams(dd, (int) (MyAV.screenHeightPx * 0.015)));
                    BackgroundImageSetter bx = new BackgroundImageSetter();
                    bx.setBackgroundImage(activity, cd, xl2, "blank", 0);
                    pghr.addView(xl2);
                }
                LinearLayout xl = new LinearLayout(cd);
                xl.setTag("PG");
                // The first page's dot starts wider and at alpha 0.9; the rest start at alpha 0.5.
                if (i != 0) {
                    xl.setLayoutParams(new TableRow.LayoutParams((int) (twidth2 * 0.032), (int) (MyAV.screenHeightPx * 0.015)));
                    xl.setAlpha((float)0.5);
                }
                else
                {
                    xl.setLayoutParams(new TableRow.LayoutParams(dd, (int) (MyAV.screenHeightPx * 0.015)));
                xl.setAlpha((float) 0.9);
                }
                BackgroundImageSetter bx = new BackgroundImageSetter();
                bx.setBackgroundImage(activity, cd, xl, "viewpager", 0);
                pghr.addView(xl);
            }
            // Dots go below the pager, then the assembled column replaces the container's old
            // content.
            mainlayout.addView(pghr);
            vl.addView(mainlayout);
        } else {
            // Side by side, paneholder ends up holding the info pane, then the scroller with the
            // holder and the list.
            panescroller.addView(playlisthsl);
            paneholder.addView(panescroller);
            vl.addView(paneholder);
        }
    }

}
