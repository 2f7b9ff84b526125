/*
 * Builds the screen for a profile that has no usable device, attaching one vertical column to
 * pendingSpace. A first pass over the parallel device lists (selectedDeviceList, deviceIpList,
 * typeList, channelNumList) looks for a qualifying device and clears newinstall if one is found.
 * The column always holds an advanced-settings button and the profile menu. Only when newinstall
 * stays true and at least one IR or WOL entry exists does it add one power-on row per distinct
 * brand/make, then a final power-all row. MyAV's lists are read by index and must stay the same
 * length.
 */
package app.avr.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.ixveren.myav.MyAV;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.click.ActionClickHandler;
import app.click.ButtonHighlightHolder;
import app.data.DialogStore;
import app.ui.KeyViewBuilder;
import app.ui.ProfileMenuBuilder;
import app.widgets.RoundedLabelView;

public class BlankProfileBuilder {

    public void buildBlankProfile(ComponentActivity activity,Context context, RelativeLayout pendingSpace, int profile) {

        System.out.println("APPSTATE==resize BLANK profile="+profile);
        boolean newinstall=true;
        // The lists are indexed together, so index i in each list describes the same device;
        // entries with a null IP or type are skipped.
        for (int i=0;i<MyAV.selectedDeviceList.size();i++) {
            String ipaddy = MyAV.deviceIpList.get(i);
            if (ipaddy!=null) {
                String type=MyAV.typeList.get(i);
                if (type!=null) {
                    if(!type.equals("NOTFOUND") && !type.equals("BEACON") && !type.startsWith("^") && !type.startsWith("$")) {
                        // The count searches the whole of channelNumList for the exact string
                        // profile+type, not just entry i. For example, profile 1 and type "X" look
                        // for "1X" anywhere in the list.
                        if(Collections.frequency(MyAV.channelNumList, "" + profile + type) > 0) {
                            String hidden = MyAV.channelNumList.get(i);
                            // A null channel entry counts as belonging to every profile; otherwise
                            // the entry must start with the profile digits.
                            if (hidden == null || (hidden.startsWith("" + profile))) {
                                if (!type.equals("TV") && !type.equals("AVR")) {
                                    System.out.println("i=="+i+" ipaddy"+ipaddy+ " type="+type+" profile="+profile);
                                    // Pushing i past the list size ends the loop at the first
                                    // qualifying device, so newinstall can only go from true to
                                    // false.
                                    i = MyAV.selectedDeviceList.size() + 10;
                                    newinstall = false;
                                }
                            }
                        }
                    }
                }
            }
        }
        System.out.println("APPSTATE==resize BLANK profile81="+profile);
        LinearLayout message2 = new LinearLayout(context);
        message2.setOrientation(LinearLayout.VERTICAL);
        TableRow.LayoutParams layoutParams=new TableRow.LayoutParams (MyAV.screenWidthPx,MyAV.screenHeightPx);
        message2.setLayoutParams(layoutParams);

        // The button takes 21% of the screen width and 9% of its height; on 1000x600 px that is
        // 210x54. Below density 1 it widens to 61%x12%, giving 610x72.
        int buttonWidth = (int)(MyAV.screenWidthPx*0.21);
        int buttonHeight = (int)(MyAV.screenHeightPx * 0.09);

        if (MyAV.lastDensityValue < 1) {
            buttonWidth =  (int)(MyAV.screenWidthPx*0.61);
            buttonHeight=(int) (MyAV.screenHeightPx * 0.12);
        }

        // The highlight holder supplies the press feedback and ActionClickHandler the action; both
        // are bound to the button below.
        ButtonHighlightHolder h = new ButtonHighlightHolder();

        ActionClickHandler acb = new ActionClickHandler();
        String buttonLabel = new DialogStore().getTextForTag("button_advanced_settings");
        int color1=255;
        int color1a=0xFFFFFFFF;
        int color2=0xFF000000;
        int color3=35;
        RelativeLayout sizeLayout3 = new RelativeLayout(context);
        sizeLayout3.setLayoutParams(new TableRow.LayoutParams(buttonWidth, buttonHeight));
        sizeLayout3.addView(new RoundedLabelView((ComponentActivity)activity,(int)(buttonHeight*0.05),color1, color1a,color2,color3,(int)(buttonWidth*0.95),(int)(buttonHeight*0.95), (int)(MyAV.screenHeightPx*0.015),buttonLabel, color1a, MyAV.tf3));

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        sizeLayout3.setOnTouchListener(h.touchListener);
        // ActionClickHandler tells this button apart by its tag, and the content description "999"
        // travels with it.
        sizeLayout3.setTag("SETTINGS-ADV");
        sizeLayout3.setContentDescription("999");
        sizeLayout3.setLayoutParams(new TableRow.LayoutParams(buttonWidth, buttonHeight));
        sizeLayout3.setOnClickListener(acb.clickListener);
        message2.addView(sizeLayout3);

        System.out.println("APPSTATE==resize BLANK profile102="+profile);
        ProfileMenuBuilder p = new ProfileMenuBuilder();
        // The profile menu is added into message2 under the settings button, so it appears whether
        // or not a device was found.
        p.showProfileMenu((ComponentActivity)activity,context, MyAV.screenHeightPx ,message2,999);
        System.out.println("APPSTATE==resize BLANK profile104="+profile);

        // only shown when no usable device was found for this profile
        if(newinstall) {

            String irTitle = new DialogStore().getTextForTag("dialog_no_devices_found_power_on");

            // Non-null deviceStateList entries are IR devices; a count above zero sets isPaused.
            // The flag is only ever set to true here, never cleared.
            int nulls=Collections.frequency(MyAV.deviceStateList, null);
            if((MyAV.deviceStateList.size()-nulls)>0) {//ir items found
                MyAV.isPaused=true;
            }
            // Non-null deviceOptionList entries are WOL devices and set isStarted the same way.
            nulls=Collections.frequency(MyAV.deviceOptionList, null);
            if((MyAV.deviceOptionList.size()-nulls)>0) {//wol items found
                MyAV.isStarted=true;
            }
            System.out.println("APPSTATE==resize BLANK profile114="+profile);
            System.out.println("IRon==="+MyAV.isPaused);

            if (MyAV.isStarted || MyAV.isPaused) {

                List<String> uniqueName= new ArrayList<String>();
                for (int i2=0;i2<MyAV.selectedDeviceList.size();i2++) {
                    // A non-null channel entry must start with a digit, because its first
                    // character is parsed as the profile number. A null entry leaves profileDC at
                    // 0, which matches every profile.
                    String houseDC=MyAV.channelNumList.get(i2);
                    String typeDC=MyAV.typeList.get(i2);
                    int profileDC=0;
                    if(houseDC!=null) {
                        profileDC = Integer.parseInt(houseDC.substring(0, 1));
                    }
                    // This filter compares against MyAV.currentProfile, not the profile argument
                    // used in the first pass.
                    if (typeDC!=null && (profileDC==0 || profileDC==MyAV.currentProfile)) {
                        String wolBoxDC = MyAV.deviceOptionList.get(i2);
                        String irBoxDC = MyAV.deviceStateList.get(i2);
                        String brandDC = MyAV.uniqueIdList.get(i2);
                        String assetDC = MyAV.makeList.get(i2);


                        if (brandDC!=null && assetDC !=null) {


                            // brand--make is the de-duplication key, so two indices with the same
                            // pair produce only one row.
                            int found = uniqueName.indexOf(brandDC + "--" + assetDC);

                            // A WOL entry alone qualifies a row. An IR-only entry needs
                            // irFoundState == 2 before its row is shown.
                            if ((wolBoxDC!=null || irBoxDC!=null) && found<0 && ((irBoxDC!=null && MyAV.irFoundState ==2)||wolBoxDC!=null)) {
                                uniqueName.add(brandDC+"--"+assetDC);
                                LinearLayout spaceLayout1=new LinearLayout(context);
                                spaceLayout1.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.008), (int) (MyAV.screenHeightPx * 0.015)));
                                message2.addView(spaceLayout1);

                                LinearLayout outterRow = new LinearLayout(context);
                                outterRow.setOrientation(LinearLayout.HORIZONTAL);

                                KeyViewBuilder d = new KeyViewBuilder();


                                double size1=0.1;
                                double screenRatio=0.5;

                                // The key's action string carries the IR value, the WOL value and
                                // the list index, joined as "ALLPOWER=<ir>=<wol>=<i2>".
                                d.buildKey((ComponentActivity)activity,context, 0, 0, outterRow,
                                        "btn_circle0", "powersymbol","ALLPOWER="+irBoxDC+"="+wolBoxDC+"="+i2,
                                        size1, size1*MyAV.screenHeightPx,
                                        screenRatio, 0.0, 0xFF00C000, 0);

                                TextView button2text= new TextView(context);
                                // The text lists every available method in order. With both WOL
                                // and IR present it ends "using:WOL:IR".
                                String labelPRE = "Power on "+ MyAV.modelList.get(i2)+" "+MyAV.makeList.get(i2)+" using";

                                if (wolBoxDC!=null) { labelPRE=labelPRE+":WOL";}
                                if (irBoxDC!=null) { labelPRE=labelPRE+":IR";}
                                button2text.setText(labelPRE);
                                button2text.setTextColor(Color.WHITE);

                                outterRow.setGravity(Gravity.CENTER_VERTICAL);

                                button2text.setTypeface(MyAV.tf3, Typeface.ITALIC);
                                // Text is sized in pixels at 3% of screen height, so a 1080 px
                                // screen gives 32 px.
                                button2text.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(0.03*(double)MyAV.screenHeightPx));

                                outterRow.addView(button2text);

                                message2.addView(outterRow);
                            }


                        }

                    }
                }
                // After the per-device rows, one more row with the "ALLPOWERON" key and the
                // localized title is always added inside this branch.
                LinearLayout spaceLayout1=new LinearLayout(context);
                spaceLayout1.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.008), (int) (MyAV.screenHeightPx * 0.015)));
                message2.addView(spaceLayout1);
                LinearLayout outterRow = new LinearLayout(context);
                outterRow.setOrientation(LinearLayout.HORIZONTAL);
                KeyViewBuilder d = new KeyViewBuilder();


                double size1=0.1;
                double screenRatio=0.5;

                d.buildKey((ComponentActivity)activity,context, 0, 0, outterRow,
                        "btn_circle0", "powersymbol","ALLPOWERON",
                        size1, size1*MyAV.screenHeightPx,
                        screenRatio, 0.0, 0xFF00C000, 0);



                TextView button2text= new TextView(context);
                button2text.setText(irTitle);

                button2text.setTextColor(Color.WHITE);
                button2text.setTypeface(MyAV.tf3, Typeface.ITALIC);
                outterRow.setGravity(Gravity.CENTER_VERTICAL);
                button2text.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(0.03*(double)MyAV.screenHeightPx));
                outterRow.addView(button2text);
                message2.addView(outterRow);

            }


            System.out.println("APPSTATE==resize BLANK ENDING profile="+profile);
        }
        // message2 is attached in every case, so the settings button and menu show even when a
        // usable device exists.
        pendingSpace.addView(message2);




    }
}
