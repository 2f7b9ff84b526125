/*
 * Builds the Android view trees for lamp controls from the shared lamp table
 * NetworkState.groupList and the per-product tables MyAV.commandTable and MyAV.productTable.
 * buildRoomLayout can first append the missing bulbs of one product for the current profile. It
 * then draws a vertical strip for each lamp of profile 0 or of the current profile, holding
 * brightness up and down buttons around a value label, an on/off button, a colour button and a
 * settings button. On screens with density below 1 the strips are split into ViewPager pages, and
 * a shortcut tile is made for each page. buildSummaryLayout draws only an on/off button for each
 * lamp flagged for the summary. Both build methods store the activity and context in fields before
 * calling addLightButton, which uses them to build each button and attach its listener.
 */
package app.lights;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.viewpager.widget.ViewPager;

import com.ixveren.myav.MyAV;

import app.state.ImagePagerAdapter;
import app.state.NetworkState;

import app.click.ChannelActionListener;
import app.click.PagerSelectionListener;
import app.click.RepeatTouchListener;
import app.click.GroupRepeatTouchListener;
import app.click.ShortcutClickListener;

import java.util.ArrayList;
import java.util.List;

public class LightLayoutBuilder {
    /**
     * Set by each build method before any button is made; addLightButton passes these to every
     * listener it creates, so it must only run after a build method has set them.
     */
    ComponentActivity activity;
    Context context;

    /**
     * Created once per builder; buildRoomLayout adds pages to it and never clears it, so a second
     * call on the same instance keeps the earlier pages.
     */
    ImagePagerAdapter pageAdapter = new ImagePagerAdapter();


    /**
     * Build the layout with the controls of all lamps shown for the current profile.
     * @param activity The hosting activity.
     * @param context The context of the view.
     * @param rootid The id of the view this layout is placed above.
     * @param zoomfactor Not used.
     * @param colorFilterColour The color tint for the brightness up and down buttons.
     * @param hueProductId The product whose bulbs are added to the group list, or 999 for none.
     */
    public LinearLayout buildRoomLayout(ComponentActivity activity,
                                        Context context,
                                        int rootid,
                                        double zoomfactor,
                                        int colorFilterColour,
                                        int hueProductId)
    {

        // Logs the product id and column 2 of that product's row before anything is built.
        System.out.println("HUE="+hueProductId+" produ"+MyAV.productTable[hueProductId][2]);

        // Scratch reference to the row being checked or built; each groupList row is a list of
        // strings by column: 0 bulb name, 1 product name, 2 product id, 3 bulb type, 6 brightness,
        // 7 on flag, 8 and 9 hue and saturation, 13 profile, 14 room, 15 summary flag, 16 light
        // number, 17 onward stored commands.
        List lightList = null;
        this.context = context;
        this.activity = activity;


        // Counted before any bulb is appended, so the duplicate check below only looks at rows
        // that existed on entry; bulbs added during this call are never compared with each other.
        int howMany =   NetworkState.groupList.size();

        // For a HUE product, add the bulbs that are not in the group list yet.
        if(hueProductId!=999){
            // fill in possibly missing bulbs
            for(int m=0;m<20;m++){
                // Only the first 20 command rows of the product are searched for ADDBULBS;
                // commandTable is indexed by product, column and row, with column 2 the action
                // name and column 0 its text, here the bulb count.
                String act=MyAV.commandTable[hueProductId][2][m];
                if(act!=null && act.equals("ADDBULBS")){
                    // The count must be a decimal string or parseInt throws; a count of 0 leaves
                    // the inner loop empty and adds nothing.
                    int numBulbs=Integer.parseInt(MyAV.commandTable[hueProductId][0][m]);
                    String name=MyAV.productTable[hueProductId][1];
                    // Make grouplist entries for the bulbs of the current profile
                    for(int f=1;f<numBulbs+1;f++){
                        // Example: product name lamp, current profile 2 and bulb 3 give lamp-2-3,
                        // so the same bulb number under another profile becomes a separate row.
                        String bulbName=name+"-"+MyAV.currentProfile+"-"+f;
                        // a bulb that is already listed is moved to this product
                        boolean isAlreadyInList=false;
                        // A row whose name matches is given this product id in column 2 instead of
                        // being added again; the loop does not stop at the first match, so every
                        // matching row is updated.
                        for(int x = 0; x< howMany; x++){
                            lightList=new ArrayList();
                            lightList=NetworkState.groupList.get(x);
                            // Rows with a null name are skipped by the check.
                            if(lightList.get(0)!=null){
                                String checkName = (String) lightList.get(0);
                                if (checkName.equals(bulbName)) {
                                    isAlreadyInList = true;
                                    lightList.set(2,""+hueProductId);
                                    NetworkState.groupList.set(x, lightList);
                                }
                            }
                        }
                        if(!isAlreadyInList) {
                            // New row built column by column; its order must match the column
                            // numbers read in the drawing loop below and the set calls that fill
                            // columns 17 to 22.
                            lightList = new ArrayList();
                            // bulb name and product name
                            lightList.add(bulbName);
                            lightList.add(name);
                            // product id
                            lightList.add("" + hueProductId);
                            // bulb type
                            lightList.add("DIMMABLE");
                            lightList.add("BULB");
                            lightList.add("1-32");

                            // brightness value
                            lightList.add("0");
                            // On or off
                            lightList.add("true");
                            // hs for Hue - will be set later
                            lightList.add(null);
                            // Columns 8 to 12 start empty; with column 8 null the on/off button is
                            // drawn white.
                            lightList.add(null);
                            lightList.add(null);
                            lightList.add(null);
                            lightList.add(null);
                            // profile
                            lightList.add("" + MyAV.currentProfile);
                            // this is the roomid
                            lightList.add("0");
                            // shown in the summary
                            lightList.add("false");
                            // This is the lightnumber
                            lightList.add("" + f);

                            // Fill in the stored commands
                            lightList.add(null);
                            // Columns 17 to 25 are filled with null first so that the set calls
                            // below can address them by index; set on an ArrayList throws for an
                            // index past its size.
                            lightList.add(null);
                            lightList.add(null);
                            lightList.add(null);
                            lightList.add(null);
                            lightList.add(null);
                            lightList.add(null);
                            lightList.add(null);
                            lightList.add(null);

                            // Scans up to 40 command rows and stops at the first row with no
                            // action name; each matching action's text gets this bulb number, the
                            // current profile and, when product column 38 is not null, its auth
                            // cookie.
                            for (int x = 0; x < 40; x++) {
                                String actn = MyAV.commandTable[hueProductId][2][x];
                                if (actn == null) {
                                    break;
                                }
                                if (actn.equals("LIGHTON")) {
                                    // Prepare a command and tag it in the list
                                    String lightcom = MyAV.commandTable[hueProductId][0][x].replace("<lightnum>", "" + (f));
                                    // Any controlip placeholder stays in these stored commands,
                                    // unlike the commands built for the buttons further down.
                                    lightcom = lightcom.replace("<roomprofile>", "" + MyAV.currentProfile);
                                    String authcookie = MyAV.productTable[hueProductId][38];
                                    if (authcookie != null) {
                                        // Add authcookie
                                        lightcom = lightcom.replace("<authcookie>", authcookie);
                                    }
                                    // Column 17 keeps the on command for this bulb.
                                    lightList.set(17, lightcom);
                                }
                                if (MyAV.commandTable[hueProductId][2][x].equals("LIGHTOFF")) {
                                    // Prepare a command and tag it in the list
                                    String lightcom = MyAV.commandTable[hueProductId][0][x].replace("<lightnum>", "" + (f));
                                    lightcom = lightcom.replace("<roomprofile>", "" + MyAV.currentProfile);
                                    String authcookie = MyAV.productTable[hueProductId][38];
                                    if (authcookie != null) {
                                        // Add authcookie
                                        lightcom = lightcom.replace("<authcookie>", authcookie);
                                    }
                                    // Column 18 keeps the off command, and column 21 takes column
                                    // 5 of that same command row.
                                    lightList.set(18, lightcom);
                                    lightList.set(21, MyAV.commandTable[hueProductId][5][x]);
                                }
                                if (MyAV.commandTable[hueProductId][2][x].equals("+LIGHTBRI")) {
                                    // Prepare a command and tag it in the list
                                    String lightcom = MyAV.commandTable[hueProductId][0][x].replace("<lightnum>", "" + (f));
                                    lightcom = lightcom.replace("<roomprofile>", "" + MyAV.currentProfile);
                                    String authcookie = MyAV.productTable[hueProductId][38];
                                    if (authcookie != null) {
                                        // Add authcookie
                                        lightcom = lightcom.replace("<authcookie>", authcookie);
                                    }
                                    // Column 19 keeps the brightness-up command.
                                    lightList.set(19, lightcom);
                                }
                                if (MyAV.commandTable[hueProductId][2][x].equals("+LIGHTBRIDOWN")) {
                                    // Prepare a command and tag it in the list
                                    String lightcom = MyAV.commandTable[hueProductId][0][x].replace("<lightnum>", "" + (f));
                                    lightcom = lightcom.replace("<roomprofile>", "" + MyAV.currentProfile);
                                    String authcookie = MyAV.productTable[hueProductId][38];
                                    if (authcookie != null) {
                                        // Add authcookie
                                        lightcom = lightcom.replace("<authcookie>", authcookie);
                                    }
                                    // Column 20 keeps the brightness-down command.
                                    lightList.set(20, lightcom);
                                }
                                // The colour command goes to 22, where the colour picker reads it.
                                if (MyAV.commandTable[hueProductId][2][x].equals("+LIGHTHSV")) {
                                    String lightcom = MyAV.commandTable[hueProductId][0][x].replace("<lightnum>", "" + (f));
                                    lightcom = lightcom.replace("<roomprofile>", "" + MyAV.currentProfile);
                                    String authcookie = MyAV.productTable[hueProductId][38];
                                    if (authcookie != null) {
                                        lightcom = lightcom.replace("<authcookie>", authcookie);
                                    }
                                    lightList.set(22, lightcom);
                                }
                            }
                            System.out.println("HUE====adding bulb="+bulbName);
                            // Appending changes groupList.size(), so the count is read again
                            // before drawing.
                            NetworkState.groupList.add(lightList);
                        }
                    }
                    System.out.println("HUE====numberofBulbs"+numBulbs);
                    // Only the first ADDBULBS row of the product is used.
                    break;
                }
            }
        }


        // IN EFFECT A LAYOUT OF LAYOUTS?
        LinearLayout totallayout = new LinearLayout(context);


        // Read again so that bulbs appended above are drawn as well.
        howMany =   NetworkState.groupList.size();
        //
        // Linear HORIZONTAL
        totallayout.setOrientation(LinearLayout.HORIZONTAL);
        //
        LinearLayout sublayout = new LinearLayout(context);
        sublayout.setOrientation(LinearLayout.HORIZONTAL);
        sublayout.setGravity(Gravity.CENTER);
        // Strip height is two thirds of the screen height, or 0.62 when a pager is used; example:
        // a 2000 px tall screen gives 1340 px, or 1240 px.
        int fillheight = (int) (MyAV.screenHeightPx * 0.67);

        // Anchor above the root view
        RelativeLayout.LayoutParams rlBottom = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // ALIGN_LEFT with TRUE as anchor
        rlBottom.addRule(RelativeLayout.ALIGN_LEFT, RelativeLayout.TRUE);
        // place this view above the root
        rlBottom.addRule(RelativeLayout.ABOVE,rootid);
        totallayout.setLayoutParams(rlBottom);

        ViewPager pager = null;


        // Set up a pager
        if(MyAV.lastDensityValue<1) {
            fillheight = (int) (MyAV.screenHeightPx*0.62);
            pager = new ViewPager(context);
            // The same number is written into every shortcut tag built further down.
            pager.setId(50109);
            // The pager exists only when the density is below 1, the same test that later adds it
            // to the layout, so it is never null there.
            pager.setOnPageChangeListener(new PagerSelectionListener(activity,context));
            LinearLayout.LayoutParams flparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, fillheight);
            pager.setLayoutParams(flparams);
        }
        // set the screens width
        int fillwidth = MyAV.screenWidthPx;
        // The width available for a page shrinks to 90 percent when either the primary or the
        // secondary layout holds a value other than 999.
        if(MyAV.secondaryLayout!=999||MyAV.primaryLayout!=999) {
            fillwidth = (int) (fillwidth*0.9);
        }


        int fillwidthl = fillwidth;
        // Each lamp strip is 13 percent of the screen height wide; example: 2000 px gives 260 px.
        int width = (int) (MyAV.screenHeightPx * 0.13);
        float usfactor = 1;
        float btnsize = 1;
        // Low-density screens enlarge the buttons: below 1 the factors are 2 and 2.5, and below
        // 0.6 they are overridden with 1.7 and 2.3.
        if(MyAV.lastDensityValue<1) {
            btnsize = 2F;
            usfactor = 2.5F;
        }
        if(MyAV.lastDensityValue<.6) {
            btnsize = 1.7F;
            usfactor = 2.3F;
        }
        // Width factor for the up and down buttons
        double prewidth;

        // Combined with btnsize this sets the up and down button width; example: a 1000 px wide
        // screen at density above 1 gives 1000 * 0.06 * 1 = 60 px.
        if(MyAV.lastDensityValue>1) {
            prewidth = 0.06;
        } else {
            prewidth = 0.08;
        }

        // Width used so far on the current page; it is compared with fillwidthl to decide when to
        // start a new page.
        int subtractwidth = 0;
        // Base view id of each strip: the value label takes it, on/off takes one more, colour two
        // more and settings three more, and then it moves on by 13; the first strip uses 70100 to
        // 70103 and the next starts at 70113.
        int languid = 70100;
        // Brightness step; it is replaced by column 5 of the product's +LIGHTBRI row when that row
        // is scanned.
        int total_interval = 100;

        // Page number used in the page tags.
        int n = 0;

        // 9999 marks a command row not yet found; these indices carry over from lamp to lamp and
        // are only rescanned when the product id changes.
        int oncmd = 9999;
        int bupcmd = 9999;
        int bdowncmd = 9999;
        int offcmd = 9999;
        int hsvcmd = 9999;
        // Product whose command rows were last scanned; starting at 999 makes the first shown lamp
        // with any other product id trigger a scan.
        int lastHueProductID = 999;

        // Go trough all the lamps one-by-one and draw their controls on
        // a supporting layout
        for (int p = 0; p < howMany; p = p + 1){
            List<Integer> lightsInRoom = new ArrayList();
            // The row of lamp p, not the shared table.
            List<String> groupList = NetworkState.groupList.get(p);

            // the resulting layout
            LinearLayout layoutlight = new LinearLayout(context);
            layoutlight.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams lightParams = new LinearLayout.LayoutParams(width,fillheight);
            layoutlight.setLayoutParams(lightParams);

            // Profile and room columns must hold decimal integers or parseInt throws.
            int lightProf = Integer.parseInt(groupList.get(13));

            int lightRoomnum = Integer.parseInt(groupList.get(14));

            // Profile == 0? Show it (it's always on). Else only show it
            // when its profile is the current one.
            String bulbtype = groupList.get(3);
            // Example: with current profile 2, lamps of profile 0 and 2 are drawn and profile 1 is
            // skipped; a skipped lamp still reaches the page check below, so the last index closes
            // the current page even when that lamp is hidden.
            Boolean show = lightProf==0 | lightProf==MyAV.currentProfile;

            if(show) {
                System.out.println("HUE===profileNum"+lightProf);
                int hueProductID = Integer.parseInt(groupList.get(2));

                // avoid searching the command tabel for once-known things, for speed
                if(lastHueProductID!=hueProductID){
                    // Scans up to 400 rows and stops at the first null action; a later row with
                    // the same action overwrites an earlier index.
                    for (int m = 0; m < 400; m++) {
                        // Tag the action in the list
                        System.out.println("HUE="+MyAV.commandTable[hueProductID][2][m]);
                        String act = MyAV.commandTable[hueProductID][2][m];
                        if (act == null) {
                            break;
                        }
                        if (act.equals("LIGHTON")) {
                            oncmd = m;
                        }
                        if (MyAV.commandTable[hueProductID][2][m].equals("LIGHTOFF")) {
                            offcmd = m;
                        }
                        if (MyAV.commandTable[hueProductID][2][m].equals("+LIGHTBRI")) {
                            bupcmd = m;
                            // What do we increase by?
                            total_interval = Integer.parseInt(MyAV.commandTable[hueProductID][5][m]);
                        }
                        if (MyAV.commandTable[hueProductID][2][m].equals("+LIGHTHSV")) {
                            hsvcmd = m;
                        }
                        if (MyAV.commandTable[hueProductID][2][m].equals("+LIGHTBRIDOWN")) {
                            bdowncmd = m;
                        }
                    }
                    lastHueProductID=hueProductID;
                }

                // Column 6 is the brightness and must be numeric.
                int lightValue = Integer.parseInt(groupList.get(6));

                // Anything other than true, ignoring case, counts as off.
                Boolean onoff = Boolean.parseBoolean(groupList.get(7));

                //
                // Which lamps do we apply our commands to? Those in the
                // same room with this lamp / Or if not in any room, only the single lamp
                if (lightRoomnum == 0) {
                    // single lamp in own room
                    lightsInRoom.add(p);
                } else {
                    // determine the list of lamp ids belonging to this room
                    for (int q = 0; q < howMany; q++) {
                        // The group is every row with the same room and profile text; example:
                        // lamps at indices 1 and 4 with room 3 and profile 2 give the group [1, 4]
                        // for either lamp.
                        List checkList = NetworkState.groupList.get(q);
                        if (((String) checkList.get(14)).equals("" + lightRoomnum) && ((String) checkList.get(13)).equals("" + lightProf)) {
                            lightsInRoom.add(q);
                        }
                    }
                }


                // GET the controlip
                String controlip = MyAV.productTable[hueProductID][3];
                // A strip is drawn only when the table has more than one product entry and an on
                // command index is known; otherwise the lamp gets no strip and takes no page
                // width.
                if(MyAV.commandTable.length>1 && oncmd<400){
                    String thecmd = MyAV.commandTable[hueProductID][0][oncmd];
                    if (thecmd != null) {
                        // Column 16, the light number, fills the light placeholder of every
                        // command built for this strip.
                        thecmd = thecmd.replace("<lightnum>", (String) groupList.get(16));
                        thecmd = thecmd.replace("<controlip>", controlip);
                        thecmd = thecmd.replace("<roomprofile>", "" + MyAV.currentProfile);
                        String authcookie = MyAV.productTable[hueProductID][38];
                        if (authcookie != null) {
                            // Add authcookie
                            thecmd = thecmd.replace("<authcookie>", authcookie);
                        }
                        // Brightness-up command; it gets light number, control ip and cookie but
                        // no profile.
                        String thecmdB = MyAV.commandTable[hueProductID][0][bupcmd].replace("<lightnum>", (String) groupList.get(16));
                        thecmdB = thecmdB.replace("<controlip>", controlip);
                        authcookie = MyAV.productTable[hueProductID][38];
                        if (authcookie != null) {
                            // Add authcookie
                            thecmdB = thecmdB.replace("<authcookie>", authcookie);
                        }
                        // height factor of the up and down buttons
                        double factor = 0.155F;

                        // The up button passes languid, the value label's id, to its listener,
                        // while its own view id is replaced by the counter value inside
                        // addLightButton.
                        addLightButton( 0, hueProductID, layoutlight, "btn_vol0", "TEXT:+", "UP", controlip, controlip, thecmdB, "", "", total_interval, bupcmd, thecmd, lightsInRoom, factor, MyAV.screenWidthPx * prewidth * btnsize, 0.5F, 0, colorFilterColour, 0, 1, languid,  p);
                        final TextView tv = new TextView(context);
                        tv.setId(languid);
                        tv.setTypeface(MyAV.typeface2, Typeface.NORMAL);
                        tv.setTextColor(0xFF1AB4F4);
                        int lftextSize = (int) (MyAV.screenHeightPx * 0.059);
                        String lue = "" + lightValue;
                        tv.setText(lue);
                        // The label box spans the strip and is 4 percent of the screen height
                        // tall.
                        LinearLayout.LayoutParams innparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (MyAV.screenHeightPx * 0.04));
                        LinearLayout innerlayout = new LinearLayout(context);
                        if (MyAV.lastDensityValue < 1.0F) {
                            lftextSize = (int) (MyAV.screenHeightPx * 0.038);
                        }
                        double factr2 = 0.72;
                        innerlayout.setLayoutParams(innparams);
                        // Example: a 2000 px screen gives 118 px, times 0.72 is 84 px; below
                        // density 1 it is 76 * 0.72 = 54 px.
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (lftextSize * factr2));
                        tv.setGravity(Gravity.CENTER);
                        innerlayout.addView(tv);
                        innerlayout.setGravity(Gravity.CENTER);
                        innerlayout.setPadding(0, 0, 0, (int) (MyAV.screenHeightPx * 0.006));
                        layoutlight.addView(innerlayout);
                        // Brightness-down command; unlike the up command it also gets the profile.
                        String thecmdD = MyAV.commandTable[hueProductID][0][bdowncmd].replace("<lightnum>", (String) groupList.get(16));
                        thecmdD = thecmdD.replace("<roomprofile>", "" + MyAV.currentProfile);
                        thecmdD = thecmdD.replace("<controlip>", controlip);
                        authcookie = MyAV.productTable[hueProductID][38];
                        if (authcookie != null) {
                            // Add authcookie
                            thecmdD = thecmdD.replace("<authcookie>", authcookie);
                        }
                        // The down button uses the same btn_vol0 image rotated 180 degrees and the
                        // same tint and group.
                        addLightButton( 180, hueProductID, layoutlight, "btn_vol0", "TEXT:-", "DOWN", controlip, controlip, thecmdD, "", "",  total_interval, bdowncmd, thecmd, lightsInRoom, factor, MyAV.screenWidthPx * prewidth * btnsize, 0.5F, 0, colorFilterColour, 0, 1, languid, p);
                        // lamp picture for on or off
                        String lamppic="lightoff";
                        if(onoff){
                            lamppic="lighton";
                        }
                        // create on/off toggle
                        String thecmdC = MyAV.commandTable[hueProductID][0][offcmd].replace("<lightnum>", (String) groupList.get(16));
                        // This off command becomes the first command of the on/off button; the up
                        // and down commands go with it, and the on command is passed separately.
                        thecmdC = thecmdC.replace("<controlip>", controlip);
                        authcookie = MyAV.productTable[hueProductID][38];
                        if (authcookie != null) {
                            // Add authcookie
                            thecmdC = thecmdC.replace("<authcookie>", authcookie);
                        }

                        // Tint of the on/off image: a non-null hue in column 8 is scaled to
                        // degrees and turned into a colour; otherwise it stays white.
                        String s = (String)groupList.get(8);
                        int color = Color.parseColor("#FFFFFF");
                        if(s!=null){
                            String sat=(String)groupList.get(9);
                            // Missing saturation defaults to 1, and the integer saturation fills
                            // both the S and V parts of the HSV triple.
                            if(sat==null){
                                sat="1";
                            }
                            int saturation = Integer.parseInt(sat);
                            float hue= Integer.parseInt(groupList.get(8));
                            int maxhue=360;
                            // maximum hue value from column 4 of the HSV command
                            if (MyAV.commandTable[hueProductID][4][hsvcmd] != null) {
                                // Example: hue 50 with maximum 100 gives 50 / 100 * 360 = 180
                                // degrees; when column 4 of the HSV row is null, 360 is used and
                                // the stored value is taken as degrees.
                                maxhue = Integer.parseInt(MyAV.commandTable[hueProductID][4][hsvcmd]);
                            }
                            hue = hue / maxhue * 360f;
                            float hsv[]={hue,saturation,saturation};
                            color=Color.HSVToColor(hsv);
                        }
                        //
                        float mysat=1;
                        // When on, opacity follows brightness out of 255 with a floor of 0.3: 204
                        // gives 0.8, and 51 gives 0.2, which is raised to 0.3; when off, the tint
                        // goes back to white and opacity stays 1.
                        if(onoff){
                            mysat=(float) lightValue / 255;
                            if (mysat < .3) {
                                mysat = .3F;
                            }
                        } else {
                            color=Color.parseColor("#FFFFFF");
                        }
                        // On/off button with id languid + 1, the computed tint and opacity, and
                        // the lamp group for its RepeatTouchListener.
                        addLightButton( 0, hueProductID, layoutlight, lamppic, "", "ONOFF", controlip, controlip, thecmdC, thecmdB, thecmdD,  total_interval, oncmd, thecmd, lightsInRoom, .09F, MyAV.screenWidthPx * .05 * usfactor, 0.5F, 0, color, 0, mysat, languid + 1, p);
                        LinearLayout spacerAboveColour = new LinearLayout(context);
                        // Spacer 1 percent of screen width wide and 1.5 percent of screen height
                        // tall.
                        spacerAboveColour.setLayoutParams(new LinearLayout.LayoutParams((int) (MyAV.screenWidthPx * 0.01), (int) (MyAV.screenHeightPx * 0.015)));
                        layoutlight.addView(spacerAboveColour);

                        // Create a colour picture button
                        String rgb = "blank";
                        String rgbcmd = "NO";
                        // Only COLOUR bulbs get the rgb image and the CLICKCOLOURPICKER action;
                        // other bulbs get the blank image and action NO, for which addLightButton
                        // attaches no listener.
                        if (bulbtype.equals("COLOUR")) {
                            rgb = "rgb";
                            rgbcmd = "CLICKCOLOURPICKER";
                        }
                        // add colour picker button
                        languid += 1;
                        // A tint of 0 leaves the colour button's image as loaded.
                        addLightButton( 0, hueProductID, layoutlight, rgb, "", rgbcmd, controlip, controlip, thecmdC, thecmdB, thecmdD,  total_interval, hsvcmd, thecmd, lightsInRoom, .065F, MyAV.screenWidthPx * .04 * usfactor, 0.4, 0, 0, 0, 1, languid + 1, p);

                        LinearLayout spacerAboveSetup = new LinearLayout(context);
                        spacerAboveSetup.setLayoutParams(new LinearLayout.LayoutParams((int) (MyAV.screenWidthPx * 0.01), (int) (MyAV.screenHeightPx * 0.015)));
                        layoutlight.addView(spacerAboveSetup);
                        // add light settings button
                        languid += 1;
                        // A tint of -1 is opaque white, so the multiply filter keeps the settings
                        // image's colours.
                        addLightButton(0, hueProductID, layoutlight, "setup", "", "CLICKLIGHTSETTINGS", controlip, controlip, thecmdC, thecmdB, thecmdD,  total_interval, hsvcmd, thecmd, lightsInRoom, .06F, MyAV.screenWidthPx * .04 * usfactor, 0.4, 0, -1, 0, 1, languid + 1, p);
                        languid += 11;
                        // add to sublayout
                        sublayout.addView(layoutlight);
                        // Only a drawn strip adds its width to the page.
                        subtractwidth += width;
                    }
                }
            }
            // (Add the current row to the pager)
            if(pager!=null){
                // A page closes when one more strip would pass the width, or at the last row;
                // example: with 900 px and 260 px strips, after three strips 780 + 260 = 1040 >
                // 900, so those three form one page.
                if (subtractwidth + width > fillwidthl || p == howMany - 1) {
                    // Tag is cust, the page number and 1, e.g. cust01 for the first page; the
                    // shortcut code reads it back.
                    sublayout.setTag("cust"+(n)+"1");

                    pageAdapter.addView(sublayout);

                    // Fresh row for the next page, set up like the first.
                    sublayout = new LinearLayout(context);
                    sublayout.setOrientation(LinearLayout.HORIZONTAL);
                    sublayout.setGravity(Gravity.CENTER);
                    n = n + 1;
                    subtractwidth = 0;
                }
            }


        }


        // Do we have a pager- add it to the layout
        if(MyAV.lastDensityValue<1) {

            // add the ITEMS to the pager and that one
            // to the bigger layout
            totallayout.addView(pager);
            // The adapter now holds every page collected in the loop, plus any pages from earlier
            // calls on this builder.
            pager.setAdapter(pageAdapter);

            // Add shortcuts to the new pager
            int itemsInPager = pageAdapter.getCount();
            // Shortcut tiles go into the activity's view with id 50112; when none is found, no
            // shortcuts are made.
            LinearLayout llcontainer = (LinearLayout)activity.findViewById(50112);
            if(llcontainer!=null){
                // The page shown now gets a fully opaque tile; the others are drawn at 0.7.
                int selected = pager.getCurrentItem();
                for (int i = 0; i < itemsInPager; i++) {
                    final View pvw = pageAdapter.getView(i);
                    if (pvw != null) {
                        String tg = (String)pvw.getTag();
                        System.out.println("HUE===tag=="+tg);
                        if (tg != null) {
                            final LinearLayout shortcut = new LinearLayout(activity);
                            shortcut.setBackgroundColor(0xff00ffff);
                            // Example: page tag cust01 gives the tile tag SHORTCUT-50109-cust01,
                            // and because every cust tag is cut to cust, the image shortcut_cust.
                            shortcut.setTag("SHORTCUT-50109-" + tg);
                            if(i!=selected){
                                shortcut.setAlpha(0.7f);
                            } else {
                                shortcut.setAlpha(1f);
                            }
                            if (tg.startsWith("cust")) {
                                tg = "cust";
                            }
                            setBackgroundImage(shortcut, "shortcut_" + tg, 0);
                            shortcut.setContentDescription("999");
                            shortcut.setOnClickListener(new ShortcutClickListener(activity));
                            // Tiles are square at 6 percent of the screen height, each followed by
                            // a spacer 1 by 5 percent.
                            shortcut.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenHeightPx * 0.06),(int) (MyAV.screenHeightPx * 0.06)));
                            llcontainer.addView(shortcut);
                            // ADD A SPACER
                            LinearLayout space = new LinearLayout(activity);
                            space.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenHeightPx * 0.01),(int) (MyAV.screenHeightPx * 0.05)));
                            llcontainer.addView(space);
                        }
                    }
                }
            }


        } else {
            // ADD THE LAYOUT
            totallayout.addView(sublayout);
        }
        // On screens with density 1 or more every strip sits in one horizontal row with no paging.
        return totallayout;
    }


    /**
     * Makes a centred horizontal row with one on/off button per lamp of profile 0 or the current
     * profile whose column 15 is true and column 16 is not null; unlike buildRoomLayout it rescans
     * the product's commands for every lamp, and it reads the maximum hue from column 23 of the
     * lamp row.
     */
    public LinearLayout buildSummaryLayout(ComponentActivity activity, Context context){

        this.context = context;
        this.activity = activity;

        // A row with an on/off button for each lamp that is marked for the summary.

        LinearLayout totallayout = new LinearLayout(context);

        totallayout.setOrientation(LinearLayout.HORIZONTAL);
        totallayout.setGravity(Gravity.CENTER_HORIZONTAL);


        // Sizeify factor for the buttons
        float usfactor = 1;
        // Below 0.6 the factor is 2.3, and between 0.6 and 1 it is 2.5, matching the room layout's
        // on/off sizes.
        if(MyAV.lastDensityValue<.6) {
            usfactor = 2.3F;
        }
        else if(MyAV.lastDensityValue<1) {
            usfactor = 2.5F;
        }

        int total_interval = 100;
        // Command indices carry over between lamps; 9999 means not yet found.
        int oncmd = 9999;
        int bupcmd = 9999;
        int bdowncmd = 9999;
        int offcmd = 9999;
        // Ids start at 70101 for the first button and move by 11.
        int languid = 70100;

        for (int p = 0; p < NetworkState.groupList.size(); p++){

            List<Integer> lightsInRoom = new ArrayList();
            //
            List<String> groupList = NetworkState.groupList.get(p);


            // Column 13 is the profile and must be numeric.
            int profileNum = Integer.parseInt(groupList.get(13));

            // Using profile in groupList, are we in or out
            // (profileNum == 0 || profileNum==ProfileId)


            int room = Integer.parseInt(groupList.get(14));
            // whether the lamp is shown in the summary
            Boolean show = Boolean.parseBoolean(groupList.get(15));

            // Column 16, the light number, fills the light placeholder; a null value leaves the
            // lamp out of the summary.
            String shade = groupList.get(16);

            if(profileNum==0||profileNum==MyAV.currentProfile){
                // not all lamps should be used in a sumary
                if(show && shade != null) {
                    // make a layout
                    LinearLayout oneRoom = new LinearLayout(context);
                    oneRoom.setOrientation(LinearLayout.HORIZONTAL);

                    int hueProductID = Integer.parseInt(groupList.get(2));

                    // Same scan as in the room layout, but no HSV index is looked up here.
                    for (int m = 0; m < 400; m++) {
                        // Tag the action in the list

                        String act = MyAV.commandTable[hueProductID][2][m];
                        if (act == null) {
                            break;
                        }
                        if (act.equals("LIGHTON")) {
                            oncmd = m;
                        }
                        if (MyAV.commandTable[hueProductID][2][m].equals("LIGHTOFF")) {
                            offcmd = m;
                        }
                        if (MyAV.commandTable[hueProductID][2][m].equals("+LIGHTBRI")) {
                            bupcmd = m;
                            // What do we increase by?
                            total_interval = Integer.parseInt(MyAV.commandTable[hueProductID][5][m]);
                        }
                        if (MyAV.commandTable[hueProductID][2][m].equals("+LIGHTBRIDOWN")) {
                            bdowncmd = m;
                        }
                    }

                    //// A BULB SHOULD NOT, BUT MAY HAVE NO SPECIFIED ONCMD
                    if (oncmd > 400) {
                        // If no LIGHTON row has been found for this or any earlier lamp's product,
                        // the method ends here, returning only the buttons already added.
                        return totallayout;
                    }

                    int lightValue = Integer.parseInt(groupList.get(6));
                    //
                    Boolean onoff = Boolean.parseBoolean(groupList.get(7));

                    // Room 0 means the lamp is controlled alone; otherwise its group is every row
                    // with the same room and profile text.
                    if (room == 0) {
                        // single lamp in own room
                        lightsInRoom.add(p);
                    } else {
                        // multiple
                        for (int q = 0; q < NetworkState.groupList.size(); q++) {
                            List checkList = NetworkState.groupList.get(q);
                            if (((String) checkList.get(14)).equals("" + room) && ((String) checkList.get(13)).equals("" + profileNum)) {
                                lightsInRoom.add(q);
                            }
                        }
                    }


                    String controlip = MyAV.productTable[hueProductID][3];

                    String thecmd = MyAV.commandTable[hueProductID][0][oncmd];
                    // A null on command leaves this lamp without a button.
                    if (thecmd != null) {
                        thecmd = thecmd.replace("<lightnum>", shade);

                        thecmd = thecmd.replace("<controlip>", controlip);
                        String authcookie = MyAV.productTable[hueProductID][38];
                        if (authcookie != null) {
                            // Add authcookie
                            thecmd = thecmd.replace("<authcookie>", authcookie);
                        }
                        String thecmdB = MyAV.commandTable[hueProductID][0][bupcmd].replace("<lightnum>", (String) groupList.get(16));
                        thecmdB = thecmdB.replace("<controlip>", controlip);
                        authcookie = MyAV.productTable[hueProductID][38];
                        if (authcookie != null) {
                            // Add authcookie
                            thecmdB = thecmdB.replace("<authcookie>", authcookie);
                        }
                        String thecmdD = MyAV.commandTable[hueProductID][0][bdowncmd].replace("<lightnum>", (String) groupList.get(16));
                        thecmdD = thecmdD.replace("<controlip>", controlip);
                        authcookie = MyAV.productTable[hueProductID][38];
                        if (authcookie != null) {
                            // Add authcookie
                            thecmdD = thecmdD.replace("<authcookie>", authcookie);
                        }
                        // Off command, passed first to the on/off button as in the room strips.
                        String thecmdC = MyAV.commandTable[hueProductID][0][offcmd].replace("<lightnum>", (String) groupList.get(16));
                        thecmdC = thecmdC.replace("<controlip>", controlip);
                        authcookie = MyAV.productTable[hueProductID][38];
                        if (authcookie != null) {
                            // Add authcookie
                            thecmdC = thecmdC.replace("<authcookie>", authcookie);
                        }
                        // lamp picture for on or off
                        String lamppic = "lightoff";
                        if (onoff) {
                            lamppic = "lighton";
                        }
                        // create on/off toggle
                        String s = (String) groupList.get(8);
                        int color = Color.parseColor("#FFFFFF");
                        if (s != null) {
                            String sat = (String) groupList.get(9);
                            if (sat == null) {
                                sat = "1";
                            }
                            int saturation = Integer.parseInt(sat);
                            float hue = Integer.parseInt(groupList.get(8));
                            int maxhue = 360;
                            // maximum hue value stored with the lamp
                            if ((String) groupList.get(23) != null) {
                                // Here the maximum hue comes from column 23 of the lamp row rather
                                // than from the product's HSV command.
                                maxhue = Integer.parseInt((String) groupList.get(23));
                            }
                            hue = hue / maxhue * 360f;
                            float hsv[] = {hue, saturation, saturation};
                            color = Color.HSVToColor(hsv);
                        }
                        //
                        float mysat = 1;
                        // Same opacity rule as in the room strips: brightness out of 255, at least
                        // 0.3, and white at full opacity when off.
                        if (onoff) {
                            mysat = (float) lightValue / 255;
                            if (mysat < .3) {
                                mysat = .3F;
                            }
                        } else {
                            color = Color.parseColor("#FFFFFF");
                        }
                        // One on/off button, placed alone in its own horizontal layout.
                        addLightButton( 0, hueProductID, oneRoom, lamppic, "", "ONOFF", controlip, controlip, thecmdC, thecmdB, thecmdD,  total_interval, oncmd, thecmd, lightsInRoom, .09F, MyAV.screenWidthPx * .05 * usfactor, 0.5F, 0, color, 0, mysat, languid + 1, p);

                        // Example: the first summary button gets 70101 and the next 70112.
                        languid += 11;
                        // add to the row
                        totallayout.addView(oneRoom);
                    }

                }
            }
        }


        return totallayout;
    }




    /**
     * Loads images/<bgimage>.webp under MyAV.filesPath through MyAV.loadBitmap, which also
     * receives the bare name, and sets it as the background; a null view is ignored, and a
     * rotation of 0 leaves the view's rotation untouched.
     */
    protected void setBackgroundImage(View view, String bgimage, int rotate){
        if(view!=null){
            Bitmap theImg = MyAV.loadBitmap(bgimage, MyAV.filesPath+"images/"+bgimage+".webp");
            BitmapDrawable walm = new BitmapDrawable(theImg);
            if(rotate!=0){
                view.setRotation(rotate);
            }
            view.setBackgroundDrawable(walm);
        }
    }

    /**
     * Creates one RelativeLayout button, adds it to layout and returns autoid and 1000. UP and
     * DOWN get a GroupRepeatTouchListener over the lamp group, ONOFF gets one RepeatTouchListener
     * for click, long click and touch, and actions starting with CLICK get a ChannelActionListener
     * for the first lamp of the group. sat becomes the alpha, hidefactor the height as a share of
     * screen height and wide the pixel width, and a TEXT: label is sized from wide.
     */
    protected int[] addLightButton( int rotate, int hueProductID, LinearLayout layout, String image, String txt, String action, String controlip, String controlip2, String commandA, String commandB, String commandC, int rampDamp, int hsvcmd, String maxhue, List<Integer> lightgroup, double hidefactor, double wide, double wide2, double txfactor, int colorFilterColour, int cfcImage, float sat, int id, int group){
        // add my button and return the id
        RelativeLayout button = new RelativeLayout(context);
        // give a default id
        int autoid = MyAV.idleTimeoutSeconds + 1;
        // Every call advances the shared counter, and the inner views below advance it again, so
        // each view made here gets a new number from one rising sequence.
        MyAV.idleTimeoutSeconds = autoid;

        // set own id to allow retrieval
        if (id != 0) {
            // A non-zero id from the caller is used; 0 falls back to the counter value.
            button.setId(id);
        } else {
            button.setId(autoid);
        }
        // store the action in tag
        button.setTag(action);
        // The image is loaded from images/<image>.webp under MyAV.filesPath.
        String photo = MyAV.filesPath + "images/" + image + ".webp";
        Bitmap im1 = MyAV.loadBitmap(image, photo);
        Drawable myImage = new BitmapDrawable(im1);
        // Add image
        if (colorFilterColour != 0) {
            // A non-zero colour is multiplied into the image; 0 leaves it untinted.
            myImage.setColorFilter(colorFilterColour, PorterDuff.Mode.MULTIPLY);
        }

        button.setBackgroundDrawable(myImage);
        // add on TOUCH and hold
        if (action.equals("UP") || action.equals("DOWN")) {
            // The listener gets the caller's id while the button itself takes autoid on the next
            // line, so the up and down buttons never take the value label's id.
            button.setOnTouchListener(new GroupRepeatTouchListener(activity, context, lightgroup, id, rampDamp, hsvcmd));
            // the up and down buttons take the automatic id
            button.setId(autoid);
        } else if (action.equals("UP") || action.equals("ONOFF")) {
            // for some actions allow a HOLD (down again)
            button.setContentDescription("U");
            // make a state change listener with argument
            RepeatTouchListener stateListener = new RepeatTouchListener(activity, context, "", hueProductID, commandA, commandB, commandC, controlip2, hsvcmd, group, maxhue, id, rampDamp, lightgroup);
            // allow setting bar
            button.setOnLongClickListener(stateListener);
            // sequence on CLICK
            button.setOnClickListener(stateListener);
            // hold to change sat
            button.setOnTouchListener(stateListener);
        }
        if (action.startsWith("CLICK")) {
            // The first index in lightgroup is passed as the lamp, so the group must not be empty;
            // opacity is forced to 1 for every CLICK button.
            button.setOnClickListener(new ChannelActionListener(activity, context, "", hueProductID, commandA, controlip2, hsvcmd, (int) lightgroup.get(0), maxhue, id, lightgroup));
            sat = 1;
        }
        // Set opacity depending on on/off
        button.setAlpha(sat);
        // Images starting with btn_rectmenu make the button long-clickable and store the product
        // id and 1000, joined by %-%, in its content description.
        if (image.startsWith("btn_rectmenu")) {
            button.setLongClickable(true);
            button.setTag(action);
            // Put menu info in tag
            button.setContentDescription(hueProductID + "%-%" + 1000);
        }
        // rotate the button, except by 90 or 270 degrees
        if (rotate != 90 && rotate != 270) {
            // Rotation is applied for any angle except 90 and 270, e.g. 180 for the down button.
            button.setRotation(rotate);
        }
        // add to the layout
        RelativeLayout inner = new RelativeLayout(context);
        // Give it an autoid
        inner.setId(++MyAV.idleTimeoutSeconds);

        // The inner layout fills the button and centres its text or image.
        LinearLayout.LayoutParams relparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        inner.setLayoutParams(relparams);
        inner.setGravity(Gravity.CENTER);

        if (wide2 == 0) {
            // A wide2 of 0 makes the button fill the layout width, and any other value uses wide
            // as the pixel width; height is screen height times hidefactor, e.g. 2000 * 0.155 =
            // 310 px for the up and down buttons.
            button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (MyAV.screenHeightPx * hidefactor)));
        } else {
            // Allow the width of the background image to be overridden here
            button.setLayoutParams(new LinearLayout.LayoutParams((int) wide, (int) (MyAV.screenHeightPx * hidefactor)));
        }
        // add the image to the button
        button.addView(inner);
        //
        if (txt != null) {
            // Only labels starting with TEXT: are drawn, and none when the action is blank.
            if (txt.startsWith("TEXT:")) {
                if (!action.equals("blank")) {
                    TextView tv = new TextView(context);
                    tv.setTypeface(MyAV.tf3, Typeface.NORMAL);
                    tv.setTextColor(Color.parseColor("#000000"));
                    tv.setGravity(Gravity.CENTER);
                    // might be an image icon
                    if (txt.contains("IMG:")) {
                        // A label containing IMG: only loses its TEXT: prefix here, and nothing is
                        // added to the button.
                        txt = txt.replace("TEXT:", "");
                    } else {
                        //
                        String t[] = txt.split(":");
                        // Example: TEXT:+ splits into TEXT and +, so the label is +; a third part,
                        // as in TEXT:A:#FF0000, sets the text colour.
                        String label = t[1];
                        if (t.length > 2) {
                            tv.setTextColor(Color.parseColor(t[2]));
                        }
                        String imageName;
                        if (label != null && label.startsWith("IMG:")) {
                            String f[] = label.split(":");
                            imageName = f[1];
                            LinearLayout txter = new LinearLayout(context);
                            // Set up the text to bind itself to the added image
                            txter.setId(++MyAV.idleTimeoutSeconds);

                            Bitmap txim1 = MyAV.loadBitmap(imageName, MyAV.filesPath+"images/"+imageName+".webp");
                            if (txim1 != null) {
                                Drawable txtImage = new BitmapDrawable(txim1);
                                if (cfcImage != 0) {
                                    txtImage.setColorFilter(cfcImage, PorterDuff.Mode.MULTIPLY);
                                }

                                txter.setBackgroundDrawable(txtImage);

                                double hw_ratio = (double) txim1.getWidth() / (double) txim1.getHeight();
                                txter.setLayoutParams(new LinearLayout.LayoutParams((int) (MyAV.screenHeightPx * hidefactor * wide2 * hw_ratio), (int) (MyAV.screenHeightPx * hidefactor * wide2)));
                                inner.addView(txter);
                                txter.setGravity(Gravity.CENTER);
                            }
                        } else {
                            // text size from the button width, smaller for longer labels
                            int textSize = (int) (wide * .5);
                            if (textSize > MyAV.screenHeightPx * hidefactor) {
                                textSize = (int) ((MyAV.screenHeightPx * hidefactor) * 0.7);
                            } else {
                                if (label.length() > 1) {
                                    textSize = textSize / 2;
                                }
                                if (label.length() > 2) {
                                    textSize = (int) (textSize / 1.5);
                                }
                            }
                            // Longer labels shrink by a further tenth past 4, 6 and 8 characters,
                            // in every case.
                            if (label.length() > 4) {
                                textSize = (int) (textSize / 1.1);
                            }
                            if (label.length() > 6) {
                                textSize = (int) (textSize / 1.1);
                            }
                            if (label.length() > 8) {
                                textSize = (int) (textSize / 1.1);
                            }
                            // TEXT - given textfactor
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, txfactor > 0 ? (int) (textSize * txfactor) : textSize);
                            tv.setText("" + label);
                            tv.setId(++MyAV.idleTimeoutSeconds);
                            inner.addView(tv);
                            // The whole txt, e.g. TEXT:+, is then tried as an image name, and an
                            // image is added to the inner layout only if loadBitmap returns one.
                            imageName = txt;
                        }
                        if (imageName != null) {
                            LinearLayout txter = new LinearLayout(context);
                            txter.setId(++MyAV.idleTimeoutSeconds);

                            Bitmap txim1 = MyAV.loadBitmap(imageName, MyAV.filesPath+"images/"+imageName+".webp");
                            if (txim1 != null) {
                                Drawable txtImage = new BitmapDrawable(txim1);
                                if (cfcImage != 0) {
                                    txtImage.setColorFilter(cfcImage, PorterDuff.Mode.MULTIPLY);
                                }

                                txter.setBackgroundDrawable(txtImage);

                                double hw_ratio = (double) txim1.getWidth() / (double) txim1.getHeight();
                                // The image keeps its aspect ratio: height is screen height *
                                // hidefactor * wide2 and width is that times width over height;
                                // example: 2000 * 0.155 * 0.5 = 155 px tall and 310 px wide for a
                                // 2:1 image.
                                txter.setLayoutParams(new LinearLayout.LayoutParams((int) (MyAV.screenHeightPx * hidefactor * wide2 * hw_ratio), (int) (MyAV.screenHeightPx * hidefactor * wide2)));
                                inner.addView(txter);
                                txter.setGravity(Gravity.CENTER);
                            }
                        }
                    }
                }
            }
        }
        // Add it to its wrapper
        layout.addView(button);
        // Centres the buttons within the strip or row they are added to.
        layout.setGravity(Gravity.CENTER);
        //
        int[] retvals = {autoid, 1000};
        return retvals;
    }

}
