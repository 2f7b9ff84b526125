package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.compose.ui.platform.w0_2;
import androidx.viewpager.widget.ViewPager;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;

import app.click.ActionClickHandler;
import app.avr.ui.PairingMenu;
import app.channels.ChannelLoader;
import app.click.ButtonHighlightHolder;
import app.click.PagerSelectionListener;
import app.click.ShortcutClickListener;
import app.input.ImageLayoutBuilder;
import app.input.InputLayoutBuilder;
import app.lights.LightLayoutBuilder;
import app.remote.pad.ChannelPad;
import app.remote.pad.CursorPadBuilder;
import app.remote.pad.MenuGridBuilder;
import app.remote.pad.NumberPad;
import app.remote.pad.PowerBarBuilder;
import app.remote.pad.PreVolumePad;
import app.remote.pad.ToolbarBuilder;
import app.remote.pad.TransportPad;
import app.remote.pad.VolumePad;
import app.state.ImagePagerAdapter;
import app.state.NetworkState;
import app.widgets.RoundedLabelView;
import widgets.BackgroundImageSetter;

import java.util.ArrayList;
import java.util.Date;

/**
 * Builds the main control screen for the currently selected product/device.
 *
 * <p>Includes power, volume, transport/navigation pads, app shortcuts and paging.</p>
 */
public class MainScreenBuilder {
    /**
     * Runs once the review-info request finishes. A failed request is ignored. The flag is
     * persisted only when the review flow itself reports success, so a failed or cancelled flow
     * leaves reviewFlag at 0 and the prompt can be offered again on a later build.
     */
    private void onReviewFlowComplete(ReviewManager manager, ComponentActivity activity, Task<ReviewInfo> task) {
        // The ReviewInfo result is read only after the request reports success, and a failed
        // request is dropped without a retry. The flag then stays 0, so the next build that passes
        // the time check asks again.
        if (task.isSuccessful()) {
            // The listener is attached to this second task, the flow itself, so the stored flag
            // depends on how the flow ends and not on the info request that came before it.
            Task<Void> flow = manager.launchReviewFlow(activity, task.getResult());
            flow.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    // The static field changes before the write, so the in-memory value and the
                    // stored one agree. buildScreen reads this same field and only asks for a
                    // review while it is 0.
                    MyAV.reviewFlag = 1; // Review flow completed
                    // This writes to the "UserInfo" preferences under "REVIEWQUESTION"; the key
                    // must match wherever reviewFlag is loaded at startup.
                    SharedPreferences prefsApp = activity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                    // The preferences are opened from the activity passed into the request, in
                    // private mode, so only this app can read the stored flag.
                    SharedPreferences.Editor editor = prefsApp.edit();
                    editor.putInt("REVIEWQUESTION", MyAV.reviewFlag);
                    // commit writes synchronously on the calling thread and returns a boolean.
                    // That boolean is not checked, so a failed write leaves only the in-memory
                    // flag set for this process.
                    editor.commit();
                }
            });
        }
    }

    /**
     * buildScreen resets this to 0 at the start of every call.
     */
    public static int layoutStep;
    /**
     * This is true while buildScreen is assembling views. It is cleared on the normal end of a
     * build and on the early return that switches to landscape.
     */
    public static boolean building;

    /**
     * Rebuilds the main control screen for product avrprodx. Layout 0 is full screen, 3 is
     * bottom-separated, 5 shows only navigation, 6 is the lights layout and 7 is the zone layout.
     * Layout can be switched to 6 inside the method for light products. The method reads and
     * temporarily changes MyAV.screenHeightPx and restores it before it returns.
     */
    public void buildScreen(final ComponentActivity activity, final Context context, int avrprodx, int layout) {
        // The step counter is reset here, before the loop and before any other work in the build.
        layoutStep = 0;
        // The loop runs its body at most once per call, because restart is set to false as the
        // last step. The Boolean wrapper is compared with == true, which unboxes it.
        Boolean restart = true;

        // Nothing is built unless NetworkState.pendingCount is at least 9. With 8 or fewer, the
        // method returns at once, leaving the current views and both static flags as they were.
        while (NetworkState.pendingCount >= 9 && restart == true) {
            // reviewFlag is 0 until a review flow succeeds and is saved, so this block runs on
            // every build until then.
            if (MyAV.reviewFlag == 0) { // The review has not been completed yet
                // Ask for a review once enough time has passed since install
                long now = new Date().getTime();
                // Date.getTime gives milliseconds since the epoch, so firstInstallTime has to be
                // in the same unit for the difference and the threshold below to compare like with
                // like.
                long difference = now - MyAV.firstInstallTime;
                System.out.println("installTime===difference=" + difference);
                // The threshold is compared in milliseconds. Once it is passed, every build with
                // reviewFlag still 0 starts a new request. The request is asynchronous, so the
                // build goes on at once.
                if (now - MyAV.firstInstallTime > 1290857130L) {
                    ReviewManager manager = ReviewManagerFactory.create(context);
                    // The lambda captures manager and activity, so onReviewFlowComplete can launch
                    // the flow with the same manager when the info request finishes, possibly
                    // after this build has ended.
                    manager.requestReviewFlow().addOnCompleteListener(task -> onReviewFlowComplete(manager, activity, task));
                }
            }
            //If we are in pairing, exit
            if (PairingMenu.pairingDevice >= 0) {
                // pairingDevice is a static index, 0 or above while pairing is active. A fresh
                // PairingMenu is enough to stop it because the index is passed in explicitly.
                PairingMenu orientPairing = new PairingMenu();
                orientPairing.stopPairing(PairingMenu.pairingDevice);
            }
            //Color theme for pad area
            String theme = "#000000";
            // When the product has no valid pad color, theme_color stays 0, which as an Android
            // color int is fully transparent black. It is then passed as is to the pads and the
            // lights layout.
            int theme_color = 0;
            // The checks keep parseColor to the "#RRGGBB" form. Index 21 and above, a null entry,
            // a missing '#' or any other length keeps the defaults instead of throwing. For
            // example, "#202020" sums to 96, under 450, so the buttons become white. "#C0C0C0"
            // sums to 576, so they stay black.
            if (avrprodx < 21 && MyAV.productTable[avrprodx][48] != null && MyAV.productTable[avrprodx][48].startsWith("#") && MyAV.productTable[avrprodx][48].length() == 7) {
                theme_color = Color.parseColor(MyAV.productTable[avrprodx][48]);
                // Each channel is 0 to 255, so the sum ranges from 0 to 765. A sum below 450
                // counts as a dark pad.
                int maxColor = Color.red(theme_color) + Color.green(theme_color) + Color.blue(theme_color);
                if (maxColor < 450) {
                    theme = "#FFFFFF"; //Dark pad, so the buttons are made white
                }
            }
            // theme_color2 is the black or white foreground chosen above. It goes to each key and
            // pad builder as their second color.
            int theme_color2 = Color.parseColor(theme);
            building = true;
            // If there are multiple products available, remember which one is selected
            int deviceIndex = 999;
            // View 47888 stores the selected device index as text in its content description. That
            // text must be a decimal integer, or parseInt throws NumberFormatException. 999 means
            // no selector was on screen.
            LinearLayout pwrCol = activity.findViewById(47888);
            if (pwrCol != null) {
                deviceIndex = Integer.parseInt("" + pwrCol.getContentDescription());
            }
            // Dismiss the popup if it is showing
            if (MyAV.popupWindow != null && MyAV.popupWindow.isShowing()) {
                // The popup is closed before the views are replaced. popupDismissed and popupState
                // record that this happened for any code that checks them.
                MyAV.popupWindow.dismiss();
                System.out.println("DIMISS==9881");
                MyAV.popupDismissed = true;
                MyAV.popupState = 0;
            }
            //If landscape is required but the screen is not in landscape, switch to landscape
            int orientation = context.getResources().getConfiguration().orientation;
            // A rotationSetting of 2 matches Configuration.ORIENTATION_LANDSCAPE. An
            // orientationOverride of 1 suppresses the forced switch.
            if (MyAV.rotationSetting == 2 && MyAV.orientationOverride != 1) {
                // The early return comes before any view is touched, so the old screen stays in
                // place. building is cleared so a later call is not blocked by a stale flag.
                if (orientation != MyAV.rotationSetting) {
                    // SENSOR_LANDSCAPE allows either landscape direction, following the sensor,
                    // rather than fixing one.
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    building = false;
                    System.out.println("CHANGING to LANDSCAPE");
                    return;
                }
            }
            // This is the real screen height. MyAV.screenHeightPx is scaled down several times below
            // and restored from this value.
            int centerRowHeight = MyAV.screenHeightPx;
            //Button skin of the product, white if none is set
            String skin = "#FFFFFF";
            // The skin string from column 37 is appended to key image names such as "btn_circle" +
            // skin. Indexes 21 and above, or a null entry, keep the default.
            if (avrprodx < 21 && MyAV.productTable[avrprodx][37] != null) {
                skin = MyAV.productTable[avrprodx][37];
            }
            //If we have a 2nd/3rd product selector chosen, use the theme for the selected tab
            if (MyAV.primaryLayout != 999 || MyAV.secondaryLayout != 999) {
                // primaryLayout wins over secondaryLayout when both are set. When neither is set,
                // themeColor, themeSkin and themeProduct keep whatever an earlier build left in
                // these static fields.
                if (MyAV.primaryLayout != 999) {
                    MyAV.themeColor = MyAV.productTable[MyAV.primaryLayout][48];
                    MyAV.themeSkin = MyAV.productTable[MyAV.primaryLayout][37];
                    MyAV.themeProduct = MyAV.primaryLayout;
                } else {
                    MyAV.themeColor = MyAV.productTable[MyAV.secondaryLayout][48];
                    MyAV.themeSkin = MyAV.productTable[MyAV.secondaryLayout][37];
                    MyAV.themeProduct = MyAV.secondaryLayout;
                }
            }
            //If there is no color, make it white
            if (MyAV.themeColor == null) {
                // A null color falls back to white so parseColor below always gets a string.
                MyAV.themeColor = "#FFFFFF";
            }
            // Only the leading '#' is checked, so the rest of the value must still be a form
            // Color.parseColor accepts, or it throws IllegalArgumentException.
            if (MyAV.themeColor != null && MyAV.themeColor.startsWith("#") == false) {
                MyAV.themeColor = "#FFFFFF";
            }
            // theme_color_off colors the keys of the right-hand volume column. The pad itself uses
            // theme_color.
            int theme_color_off = Color.parseColor(MyAV.themeColor);

            //If this is a dark color, make the button text white
            int maxColor = Color.red(theme_color_off) + Color.green(theme_color_off) + Color.blue(theme_color_off);
            String buttontheme2 = "#000000";
            if (maxColor < 450) {
                buttontheme2 = "#FFFFFF";
            }
            int button_text_color_off = Color.parseColor(buttontheme2);

            // Entry 1 of categoryNames is emptied on every build, before any layout branch runs.
            MyAV.categoryNames[1] = "";
            // The centre pad width and the right volume column always add up to the full width:
            // 0.9 + 0.1 in regular mode and 0.85 + 0.15 when lastDensityValue is below 1.
            double centerRowx = 0.9d;
            // A lastDensityValue below 1 selects the small-screen sizes throughout this method.
            // Here it narrows the pad to 85% and widens the volume column to 15%.
            if (MyAV.lastDensityValue < 1) {
                centerRowx = 0.85d;
            }
            double leftColx = 0.1d;
            if (MyAV.lastDensityValue < 1) {
                leftColx = 0.15d;
            }
            // Layouts 0, 3 and 7 rebuild the volume column. Only 0 and 3 also rebuild the main
            // frame with its pad area and bottom strip.
            if (layout == 0 || layout == 3 || layout == 7) {
                LinearLayout linearL1 = new LinearLayout(context);
                LinearLayout bottomLayout = new LinearLayout(context);
                if (layout == 0 || layout == 3) { //For full screen or bottom seperated
                    // Full-screen and bottom-separated layouts set the idle timeout to 1800, where
                    // the unit is seconds. Layout 7 leaves the timeout as it was.
                    MyAV.idleTimeoutSeconds = 1800;

                    // The existing root is emptied with removeAllViewsInLayout, which skips an
                    // immediate layout request. When no view has id R.id.main, a new
                    // RelativeLayout is used so the rest of the build still has a parent.
                    RelativeLayout mainView = (RelativeLayout) activity.findViewById(R.id.main);
                    System.out.println("PP==resizeEL 212" + mainView + " avrprod==" + MyAV.primaryLayout);
                    if (mainView != null) {
                        mainView.removeAllViewsInLayout();
                    } else {
                        mainView = new RelativeLayout(context);
                    }
                    // Keep-screen-on follows screenOnFull on every rebuild of the main view.
                    mainView.setKeepScreenOn(MyAV.screenOnFull);
                    linearL1.setOrientation(LinearLayout.HORIZONTAL);
                    linearL1.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                    mainView.addView(linearL1);
                    LinearLayout leftCol = new LinearLayout(context);
                    leftCol.setOrientation(LinearLayout.VERTICAL);

                    // The pad column takes centerRowx of the screen width. For example, on a
                    // 1920-pixel-wide screen in regular mode it is 1728 pixels, leaving 192 for
                    // the volume column.
                    leftCol.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * centerRowx), MyAV.screenHeightPx));

                    RelativeLayout layout_rl = new RelativeLayout(context);
                    // Id 50001 marks the pad area. The pad section further down finds it by this
                    // id and returns nothing if layouts 0 and 3 never created it.
                    layout_rl.setId(50001);
                    // The pad area takes 78% of the height and the bottom strip takes 15%, so
                    // together they fill 93% of the left column.
                    layout_rl.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, (int) (MyAV.screenHeightPx * 0.78)));
                    leftCol.addView(layout_rl);
                    bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
                    bottomLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                    bottomLayout.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, (int) (MyAV.screenHeightPx * 0.15)));
                    bottomLayout.setId(50003);
                    bottomLayout.setBaselineAligned(false);
                    // Gravity is set both before and after the id. Either call alone gives the
                    // same result.
                    bottomLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                    leftCol.addView(bottomLayout);
                    linearL1.addView(leftCol);
                }
                //Create volume bar on the right
                LinearLayout volume = (LinearLayout) activity.findViewById(50089);
                if (volume != null) {
                    volume.removeAllViewsInLayout();
                } else {
                    volume = new LinearLayout(context);
                    volume.setId(50089);
                }
                volume.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * leftColx), TableRow.LayoutParams.MATCH_PARENT));
                volume.setOrientation(LinearLayout.VERTICAL);
                // Volume keys, level and mute are built only when a primary or secondary tab is
                // chosen. Otherwise the column stays empty.
                if (MyAV.primaryLayout != 999 || MyAV.secondaryLayout != 999) { //If there there are additional tabs selected,
                    int themeProd = avrprodx;
                    if (MyAV.primaryLayout != 999) {
                        themeProd = MyAV.primaryLayout;
                    }
                    String avr = "";
                    // When only a secondary tab is set, the commands get the "TV" prefix, giving
                    // TVVOLUP, TVVOLDOWN and TVMUTE, and that product supplies the theme.
                    if (MyAV.primaryLayout == 999 && MyAV.secondaryLayout != 999) {
                        avr = "TV"; //Marker
                        themeProd = MyAV.secondaryLayout;
                    }

                    // tbutton2 is 2 in small mode and 0 otherwise. It is passed as is to buildKey
                    // for both volume keys.
                    int tbutton2 = 0;
                    if (MyAV.lastDensityValue < 1) {
                        tbutton2 = 2;
                    }

                    if (MyAV.lastDensityValue < 1) { // In v-small mode we do the plus and minus differently
                        // Small mode uses the "btn_volv" image prefix instead of "btn_vol". All
                        // other arguments are the same in both branches.
                        new KeyViewBuilder().buildKey(activity, context, 0, themeProd, volume, "btn_volv" + MyAV.themeSkin, "TEXT:+:" + buttontheme2, avr + "VOLUP", 0.4d, MyAV.screenWidthPx * 0.1d, 0d, tbutton2, theme_color_off, 0);
                    } else {
                        new KeyViewBuilder().buildKey(activity, context, 0, themeProd, volume, "btn_vol" + MyAV.themeSkin, "TEXT:+:" + buttontheme2, avr + "VOLUP", 0.4d, MyAV.screenWidthPx * 0.1d, 0d, tbutton2, theme_color_off, 0);
                    }
                    TextView textView2 = new TextView(context);
                    textView2.setId(50026);
                    textView2.setTypeface(MyAV.typeface2, Typeface.NORMAL);
                    textView2.setTextColor(-15026956);
                    // For a 1080-pixel height: a density above 1.1 gives 70 pixels, 1.1 or below
                    // gives 41, and 0.7 or below gives 32. The lower bound is tested last, so the
                    // smallest size wins.
                    int tempTextSize = (int) (MyAV.screenHeightPx * 0.065);
                    if (MyAV.lastDensityValue <= 1.1) {
                        tempTextSize = (int) (MyAV.screenHeightPx * 0.038);
                    }
                    if (MyAV.lastDensityValue <= 0.7) {
                        tempTextSize = (int) (MyAV.screenHeightPx * 0.03);
                    }
                    // categoryValues[0] holds the volume text. A null value shows "--", which is
                    // two characters long and so is not shrunk.
                    String vol = MyAV.categoryValues[0];
                    if (vol == null) {
                        vol = "--";
                    }
                    // Longer readings shrink the font so they fit the narrow column. For example,
                    // "-35" at 70 pixels becomes (int)(70 × 0.85) = 59.
                    if (vol.length() == 3) {
                        tempTextSize = (int) (tempTextSize * 0.85);
                    }
                    if (vol.length() == 4) {
                        tempTextSize = (int) (tempTextSize * 0.75);
                    }
                    if (vol.length() == 5) {
                        tempTextSize = (int) (tempTextSize * 0.7);
                    }

                    textView2.setText(vol);
                    // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so these sizes are raw pixels and not
                    // scaled points.
                    textView2.setTextSize(0, (float) tempTextSize);
                    LinearLayout vlayout = new LinearLayout(context);
                    textView2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                    // The tag and the product index in the content description are the only
                    // per-view data, so the one shared listener can serve every view that uses it.
                    vlayout.setContentDescription("" + avrprodx);
                    vlayout.setTag("VOLCHANGE-");
                    vlayout.setOnClickListener(new ActionClickHandler().clickListener);
                    vlayout.addView(textView2);
                    vlayout.setGravity(Gravity.CENTER);
                    volume.addView(vlayout);

                    //Add in some padding
                    View paddingview2 = new LinearLayout(context);
                    // This is a zero-width spacer, 0.5% of the height tall, between the level text
                    // and the minus key.
                    paddingview2.setLayoutParams(new TableRow.LayoutParams(0, (int) (MyAV.screenHeightPx * 0.005)));
                    volume.addView(paddingview2);
                    if (MyAV.lastDensityValue < 1) {
                        new KeyViewBuilder().buildKey(activity, context, 180, themeProd, volume, "btn_volv" + MyAV.themeSkin, "TEXT:-:" + buttontheme2, avr + "VOLDOWN", 0.4d, MyAV.screenWidthPx * 0.1d, 0d, tbutton2, theme_color_off, 0);
                    } else {
                        new KeyViewBuilder().buildKey(activity, context, 180, themeProd, volume, "btn_vol" + MyAV.themeSkin, "TEXT:-:" + buttontheme2, avr + "VOLDOWN", 0.4d, MyAV.screenWidthPx * 0.1d, 0d, tbutton2, theme_color_off, 0);
                    }
                    //Mute button
                    Double padding1_4 = 0.5;
                    int mute_center = (int) (MyAV.screenWidthPx * 0.07);
                    if (MyAV.lastDensityValue < 1) { //Small
                        padding1_4 = 0.3;
                        mute_center = (int) (MyAV.screenWidthPx * 0.12);
                    }
                    // The array buildKey returns is kept in channelIndexes, and entry 1 is then
                    // overwritten with 9999. Entry 0 is read by the zone check for layout 7.
                    MyAV.channelIndexes = new KeyViewBuilder().buildKey(activity, context, 0, themeProd, volume, "btn_circle" + MyAV.themeSkin, "icon_mute", avr + "MUTE", 0.08d, mute_center, padding1_4, 0d, theme_color_off, button_text_color_off);
                    MyAV.channelIndexes[1] = 9999;
                }
                //ZoneButtons
                if (layout == 7) {
                    LinearLayout rowx2 = (LinearLayout) activity.findViewById(50088);
                    // channelIndexes is set only when a tab is selected. Without one, this check
                    // reads whatever an earlier build stored there.
                    if (MyAV.channelIndexes[0] > 1 && rowx2 != null) {
                        rowx2.removeAllViewsInLayout();
                        int currentzone = MyAV.screenMode;
                    }
                }
                // The volume column is attached only in layouts 0 and 3. In layout 7 the column
                // found by id keeps its existing parent.
                if (layout == 3 || layout == 0) { //Bottom / full screen
                    linearL1.addView(volume);
                    int product = MyAV.primaryLayout;
                    if (product == 999) {
                        // The bottom strip describes the primary product, or the product being
                        // built when no primary is set.
                        product = avrprodx;
                    }
                    // The left group is 20% of the width, or 35% in small mode.
                    double lblWidthSmall = MyAV.screenWidthPx * 0.2d;
                    if (MyAV.lastDensityValue < 1) {
                        lblWidthSmall = MyAV.screenWidthPx * 0.35d;
                    }
                    LinearLayout groupL = new LinearLayout(context);
                    groupL.setId(50034);
                    int groupWidth = (int) lblWidthSmall;
                    groupL.setLayoutParams(new TableRow.LayoutParams(groupWidth, TableRow.LayoutParams.MATCH_PARENT));
                    // For an AVR or SOUNDBAR primary product, the group holds an image layout only
                    // when column 26 is "1". Otherwise an empty LinearLayout is added in its
                    // place.
                    if (MyAV.primaryLayout != 999 && (MyAV.productTable[MyAV.primaryLayout][2] != null && (MyAV.productTable[MyAV.primaryLayout][2].equals("AVR") || MyAV.productTable[MyAV.primaryLayout][2].equals("SOUNDBAR")))) {
                        LinearLayout imageLayout = new LinearLayout(context);
                        if (MyAV.productTable[MyAV.primaryLayout][26] != null && MyAV.productTable[MyAV.primaryLayout][26].equals("1")) {
                            ImageLayoutBuilder imageBuilder = new ImageLayoutBuilder();
                            imageLayout = imageBuilder.createImageLayout(activity, context, product);
                            imageLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                        }
                        groupL.addView(imageLayout);
                    }
                    //Add image at top - smaller has the image at the top
                    else if (MyAV.lastDensityValue < 1 && MyAV.primaryLayout == 999) {
                        LinearLayout groupL1 = new LinearLayout(context);
                        groupL1.setLayoutParams(new TableRow.LayoutParams(groupWidth, (int) (MyAV.screenHeightPx * .15)));
                        groupL1.setOrientation(LinearLayout.VERTICAL);
                        groupL1.setGravity(Gravity.LEFT | Gravity.BOTTOM);
                        ImageView imageView = new ImageView(context);
                        imageView.setId(50029);
                        groupL1.addView(imageView);
                        groupL.addView(groupL1);

                        //Name of device
                        int innerViewTFontSize = (int) (MyAV.screenHeightPx * .02);
                        TextView textView3 = new TextView(context);
                        textView3.setId(50031);
                        textView3.setTextColor(-5771837);
                        textView3.setTypeface(MyAV.tf3, Typeface.NORMAL);
                        textView3.setTextSize(0, (float) innerViewTFontSize);
                        textView3.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        textView3.setMarqueeRepeatLimit(1);
                        textView3.setHorizontallyScrolling(true);
                        textView3.setSingleLine();
                        // Marquee text scrolls only while the view is selected and single-line, so
                        // setSelected(true) comes after setSingleLine.
                        textView3.setSelected(true);
                        groupL1.addView(textView3);
                    }
                    bottomLayout.addView(groupL);

                    //Create zone box
                    LinearLayout zoneIN1 = new LinearLayout(context);
                    zoneIN1.setOrientation(LinearLayout.VERTICAL);
                    // The zone box is 8% of the width with a text size of 2% of the height. Small
                    // mode uses 16% and 1.5%.
                    int div = (int) (MyAV.screenWidthPx * 0.08);
                    int innerMarginHeight = (int) (MyAV.screenHeightPx * 0.02);
                    if (MyAV.lastDensityValue < 1) {
                        div = (int) (MyAV.screenWidthPx * 0.16);
                        innerMarginHeight = (int) (MyAV.screenHeightPx * 0.015);
                    }

                    zoneIN1.setLayoutParams(new TableRow.LayoutParams(div, (int) (MyAV.screenHeightPx * .15)));
                    zoneIN1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                    ImageView ii = new ImageView(context);
                    ii.setId(50025);
                    zoneIN1.addView(ii);
                    TextView tt1 = new TextView(context);
                    tt1.setId(50030);
                    tt1.setTypeface(MyAV.tf3, Typeface.NORMAL);
                    tt1.setTextColor(-15026956);
                    tt1.setTextSize(0, (float) innerMarginHeight);
                    tt1.setText(" ");
                    // The zone label needs both currentLayout and primaryLayout to be set and
                    // column 26 to be present. That column must be an integer string, or parseInt
                    // throws. For example, "2" shows "Zone 2" in red.
                    if (MyAV.currentLayout != 999 && MyAV.productTable[MyAV.currentLayout][26] != null && MyAV.primaryLayout != 999) {
                        int zoneno = Integer.parseInt(MyAV.productTable[MyAV.currentLayout][26]);
                        if (zoneno > 1) {
                            tt1.setTextColor(Color.RED);
                        }
                        tt1.setText("Zone " + zoneno);
                    }
                    tt1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                    zoneIN1.addView(tt1);
                    bottomLayout.addView(zoneIN1);

                    //Holder for the device name, status lines and inputs
                    LinearLayout holder = new LinearLayout(context);
                    holder.setOrientation(LinearLayout.VERTICAL);
                    // Each status line uses 2% of the screen height as its pixel text size.
                    int ksize = (int) (MyAV.screenHeightPx * 0.02);
                    // The device name and the two status lines (ids 50031, 50023, 50024) appear
                    // only when lastDensityValue is above 1.
                    if (MyAV.lastDensityValue > 1) {
                        TextView innerViewT2 = new TextView(context);
                        innerViewT2.setId(50031);
                        innerViewT2.setTextColor(-5771837);
                        innerViewT2.setTypeface(MyAV.tf3, Typeface.NORMAL);
                        innerViewT2.setTextSize(0, (float) ksize);
                        innerViewT2.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        innerViewT2.setMarqueeRepeatLimit(1);
                        innerViewT2.setHorizontallyScrolling(true);
                        innerViewT2.setSingleLine();
                        innerViewT2.setSelected(true);
                        holder.addView(innerViewT2);
                        innerViewT2 = new TextView(context);
                        innerViewT2.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        innerViewT2.setMarqueeRepeatLimit(1);
                        innerViewT2.setHorizontallyScrolling(true);
                        innerViewT2.setSingleLine();
                        innerViewT2.setId(50023);
                        innerViewT2.setSelected(true);
                        innerViewT2.setTextColor(Color.WHITE);
                        innerViewT2.setTypeface(MyAV.tf3, Typeface.NORMAL);
                        innerViewT2.setTextSize(0, (float) ksize);
                        holder.addView(innerViewT2);
                        innerViewT2 = new TextView(context);
                        innerViewT2.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        innerViewT2.setMarqueeRepeatLimit(1);
                        innerViewT2.setHorizontallyScrolling(true);
                        innerViewT2.setSingleLine();
                        innerViewT2.setId(50024);
                        innerViewT2.setSelected(true);
                        innerViewT2.setTextColor(Color.WHITE);
                        innerViewT2.setTypeface(MyAV.tf3, Typeface.NORMAL);
                        innerViewT2.setTextSize(0, (float) ksize);
                        innerViewT2.setTextColor(Color.WHITE);
                        innerViewT2.setTypeface(MyAV.tf3, Typeface.NORMAL);
                        holder.addView(innerViewT2);
                    }
                    // Create horizontal scroll bar
                    HorizontalScrollView horizontalScrollView = new HorizontalScrollView(context);
                    // Regular mode gives the scroll view id 50022 and wraps the inputs in it. In
                    // small mode the scroll view is created but never attached.
                    if (!(MyAV.lastDensityValue < 1)) {
                        horizontalScrollView.setId(50022);
                        horizontalScrollView.setHorizontalScrollBarEnabled(false);
                    }
                    InputLayoutBuilder inputBuilder = new InputLayoutBuilder();
                    // The input row is built for the same product as the image and zone, the
                    // primary one when it is set.
                    LinearLayout inputLayout = inputBuilder.createInputLayout(activity, context, product);
                    inputLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                    if (!(MyAV.lastDensityValue < 1)) {
                        horizontalScrollView.addView(inputLayout);
                        // The holder is given an explicit size, 50% wide and 15% tall, only in
                        // regular mode.
                        holder.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.5d), (int) (MyAV.screenHeightPx * 0.15d)));
                    }
                    holder.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                    if (MyAV.lastDensityValue < 1) {
                        holder.addView(inputLayout);
                    } else {
                        holder.addView(horizontalScrollView);
                    }
                    bottomLayout.addView(holder);
                }

                // The bottom strip's size and gravity are applied again for all three layouts.
                // This is the first time for layout 7, whose strip was not set up earlier.
                bottomLayout.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, (int) (MyAV.screenHeightPx * 0.15)));
                bottomLayout.setBaselineAligned(false);
                bottomLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            }
            //-------------------------------------------------------------------------------
            //Left side of screen (Main Pad)
            //-------------------------------------------------------------------------------
            if (avrprodx < 20) {
                String openAppprodtype = MyAV.productTable[avrprodx][2];
                if (openAppprodtype != null && openAppprodtype.equals("!LIGHTS")) {//LIGHTS
                    if (NetworkState.groupList != null) {
                        layout = 6;
                    }
                }
            }
            // Layouts 3 and 7 stop here, so only 0, 5 and 6 build the pad. labelIndex picks the
            // product column, 17 or 2, that the AVR power-bar test reads.
            if (layout != 3 && layout != 7) {
                int labelIndex;
                if (layout == 5) { //Only Navigation pad
                    labelIndex = 17;
                } else {
                    labelIndex = 2;
                }
                // The pad area is found by id. If no earlier frame created it, everything down to
                // the device-list rebuild is skipped.
                RelativeLayout layout_rl = (RelativeLayout) activity.findViewById(50001);

                if (layout_rl != null) {
                    layout_rl.removeAllViewsInLayout();

                    // The power row container 50037 is placed above 50111 before 50111 exists.
                    // RelativeLayout resolves sibling rules at layout time, so the order of
                    // addView does not matter.
                    RelativeLayout rl = new RelativeLayout(context);
                    if (layout != 5) {
                        rl.setId(50037);
                        RelativeLayout.LayoutParams linearParams25 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        linearParams25.addRule(RelativeLayout.ABOVE, 50111);
                        linearParams25.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                        rl.setLayoutParams(linearParams25);
                        layout_rl.addView(rl);
                        //----------------------------------------------------------------------
                        //Toolbar just above the power bar
                        //----------------------------------------------------------------------
                        int linearheight2 = (int) (MyAV.screenHeightPx * 0.02);
                        if (MyAV.lastDensityValue < 1) {
                            linearheight2 = (int) (MyAV.screenHeightPx * 0.02);
                        }
                        w0_2 innerVi = new w0_2(context);
                        RelativeLayout.LayoutParams innerVi3 = new RelativeLayout.LayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * centerRowx), linearheight2));
                        // This chain stacks the toolbar above the power row (50037), which in turn
                        // sits above the pad body (50111).
                        innerVi3.addRule(RelativeLayout.ABOVE, 50037);
                        innerVi3.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                        innerVi.setLayoutParams(innerVi3);
                        ToolbarBuilder toolbarBuilder = new ToolbarBuilder();
                        // The toolbar builder fills innerVi for the product being built, before
                        // innerVi is added to the pad area.
                        toolbarBuilder.loadView(activity, context, innerVi, avrprodx);
                        layout_rl.addView(innerVi);
                    }
                    LinearLayout linearL1 = new LinearLayout(context);
                    linearL1.setId(50111);
                    // The pad body background comes from column 49 of the current layout. A null
                    // value or one without a '#' gives black, and currentLayout 999 leaves no
                    // background.
                    if (MyAV.currentLayout != 999) {
                        String colx = MyAV.productTable[MyAV.currentLayout][49];
                        if (colx == null) {
                            colx = "#000000";
                        }
                        if (MyAV.productTable[MyAV.currentLayout][49] != null && MyAV.productTable[MyAV.currentLayout][49].startsWith("#") == false) {
                            colx = "#000000";
                        }
                        linearL1.setBackgroundColor(Color.parseColor(colx));
                    }

                    LinearLayout layout_rl_inner = new LinearLayout(context);
                    LinearLayout sv = new LinearLayout(context);
                    sv.setId(50038);
                    sv.setOrientation(LinearLayout.HORIZONTAL);
                    // In regular mode the scroll holder sits inside linearL1. Split mode later
                    // puts the pads into it, and the pads are anchored above the bottom bar 50038.
                    HorizontalScrollView holder = new HorizontalScrollView(context);

                    holder.setHorizontalScrollBarEnabled(false);
                    int anchorId;
                    if (MyAV.lastDensityValue > 1) { //If in regular mode
                        linearL1.addView(holder);
                        anchorId = 50038;
                    } else {
                        // Small mode adds a strip (50110) above the bottom bar. Its inner row
                        // 50112 later receives the page shortcut icons. The strip is full width
                        // when no tabs are set and 85% otherwise.
                        layout_rl_inner.setId(50110);
                        layout_rl_inner.setOrientation(LinearLayout.HORIZONTAL);
                        int width = (int) (MyAV.screenWidthPx * 0.85);
                        if (MyAV.primaryLayout == 999 && MyAV.secondaryLayout == 999) {
                            width = MyAV.screenWidthPx;
                        }
                        RelativeLayout.LayoutParams linearParams20 = new RelativeLayout.LayoutParams(new TableRow.LayoutParams(width, (int) (MyAV.screenHeightPx * 0.08)));
                        linearParams20.addRule(RelativeLayout.ALIGN_LEFT, RelativeLayout.TRUE);
                        linearParams20.addRule(RelativeLayout.ABOVE, 50038);
                        layout_rl_inner.setLayoutParams(linearParams20);
                        layout_rl.addView(layout_rl_inner);
                        LinearLayout sv2 = new LinearLayout(context);
                        sv2.setOrientation(LinearLayout.HORIZONTAL);
                        sv2.setId(50112);
                        sv2.setGravity(Gravity.CENTER);
                        sv2.setLayoutParams(new TableRow.LayoutParams(width, (int) (MyAV.screenHeightPx * 0.08)));
                        layout_rl_inner.addView(sv2);
                        anchorId = 50110;
                    }
                    // These size parameters are replaced below for the non-lights case. In the
                    // lights layout linearL1 is never added, and the room layout uses the same
                    // anchor instead.
                    linearL1.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * centerRowx), TableRow.LayoutParams.MATCH_PARENT));
                    if (layout == 6) { //Lights
                        LightLayoutBuilder lightLayout = new LightLayoutBuilder();
                        layout_rl.addView(lightLayout.buildRoomLayout(activity, context, anchorId, centerRowx, theme_color, avrprodx));
                    } else {
                        RelativeLayout.LayoutParams linearParams22o = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        linearParams22o.addRule(RelativeLayout.ALIGN_LEFT, RelativeLayout.TRUE);
                        linearParams22o.addRule(RelativeLayout.ABOVE, anchorId);
                        linearL1.setLayoutParams(linearParams22o);
                        layout_rl.addView(linearL1);
                    }

                    //Don't show bottom bar when Just show navigation
                    if (layout != 5) {
                        //----------------------------------------------------------------------
                        //Bottom bar at the bottom
                        //----------------------------------------------------------------------
                        int linearheight2 = (int) (MyAV.screenHeightPx * 0.1);
                        if (MyAV.lastDensityValue < 1) {
                            linearheight2 = (int) (MyAV.screenHeightPx * 0.1);
                        }
                        if (layout == 6) {
                            linearheight2 = 0;
                        }
                        RelativeLayout.LayoutParams linearParams2 = new RelativeLayout.LayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * centerRowx), linearheight2));
                        linearParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        linearParams2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                        sv.setLayoutParams(linearParams2);
                        sv.setGravity(Gravity.CENTER);
                        layout_rl.addView(sv);
                        // screenHeightPx is reduced to 80% while the power row is built, so every
                        // size that reads it shrinks as well. For example, 1000 becomes 800, so a
                        // 0.09 button becomes 72px instead of 90px. The value is restored from
                        // centerRowHeight afterwards.
                        if (MyAV.lastDensityValue < 1.5) {
                            MyAV.screenHeightPx = (int) (MyAV.screenHeightPx * 0.8);
                        }
                        // The power row is built while screenHeightPx is reduced, so all heights
                        // read below use the smaller value.
                        TableLayout bigButtonTable = new TableLayout(context);
                        TableRow bigButtonTableRow = new TableRow(context);
                        LinearLayout z1 = new LinearLayout(context);
                        // The power row height fraction is 0.09, or 0.08 when density is above 1.
                        // For example, at a scaled height of 800 that is 72 or 64 pixels.
                        double dummy5 = 0.09d;
                        if (MyAV.lastDensityValue > 1) {
                            dummy5 = 0.08d;
                        }
                        bigButtonTableRow.setOrientation(LinearLayout.HORIZONTAL);
                        //Check for hybrid devices (BR / BD hybrids for instance sharing a power button)
                        String onx = "POWER";
                        String pwroff = null; //For multiple power buton pairs
                        if (MyAV.currentLayout < 40 && MyAV.productTable != null && MyAV.productTable[MyAV.currentLayout][17] != null && MyAV.productTable[MyAV.currentLayout][17].equals("AVR-BD")) {
                            onx = "BDPOWER";
                        }
                        //Check for separate power on / power off codes
                        if (MyAV.currentLayout < 40 && MyAV.productTable != null && MyAV.productTable[MyAV.currentLayout][22] != null && MyAV.productTable[MyAV.currentLayout][17] != null && MyAV.productTable[MyAV.currentLayout][2] != null) {
                            //This is not being done for hybrid devices - only on prodtype
                            if (MyAV.productTable[MyAV.currentLayout][2].equals(MyAV.productTable[MyAV.currentLayout][17])) {
                                // This check runs only when columns 2 and 17 match. PWON or PWOFF
                                // in column 22 resets the command to POWER and colors the key
                                // green or red instead of the theme color.
                                if (MyAV.productTable[MyAV.currentLayout][22].equals("PWON")) {
                                    onx = "POWER";
                                    pwroff = "#00C000";
                                }
                                if (MyAV.productTable[MyAV.currentLayout][22].equals("PWOFF")) {
                                    onx = "POWER";
                                    pwroff = "#FF4040";
                                }
                            }
                        }
                        int powerColor = pwroff != null ? Color.parseColor(pwroff) : theme_color;

                        //Create power button - we will modify if necessary
                        Boolean twoButtons = false;
                        // buildKey adds the power key to the empty row and returns an array. When
                        // its second entry is 1000, the single key is replaced below by a PWON and
                        // PWOFF pair.
                        MyAV.channelCounts = new KeyViewBuilder().buildKey(activity, context, 0, avrprodx, bigButtonTableRow, "btn_circle" + skin, "powersymbol", onx, dummy5, MyAV.screenHeightPx * dummy5, 0.5, 0.0, powerColor, theme_color2);
                        //If we have 2 buttons, turn it into two to make it symetrical
                        if (MyAV.channelCounts[1] == 1000) {
                            // The single key is at index 0 because the row was empty before
                            // buildKey added it.
                            bigButtonTableRow.removeViewAt(0);
                            LinearLayout mL1 = new LinearLayout(context);
                            mL1.setOrientation(LinearLayout.HORIZONTAL);
                            new KeyViewBuilder().buildKey(activity, context, 0, avrprodx, mL1, "btn_circle" + skin, "powersymbol", "PWON", dummy5, MyAV.screenHeightPx * dummy5, 0.5, 0.0, Color.parseColor("#00C000"), theme_color2);
                            // In the two-key case z1 becomes a spacer 1% of the width between PWON
                            // and PWOFF. In the single-key case z1 is added with default size.
                            z1.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.01), (int) (MyAV.screenHeightPx * dummy5)));
                            mL1.addView(z1);
                            //Note we have added to mL1 (which is a layer) not on the linear box
                            new KeyViewBuilder().buildKey(activity, context, 0, avrprodx, mL1, "btn_circle" + skin, "powersymbol", "PWOFF", dummy5, MyAV.screenHeightPx * dummy5, 0.5, 0.0, Color.parseColor("#FF4040"), theme_color2);
                            bigButtonTableRow.addView(mL1);
                            twoButtons = true;
                        } else {
                            bigButtonTableRow.addView(z1);
                        }
                        //Status text
                        TextView innerViewT2 = new TextView(context);
                        innerViewT2.setId(50027);
                        innerViewT2.setTypeface(MyAV.typeface2, Typeface.NORMAL);
                        int innerViewTcolor222 = -15026956;
                        String prodtype9 = MyAV.productTable[avrprodx][2];
                        if (prodtype9 != null && prodtype9.equals("AVR") == false) {
                            innerViewTcolor222 = -16680729;
                        }
                        String col2 = MyAV.productTable[avrprodx][13];
                        if (col2 != null) {
                            innerViewTcolor222 = Color.parseColor(col2);
                        }
                        innerViewT2.setTextColor(innerViewTcolor222);
                        LinearLayout z2 = new LinearLayout(context);
                        z2.setOrientation(LinearLayout.VERTICAL);
                        // z2 is 55% of the width, or 40% with two power keys. It is attached only
                        // in small mode, so these widths matter only there.
                        int setw = (int) (MyAV.screenWidthPx * 0.55);
                        if (twoButtons == true) {
                            setw = (int) (MyAV.screenWidthPx * 0.40);
                        }
                        z2.setLayoutParams(new TableRow.LayoutParams(setw, (int) (MyAV.screenHeightPx * dummy5)));
                        int statusTextSize = (int) (MyAV.screenHeightPx * 0.05);
                        if (MyAV.lastDensityValue < 1) {
                            statusTextSize = (int) (MyAV.screenHeightPx * 0.033);
                        }
                        float innerViewTFontSize2 = statusTextSize;
                        innerViewT2.setTextSize(0, innerViewTFontSize2);
                        // NetworkState.stopped shows the learning-mode text. Otherwise a single
                        // space keeps the line's height.
                        innerViewT2.setText(NetworkState.stopped ? "IR Learning Mode" : " ");
                        innerViewT2.setGravity(8388631);

                        LinearLayout z3 = new LinearLayout(context);
                        // Regular mode puts both status lines side by side in z3. Small mode
                        // stacks them in z2.
                        if (MyAV.lastDensityValue > 1) { //Regular
                            z3.setOrientation(LinearLayout.HORIZONTAL);
                            z3.setGravity(Gravity.CENTER);
                            if (twoButtons == true) {
                                z3.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.5), (int) (MyAV.screenHeightPx * dummy5)));
                            } else {
                                z3.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.6), (int) (MyAV.screenHeightPx * dummy5)));
                            }
                            z3.addView(innerViewT2);
                        } else {
                            innerViewT2.setGravity(Gravity.CENTER);
                            z2.addView(innerViewT2);
                        }
                        View paddingview = new LinearLayout(context);
                        if (MyAV.lastDensityValue > 1) { //Regular
                            paddingview.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.01), (int) (MyAV.screenHeightPx * 0.006)));
                            z3.addView(paddingview);
                        } else {
                            bigButtonTableRow.addView(paddingview);
                        }
                        //Second status text - in IR learning mode show which product is being edited
                        TextView innerViewT3 = new TextView(context);
                        innerViewT3.setId(50028);
                        innerViewT3.setTypeface(MyAV.typeface2, Typeface.NORMAL);
                        innerViewT3.setTextColor(innerViewTcolor222);
                        innerViewT3.setTextSize(0, innerViewTFontSize2);
                        String msg;
                        // In learning mode column 32 must be non-null. A value starting with "9"
                        // shows the product name from column 1 with '@' turned into spaces. Any
                        // other value shows that the device cannot be edited.
                        if (NetworkState.stopped) {
                            if (MyAV.productTable[avrprodx][32].startsWith("9")) {
                                innerViewT3.setText(MyAV.productTable[avrprodx][1].replace("@", " "));
                            } else {
                                msg = "Cannot edit this device";
                                innerViewT3.setText(msg);
                            }
                        } else {
                            msg = " ";
                            innerViewT3.setText(msg);
                        }
                        View paddingview2 = new LinearLayout(context);
                        innerViewT3.setGravity(23);
                        // Regular mode adds z3 and a spacer 1% of the width to the row. Small mode
                        // adds a spacer 20% of the width and the second line inside z2 instead.
                        if (MyAV.lastDensityValue > 1) { //Regular
                            z3.addView(innerViewT3);
                            innerViewT2.setGravity(Gravity.CENTER);
                            bigButtonTableRow.addView(z3);
                            paddingview2.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.01), (int) (MyAV.screenHeightPx * 0.006)));
                            bigButtonTableRow.addView(paddingview2);
                        } else {
                            paddingview2.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.20), (int) (MyAV.screenHeightPx * 0.006)));
                            z2.addView(paddingview2);
                            innerViewT3.setGravity(Gravity.CENTER);
                            z2.addView(innerViewT3);
                            bigButtonTableRow.addView(z2);
                        }

                        //Product image
                        if (MyAV.lastDensityValue > 1) {
                            ImageView ch3 = new ImageView(context);
                            ch3.setId(50029);
                            LinearLayout z5 = new LinearLayout(context);
                            z5.setGravity(Gravity.CENTER);
                            z5.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.16), (int) (MyAV.screenHeightPx * dummy5)));
                            z5.addView(ch3);
                            bigButtonTableRow.addView(z5);
                            View paddingview3 = new LinearLayout(context);
                            paddingview3.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.01), (int) (MyAV.screenHeightPx * dummy5)));
                            bigButtonTableRow.addView(paddingview3);
                        }
                        //Settings button with the profile name below it
                        LinearLayout z4 = new LinearLayout(context);
                        z4.setOrientation(LinearLayout.VERTICAL);
                        double tbutton = 0.065d;
                        if (MyAV.lastDensityValue > 1) {
                            tbutton = 0.055d;
                        }
                        // The settings box is square, with each side the scaled height times
                        // dummy5.
                        z4.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenHeightPx * dummy5), (int) (MyAV.screenHeightPx * dummy5)));
                        // The settings key gets no label and 0 for both colors. Its size factor is
                        // 0.055 when density is above 1 and 0.065 otherwise.
                        new KeyViewBuilder().buildKey(activity, context, 0, avrprodx, z4, "setup", null, "SETTINGS-MYAV", tbutton, MyAV.screenHeightPx * tbutton, 0.5d, 0.0, 0, 0);
                        View paddingview4 = new LinearLayout(context);
                        paddingview4.setLayoutParams(new TableRow.LayoutParams(1, (int) (MyAV.screenHeightPx * 0.0045)));
                        z4.addView(paddingview4);
                        TextView profileText = new TextView(context);
                        profileText.setTypeface(MyAV.tf3, 0);
                        profileText.setTextColor(Color.WHITE);
                        profileText.setTextSize(0, (int) (MyAV.screenHeightPx * 0.017));
                        // currentProfile must be a valid index into profileNameList, otherwise get()
                        // throws.
                        profileText.setText(MyAV.profileNameList.get(MyAV.currentProfile));
                        profileText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                        z4.addView(profileText);
                        bigButtonTableRow.addView(z4);
                        bigButtonTable.addView(bigButtonTableRow);
                        // The table is as tall as the row, so the power row never takes more than
                        // dummy5 of the reduced height.
                        bigButtonTable.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, (int) (MyAV.screenHeightPx * dummy5)));
                        bigButtonTableRow.setGravity(Gravity.CENTER);
                        bigButtonTable.setGravity(Gravity.CENTER);
                        rl.addView(bigButtonTable);
                    }
                    // The real height is restored first, then cut to 90% for the pad body when
                    // density is below 1.5. For example, 1000 becomes 900.
                    MyAV.screenHeightPx = centerRowHeight;
                    //Recenter
                    if (MyAV.lastDensityValue < 1.5) {
                        MyAV.screenHeightPx = (int) (MyAV.screenHeightPx * 0.9);
                    }
                    //----------------------------------------------------------------------
                    //Main body panel (Pager with navigation pad, channel pad, numeric pad etc)
                    //----------------------------------------------------------------------
                    LinearLayout groupL = new LinearLayout(context);
                    // Small mode shares one adapter for all pads from the start. Regular mode sets
                    // it to null, and a page break below creates one only when the pads need more
                    // than one page.
                    ImagePagerAdapter buildAdapter = new ImagePagerAdapter();
                    ViewPager pager = new ViewPager(context);
                    pager.setId(50109);
                    // The page listener is set here and set again when the regular-mode pager is
                    // configured.
                    pager.setOnPageChangeListener(new PagerSelectionListener(activity, context));
                    if (MyAV.lastDensityValue < 1) { //If we are in small mode, the pager will take up the whole screen
                        // In small mode the pager height is 57% of the height as scaled so far.
                        pager.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, (int) (MyAV.screenHeightPx * 0.57)));
                    } else { //Regular mode
                        groupL.setOrientation(LinearLayout.HORIZONTAL);
                        buildAdapter = null; //We will create one with each pager
                    }
                    // The pad type comes from column 17 when it differs from column 2. For
                    // example, "AVR-BD" gives BD, a value with no dash gives NET, and "AVR-DLNA"
                    // gives NET with the group rewritten to "AVR-NET".
                    String deviceGroup = MyAV.productTable[avrprodx][17];
                    String prodtype = MyAV.productTable[avrprodx][2];
                    String type;
                    //If the product is a hub controlling another kind of device, find the type of that device
                    if (prodtype != null && deviceGroup != null && !prodtype.equals(deviceGroup) && !MyAV.productTable[avrprodx][2].equals(MyAV.productTable[avrprodx][17])) { //For multiple
                        String[] splits = MyAV.productTable[avrprodx][17].split("-");
                        if (splits.length == 1) { //No - is usually for generic network devices
                            type = "NET";
                        } else {
                            type = splits[1]; //BD or CD
                        }
                        if (type.equals("DLNA")) {
                            type = "NET";
                            deviceGroup = MyAV.productTable[avrprodx][2] + "-NET";
                        }
                    } else {
                        type = "";
                    }
                    boolean hasSplit = false;
                    // Column 33 lists the pad names. When it is null, no pads, menu buttons or
                    // paging are built for the product.
                    if (MyAV.productTable[avrprodx][33] != null) { //Pads listed for the product
                        int savedHeight = MyAV.screenHeightPx;
                        if (MyAV.lastDensityValue < 1) {
                            // In small mode the pads are built at 110% of the current height. For
                            // example, 900 becomes 990, and savedHeight puts the value back
                            // afterwards.
                            MyAV.screenHeightPx = (int) (MyAV.screenHeightPx * 1.1);
                        }
                        ArrayList<Integer> buttonWidth = new ArrayList<Integer>();
                        // Transport pad widths are scaled by 1.1, or by 1.05 when density is below
                        // 0.6. The same factor is passed to the transport pad builder.
                        float widthScaler2x = 1.1f;
                        if (MyAV.lastDensityValue < .6) {
                            widthScaler2x = 1.05f;
                        }
                        //-----Check which main pads are needed-------
                        boolean menu_keys;
                        boolean tunerpad;
                        if (MyAV.productTable[avrprodx][33].contains("NAVPAD")) { //arrow
                            // Each wanted pad adds its width to buttonWidth, in the order the pads
                            // are placed. The navigation pad is 43% of the height.
                            buttonWidth.add((int) (MyAV.screenHeightPx * 0.43d));
                            menu_keys = true;
                            // For tuner types the cursor pad gets an empty type, and a pre-volume
                            // pad is added next to it.
                            tunerpad = type.equals("TUNER") || type.equals("HDRADIO");
                        } else {
                            menu_keys = false;
                            tunerpad = false;
                        }
                        boolean numberpad = false;
                        // The number pad is added when listed in column 33, or for the BD, CD and
                        // TV types even when not listed.
                        if (MyAV.productTable[avrprodx][33].contains("NUMBERPAD") || type.equals("BD") || type.equals("CD") || type.equals("TV")) { //Number pad
                            buttonWidth.add((int) (MyAV.screenHeightPx * 0.13d * 3d));
                            numberpad = true;
                        }
                        boolean transpad;
                        if (MyAV.productTable[avrprodx][33].contains("TRANSPAD") || type.equals("NET") || type.equals("IPOD") || type.equals("CD") || type.equals("BD") || type.equals("TV")) { //Transport pad
                            buttonWidth.add((int) (MyAV.screenHeightPx * 0.15d * 3d * widthScaler2x));
                            transpad = true;
                        } else {
                            transpad = false;
                        }
                        Boolean tvVolumePad = false;
                        String splitmode = MyAV.productTable[avrprodx][44];
                        // Split mode puts the pads in the status holder in a single page. It
                        // applies only when lastDensityValue is above 1.
                        if (splitmode != null && splitmode.equals("Y") && MyAV.lastDensityValue > 1) { //Split mode not used in small mode
                            hasSplit = true;
                        } else {
                            hasSplit = false;
                        }
                        boolean tvchanpad;
                        if (MyAV.productTable[avrprodx][33].contains("TVCHANPAD")) { //Tv channel pad
                            buttonWidth.add((int) (MyAV.screenHeightPx * 0.13d * 3d));
                            tvchanpad = true;
                        } else {
                            tvchanpad = false;
                        }
                        //Collect the menu buttons of the product
                        final String[][] buttonLabels = new String[20][200];
                        int lastButton10 = 0;
                        int buttonRows = 0;
                        int slotCounter3 = 1;
                        // All 400 command entries of the product are scanned in order, so button
                        // order follows the command table.
                        for (int i = 0; i < 400; i++) {
                            if (MyAV.commandTable[avrprodx][2][i] != null) {
                                // A PAIRINGSTART command on a product with a null column 38 starts
                                // pairing during the build.
                                if (MyAV.productTable[avrprodx][38] == null && MyAV.commandTable[avrprodx][2][i].equals("PAIRINGSTART")) {
                                    PairingMenu pairing = new PairingMenu();
                                    pairing.startPairing(activity, context, avrprodx);
                                }
                                // Commands starting with '!' or '?', or containing '$', never
                                // become menu buttons.
                                if (MyAV.commandTable[avrprodx][2][i].startsWith("!") == false && MyAV.commandTable[avrprodx][2][i].startsWith("?") == false && MyAV.commandTable[avrprodx][2][i].contains("$") == false) {
                                    String[][] productCommands = MyAV.commandTable[avrprodx];
                                    // Row 7 must be an integer string and row 6 must match the pad
                                    // group. Row 6 is read without a null check whenever row 7 is
                                    // set.
                                    if (productCommands[7][i] != null && productCommands[6][i].equals(deviceGroup) && MyAV.isInteger(MyAV.commandTable[avrprodx][7][i])) {
                                        int slot = Integer.parseInt(MyAV.commandTable[avrprodx][7][i]);
                                        // Slots under 50 are counted into rows. Slot 99 is
                                        // collected but does not change the row count.
                                        if (slot < 50 || slot == 99) {
                                            if (buttonRows == 0) {
                                                buttonRows = 1;
                                            }
                                            buttonLabels[0][lastButton10] = MyAV.commandTable[avrprodx][0][i];
                                            buttonLabels[1][lastButton10] = MyAV.commandTable[avrprodx][1][i];
                                            buttonLabels[2][lastButton10] = MyAV.commandTable[avrprodx][2][i];
                                            buttonLabels[3][lastButton10] = MyAV.commandTable[avrprodx][3][i];
                                            buttonLabels[4][lastButton10] = MyAV.commandTable[avrprodx][4][i];
                                            buttonLabels[5][lastButton10] = MyAV.commandTable[avrprodx][5][i];
                                            buttonLabels[6][lastButton10] = MyAV.commandTable[avrprodx][6][i];
                                            buttonLabels[7][lastButton10] = "" + slot;
                                            buttonLabels[8][lastButton10] = MyAV.commandTable[avrprodx][8][i];

                                            // For example, with slots 1 to 6 in order: slot 1 sets
                                            // buttonRows to 1 and then 2, with the counter at 1.
                                            // Slots 2 to 5 raise the counter to 5. Slot 6 raises
                                            // it to 6, which is over 5, so buttonRows becomes 3
                                            // and the counter goes back to 1.
                                            if (slot < 50) {
                                                if (slot != 1 && slot != 40) {
                                                    slotCounter3++;
                                                } else { //Slots 1 and 40 start a new row
                                                    buttonRows++;
                                                    slotCounter3 = 1;
                                                }
                                                // Slot 30 starts a new row when at least five
                                                // buttons are already on the row, and it then counts
                                                // as two places.
                                                if (slotCounter3 >= 5 && slot == 30) {
                                                    buttonRows++;
                                                    slotCounter3 = 1;
                                                }
                                                if (slot == 30) {
                                                    slotCounter3++;
                                                }
                                                if (slotCounter3 > 5) {
                                                    buttonRows++;
                                                    slotCounter3 = 1;
                                                }
                                            }
                                            // lastButton10 counts every collected button,
                                            // including slot 99, so it is also the next free
                                            // column.
                                            lastButton10++;
                                        }
                                    }
                                }
                            }
                        }
                        //If we have a secondary device (TV), add its aspect ratio button
                        if (MyAV.secondaryLayout < 21 && avrprodx != MyAV.secondaryLayout && avrprodx != MyAV.primaryLayout && avrprodx != MyAV.tertiaryLayout) {
                            for (int i = 0; i < 400; i++) {
                                if (MyAV.commandTable[MyAV.secondaryLayout][2][i] != null && MyAV.commandTable[MyAV.secondaryLayout][2][i].startsWith("!") == false && MyAV.commandTable[MyAV.secondaryLayout][2][i].startsWith("?") == false && MyAV.commandTable[MyAV.secondaryLayout][2][i].contains("$") == false && MyAV.commandTable[MyAV.secondaryLayout][6][i] != null && MyAV.commandTable[MyAV.secondaryLayout][6][i].equals("TV") && MyAV.commandTable[MyAV.secondaryLayout][8][i] != null && MyAV.commandTable[MyAV.secondaryLayout][8][i].equals("IMG:aspect")) {
                                    buttonLabels[0][lastButton10] = MyAV.commandTable[MyAV.secondaryLayout][0][i];
                                    buttonLabels[1][lastButton10] = MyAV.commandTable[MyAV.secondaryLayout][1][i];
                                    buttonLabels[2][lastButton10] = MyAV.commandTable[MyAV.secondaryLayout][2][i];
                                    buttonLabels[3][lastButton10] = MyAV.commandTable[MyAV.secondaryLayout][3][i];
                                    buttonLabels[4][lastButton10] = MyAV.commandTable[MyAV.secondaryLayout][4][i];
                                    buttonLabels[5][lastButton10] = MyAV.commandTable[MyAV.secondaryLayout][5][i];
                                    buttonLabels[6][lastButton10] = MyAV.commandTable[MyAV.secondaryLayout][6][i];
                                    buttonLabels[7][lastButton10] = "" + 0;
                                    buttonLabels[8][lastButton10] = MyAV.commandTable[MyAV.secondaryLayout][8][i];
                                    buttonLabels[9][lastButton10] = "" + MyAV.secondaryLayout;
                                    slotCounter3++;
                                    // After an aspect button the counter restarts at 0, where the
                                    // slot loop restarts it at 1.
                                    if (slotCounter3 >= 5) {
                                        buttonRows++;
                                        slotCounter3 = 0;
                                    }
                                    lastButton10++;
                                    break;
                                }
                            }
                        }
                        //If we have a projector, add its aspect ratio button
                        if (MyAV.tertiaryLayout < 21 && avrprodx != MyAV.tertiaryLayout && avrprodx != MyAV.secondaryLayout) {
                            for (int i = 0; i < 400; i++) {
                                if (MyAV.commandTable[MyAV.tertiaryLayout][2][i] != null && MyAV.commandTable[MyAV.tertiaryLayout][2][i].startsWith("!") == false && MyAV.commandTable[MyAV.tertiaryLayout][2][i].startsWith("?") == false && MyAV.commandTable[MyAV.tertiaryLayout][2][i].contains("$") == false && MyAV.commandTable[MyAV.tertiaryLayout][6][i].equals("!PROJECTOR") && MyAV.commandTable[MyAV.tertiaryLayout][8][i] != null && MyAV.commandTable[MyAV.tertiaryLayout][8][i].equals("IMG:aspect")) {
                                    buttonLabels[0][lastButton10] = MyAV.commandTable[MyAV.tertiaryLayout][0][i];
                                    buttonLabels[1][lastButton10] = MyAV.commandTable[MyAV.tertiaryLayout][1][i];
                                    buttonLabels[2][lastButton10] = MyAV.commandTable[MyAV.tertiaryLayout][2][i];
                                    buttonLabels[3][lastButton10] = MyAV.commandTable[MyAV.tertiaryLayout][3][i];
                                    buttonLabels[4][lastButton10] = MyAV.commandTable[MyAV.tertiaryLayout][4][i];
                                    buttonLabels[5][lastButton10] = MyAV.commandTable[MyAV.tertiaryLayout][5][i];
                                    buttonLabels[6][lastButton10] = MyAV.commandTable[MyAV.tertiaryLayout][6][i];
                                    buttonLabels[7][lastButton10] = "" + 0;
                                    buttonLabels[8][lastButton10] = MyAV.commandTable[MyAV.tertiaryLayout][8][i];
                                    buttonLabels[9][lastButton10] = "" + MyAV.tertiaryLayout;
                                    if (slotCounter3 + 1 >= 5) {
                                        buttonRows++;
                                    }
                                    break;
                                }
                            }
                        }
                        // Pad rows get 90% of the width when any tab is set, and the full width
                        // otherwise.
                        int rowWidth = (int) (MyAV.screenWidthPx * 0.9);
                        if (MyAV.primaryLayout == 999 && MyAV.secondaryLayout == 999) {
                            rowWidth = MyAV.screenWidthPx;
                        }
                        buttonWidth.size();
                        //Find the pad after which the row is more than about half full
                        int breakWidth;
                        int totalWidth;
                        int pageBreak;
                        // For example, with screenHeightPx 1000, a width of 1920 and a tab set,
                        // the widths are 430, 390, 450, then 168 for each of two rows. The limit
                        // is 812. The total passes it at the second pad, so pageBreak is 2 and
                        // breakWidth is 390 + 820 = 1210.
                        if (MyAV.lastDensityValue > 1) { //Regular
                            if (buttonRows > 0) {
                                int rowButtonWidth = (int) (MyAV.screenWidthPx * 0.088);
                                for (int k = 0; k < buttonRows; k++) {
                                    buttonWidth.add(rowButtonWidth);
                                }
                            }
                            int size = buttonWidth.size();
                            totalWidth = 0;
                            pageBreak = 0;
                            breakWidth = 0;
                            for (int k = 0; k < size; k++) {
                                totalWidth += buttonWidth.get(k);
                                if (pageBreak == 0 && totalWidth > (int) (rowWidth * 0.47)) {
                                    pageBreak = k + 1;
                                    breakWidth = buttonWidth.get(k) + totalWidth;
                                }
                            }
                        } else {
                            pageBreak = 0;
                            totalWidth = 0;
                            breakWidth = 0;
                        }
                        //If multiple products associated, make sure we are not showing the TVVOLPAD for the HUB
                        if (MyAV.primaryLayout != 999 || MyAV.primaryLayout == 999 && avrprodx != MyAV.secondaryLayout) {
                            String specialKeys = MyAV.productTable[avrprodx][33];
                            if (specialKeys != null && specialKeys.contains("TVVOLPAD") && (MyAV.lastDensityValue < 1 || pageBreak > 0) && MyAV.productTable[avrprodx][33].contains("TVCHANPAD")) {
                                tvVolumePad = true;
                                if (!hasSplit) {
                                    tvchanpad = false;
                                }
                            }
                        }
                        // Split mode and small mode both clear the break, so they never divide the
                        // pads across pages by width.
                        if (hasSplit) {
                            pageBreak = 0;
                        }
                        if (MyAV.lastDensityValue < 1) {
                            pageBreak = 0;
                        }
                        //---------------------------------------------------------------------------------------------------------------------------------------
                        //THIS IS WHERE WE ADD THE MAIN PAGER CONTENTS
                        //---------------------------------------------------------------------------------------------------------------------------------------
                        int padCount;
                        // padCount counts the pads placed so far and is compared with pageBreak to
                        // decide where a new page starts.
                        if (menu_keys == true) {
                            CursorPadBuilder cursorPadBuilder = new CursorPadBuilder();
                            if (tunerpad) {
                                cursorPadBuilder.buildCursorPad(activity, context, groupL, avrprodx, "", skin, buildAdapter, theme_color, theme_color2);
                                new PreVolumePad().buildPreVolumePad(activity, context, groupL, avrprodx, type, skin, buildAdapter, theme_color, theme_color2);
                            } else {
                                cursorPadBuilder.buildCursorPad(activity, context, groupL, avrprodx, type, skin, buildAdapter, theme_color, theme_color2);
                            }
                            padCount = 1;
                        } else {
                            padCount = 0;
                        }
                        // Continuing the example, the total is 1606 and remaining is 122, which is
                        // over 86. So a 58-pixel spacer (122 / 2.1) is placed after the navigation
                        // pad.
                        int remaining = rowWidth - totalWidth;
                        if (pageBreak > 0 && remaining > (int) (rowWidth * 0.05)) {
                            View paddingview1 = new LinearLayout(context);
                            paddingview1.setLayoutParams(new TableRow.LayoutParams((int) (remaining / 2.1), (int) (MyAV.screenHeightPx * 0.1)));
                            groupL.addView(paddingview1);
                        } else if (pageBreak == 2) {
                            Double ppp2 = 3.1;
                            if (MyAV.lastDensityValue < 1.6) {
                                ppp2 = 4.0;
                            }
                            // This applies when there is little room left and the break is after
                            // two pads. For example, (1728 − 1210) / 4.0 gives a 129-pixel spacer
                            // when density is below 1.6.
                            int width2 = (int) ((rowWidth - breakWidth) / ppp2);
                            View paddingview1 = new LinearLayout(context);
                            paddingview1.setLayoutParams(new TableRow.LayoutParams(width2, (int) (MyAV.screenHeightPx * 0.1)));
                            groupL.addView(paddingview1);
                        }
                        if (hasSplit) {
                            if (numberpad == true) {
                                new NumberPad().buildNumberPad(activity, context, groupL, type, avrprodx, skin, buildAdapter, theme_color, theme_color2);
                            }
                            if (transpad == true) {
                                TransportPad transportPad = new TransportPad();
                                transportPad.buildTransportPad(activity, context, groupL, avrprodx, type, skin, buildAdapter, widthScaler2x, theme_color, theme_color2);
                            }
                            if (tvchanpad == true) {
                                new ChannelPad().buildChannelPad(activity, context, groupL, avrprodx, skin, buildAdapter, theme_color, theme_color2);
                            }
                            // In split mode the volume pad is always built in its plain form, and
                            // the menu grid gets a page break of 0.
                            tvVolumePad = false;
                            //Menu buttons
                            MenuGridBuilder menuGridBuilder = new MenuGridBuilder();
                            menuGridBuilder.buildButtonGrid(activity, context, groupL, avrprodx, deviceGroup, skin, buildAdapter, buttonLabels, 0, theme_color, theme_color2);
                        } else { //Not split
                            // At density between 1 and 1.2 an adapter exists from the start, and
                            // padCount is lowered by one. This moves the page-break comparisons
                            // one pad later.
                            if (MyAV.lastDensityValue > 1 && MyAV.lastDensityValue < 1.2 && buildAdapter == null) { //Medium
                                buildAdapter = new ImagePagerAdapter();
                                padCount--;
                            }
                            if (numberpad == true) {
                                new NumberPad().buildNumberPad(activity, context, groupL, type, avrprodx, skin, buildAdapter, theme_color, theme_color2);
                                padCount++;
                            }
                            // For example, at regular density with pageBreak 2, the navigation and
                            // number pads reach padCount 2. A new adapter is then created before
                            // the transport pad.
                            if (pageBreak == padCount) { //Start a new page
                                buildAdapter = new ImagePagerAdapter();
                            }
                            if (transpad == true) {
                                TransportPad transportPad = new TransportPad();
                                transportPad.buildTransportPad(activity, context, groupL, avrprodx, type, skin, buildAdapter, widthScaler2x, theme_color, theme_color2);
                                padCount++;
                            }
                            if (pageBreak == padCount && buildAdapter == null) {
                                buildAdapter = new ImagePagerAdapter();
                            }
                            if (tvchanpad == true) {
                                new ChannelPad().buildChannelPad(activity, context, groupL, avrprodx, skin, buildAdapter, theme_color, theme_color2);
                            }
                            // The else branch also runs when an adapter already exists. In that
                            // case the menu grid gets pageBreak 0.
                            if (MyAV.lastDensityValue > 1 && buildAdapter == null && pageBreak > 1) {
                                buildAdapter = new ImagePagerAdapter();
                            } else {
                                pageBreak = 0;
                            }
                            MenuGridBuilder menuGridBuilder = new MenuGridBuilder();
                            menuGridBuilder.buildButtonGrid(activity, context, groupL, avrprodx, deviceGroup, skin, buildAdapter, buttonLabels, pageBreak, theme_color, theme_color2);
                        }

                        // The height goes back to its value before the small-mode increase, but
                        // the 90% cut still applies to the paging below.
                        MyAV.screenHeightPx = savedHeight;
                        //----------------------------------------------------------------------
                        //TV vol pad on right side
                        //----------------------------------------------------------------------
                        if (MyAV.primaryLayout != 999 || MyAV.primaryLayout == 999 && avrprodx != MyAV.secondaryLayout) {
                            String specialKeys = MyAV.productTable[avrprodx][33];
                            if (specialKeys != null && specialKeys.contains("TVVOLPAD")) {
                                new VolumePad().buildVolumePad(activity, context, groupL, avrprodx, skin, buildAdapter, tvVolumePad, theme_color);
                            }
                        }
                        //----------------------------------------------------------------------
                        //Paging menu
                        //----------------------------------------------------------------------
                        if (MyAV.lastDensityValue > 1 && buildAdapter != null) {
                            pager.setContentDescription("" + avrprodx);
                            pager.setOnPageChangeListener(new PagerSelectionListener(activity, context));
                            pager.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, (int) (MyAV.screenHeightPx * 0.52)));
                            pager.setAdapter(buildAdapter);
                            int count = buildAdapter.getCount();
                            int pos;
                            //Remember page position - only for the base one, not dependents
                            if (MyAV.productTable[avrprodx][2] != null && MyAV.productTable[avrprodx][2].equals(MyAV.productTable[avrprodx][17])) {
                                if (MyAV.productTable[avrprodx][41] == null) {
                                    MyAV.productTable[avrprodx][41] = "0";
                                }
                                pos = Integer.parseInt(MyAV.productTable[avrprodx][41]);
                                // pos may equal count. Any index passed to setCurrentItem outside
                                // the adapter's range is clamped by the pager.
                                if (pos <= count) {
                                    pager.setCurrentItem(pos);
                                }
                            } else {
                                pos = 0;
                            }
                            LinearLayout pagerBox = new LinearLayout(context);
                            pagerBox.setOrientation(LinearLayout.VERTICAL);
                            pagerBox.setGravity(Gravity.CENTER);
                            int currentzone = MyAV.screenMode;
                            pagerBox.addView(pager);
                            //-------------------------------------------------------------
                            //Create shortcut menu underneath
                            //-------------------------------------------------------------
                            if (count > 1) {
                                LinearLayout gL = new LinearLayout(context);
                                gL.setOrientation(LinearLayout.HORIZONTAL);
                                gL.setId(50112);
                                gL.setGravity(Gravity.CENTER);
                                gL.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, (int) (MyAV.screenHeightPx * 0.05)));
                                for (int i = 0; i < count; i++) {
                                    View v = buildAdapter.getView(i);
                                    if (v != null) {
                                        String str = (String) v.getTag();
                                        if (str != null) {
                                            LinearLayout img = new LinearLayout(context);
                                            img.setBackgroundColor(Color.CYAN);

                                            // The tag joins the pager id, 50109, with the page
                                            // tag, so the shortcut listener can find the pager and
                                            // the page.
                                            img.setTag("SHORTCUT-50109-" + str);
                                            // The page shown at build time is drawn fully opaque,
                                            // and the others at 70% opacity.
                                            img.setAlpha(i != pos ? 0.7f : 1f);
                                            if (str.startsWith("cust")) {
                                                str = "cust";
                                            }
                                            new BackgroundImageSetter().setBackgroundImage(activity, context, img, "shortcut_" + str, 0);
                                            img.setContentDescription("" + avrprodx);
                                            img.setOnClickListener(new ShortcutClickListener(activity));
                                            img.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenHeightPx * 0.05), (int) (MyAV.screenHeightPx * 0.05)));

                                            gL.addView(img);
                                            LinearLayout margin = new LinearLayout(context);
                                            margin.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenHeightPx * 0.01), (int) (MyAV.screenHeightPx * 0.05)));
                                            gL.addView(margin);
                                        }
                                    }
                                }
                                pagerBox.addView(gL);
                            }
                            groupL.addView(pagerBox);
                        }
                    }
                    //----------------------------------------------------------------------
                    //Add navigation holder at the bottom
                    //----------------------------------------------------------------------
                    if (layout == 5) { //Only navigation pad
                        // Navigation-only layout gets an empty scroll view (50046) at the end of
                        // the pad group.
                        ScrollView sc = new ScrollView(context);
                        sc.setId(50046);
                        groupL.addView(sc);
                    }
                    if (MyAV.lastDensityValue < 1) { //Small mode - paging at bottom rather than inline
                        // In small mode the adapter was created before the pads and is only ever
                        // replaced by a new one, so it is non-null here.
                        pager.setAdapter(buildAdapter);

                        int count = buildAdapter.getCount();
                        if (MyAV.productTable[avrprodx][17] != null && MyAV.productTable[avrprodx][2] != null && MyAV.productTable[avrprodx][2].equals(MyAV.productTable[avrprodx][17])) { //Only for the base one, not dependents
                            if (MyAV.productTable[avrprodx][41] == null) {
                                MyAV.productTable[avrprodx][41] = "0";
                            }
                            int pos = Integer.parseInt(MyAV.productTable[avrprodx][41]);
                            if (pos <= count) {
                                pager.setCurrentItem(pos);
                            }
                        }
                        //Create shortcut menu underneath
                        if (layout != 6) {//not lights
                            //This will be in the navigation place holder
                            LinearLayout tt = (LinearLayout) activity.findViewById(50112);
                            if (tt != null) {
                                // The current page is read after setCurrentItem, so the restored
                                // page is the one drawn at full opacity.
                                int currentPage = pager.getCurrentItem();
                                for (int i = 0; i < count; i++) {
                                    View v = buildAdapter.getView(i);
                                    if (v != null) {
                                        String str = (String) v.getTag();
                                        if (str != null) {
                                            LinearLayout img = new LinearLayout(context);
                                            img.setBackgroundColor(Color.CYAN);

                                            img.setTag("SHORTCUT-50109-" + str);
                                            if (i != currentPage) {
                                                img.setAlpha(0.7f);
                                            } else {
                                                img.setAlpha(1f);
                                            }
                                            if (str.startsWith("cust")) {
                                                str = "cust";
                                            }
                                            new BackgroundImageSetter().setBackgroundImage(activity, context, img, "shortcut_" + str, 0);
                                            img.setContentDescription("" + avrprodx);
                                            img.setOnClickListener(new ShortcutClickListener(activity));
                                            img.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenHeightPx * 0.06), (int) (MyAV.screenHeightPx * 0.06)));
                                            tt.addView(img);
                                            LinearLayout margin = new LinearLayout(context);
                                            margin.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenHeightPx * 0.01), (int) (MyAV.screenHeightPx * 0.05)));
                                            tt.addView(margin);
                                        }
                                    }
                                }
                            }
                        }

                        // For a package name containing "unofficial" and column 4 equal to "0",
                        // the store prompt is shown in place of the pad content.
                        if (MyAV.packageName.contains("unofficial") && MyAV.productTable != null && MyAV.productTable[avrprodx][4] != null && MyAV.productTable[avrprodx][4].equals("0")) {
                            PlayStorePrompt playStore = new PlayStorePrompt();
                            playStore.showStorePrompt(activity, context, avrprodx);
                        } else {
                            linearL1.addView(pager);
                        }
                    } else {
                        if (MyAV.packageName.contains("unofficial") && MyAV.productTable != null && MyAV.productTable[avrprodx][4] != null && MyAV.productTable[avrprodx][4].equals("0")) {
                            PlayStorePrompt playStore = new PlayStorePrompt();
                            playStore.showStorePrompt(activity, context, avrprodx);
                        } else if (hasSplit == true) {
                            // Split mode puts the whole pad group into the horizontal scroll
                            // holder inside the pad body, so it scrolls as a single page.
                            holder.addView(groupL);
                        } else {
                            linearL1.addView(groupL);
                        }
                    }
                    // The real height is restored before the power bar and the channel bar read
                    // it.
                    MyAV.screenHeightPx = centerRowHeight;
                    //---------------------------------------------------------------------
                    // It is an AVR, amp or soundbar so add the power bar in the bottom bar
                    //---------------------------------------------------------------------
                    if (MyAV.productTable[avrprodx][labelIndex] != null && MyAV.productTable[avrprodx][17] != null && (MyAV.productTable[avrprodx][labelIndex].equals("AVR") || MyAV.productTable[avrprodx][labelIndex].equals("AMP") || MyAV.productTable[avrprodx][labelIndex].equals("SOUNDBAR"))) {
                        if (MyAV.productTable[avrprodx][2].equals(MyAV.productTable[avrprodx][17])) { //Only on main index
                            PowerBarBuilder buildPowerBar = new PowerBarBuilder();
                            buildPowerBar.buildPowerBar(activity, context, avrprodx, sv);
                        }
                    }
                    //---------------------------------------------------------------------
                    // It is a TV type device or has apps so add channels in the bottom button area
                    //---------------------------------------------------------------------
                    if (MyAV.productTable[avrprodx][2] != null && (MyAV.productTable[avrprodx][2].equals("HDR") || (MyAV.productTable[avrprodx][2].equals("TV") || MyAV.productTable[avrprodx][2].equals("CABLE") || MyAV.productTable[avrprodx][2].equals("IPTV") || MyAV.productTable[avrprodx][2].equals("SAT"))) == true || (MyAV.productTable[avrprodx][9] != null && MyAV.productTable[avrprodx][9].equals("apps") == true)) {// TV?
                        if (MyAV.chanDbFound == 1) {
                            System.out.println("bottomb==prodtype=" + MyAV.productTable[avrprodx][2]);
                            ChannelLoader loadChannels = new ChannelLoader();
                            loadChannels.loadChannels(activity, context, avrprodx, 1, null);
                        } else if (MyAV.countryPromptEnabled == true) {
                            String prodtype2 = MyAV.productTable[avrprodx][2];
                            if (prodtype2 != null && (prodtype2.equals("HDR") || (MyAV.productTable[avrprodx][2].equals("TV") || MyAV.productTable[avrprodx][2].equals("CABLE") || MyAV.productTable[avrprodx][2].equals("IPTV") || MyAV.productTable[avrprodx][2].equals("SAT")))) {
                                LinearLayout s4 = (LinearLayout) activity.findViewById(50038);
                                if (s4 != null) {
                                    s4.removeAllViewsInLayout();
                                    s4.removeAllViews();
                                    // The prompt is 25% of the width by 10% of the height, for
                                    // example 480 × 108 on a 1920 × 1080 screen. Small mode uses
                                    // 50% by 8%.
                                    int w = (int) (MyAV.screenWidthPx * 0.25);
                                    int h = (int) (MyAV.screenHeightPx * .1);
                                    if (MyAV.lastDensityValue < 1) {
                                        w = (int) (MyAV.screenWidthPx * 0.5);
                                        h = (int) (MyAV.screenHeightPx * .08);
                                    }
                                    RelativeLayout rr = new RelativeLayout(context);
                                    rr.setLayoutParams(new TableRow.LayoutParams(w, h));
                                    double round = h;
                                    RoundedLabelView v = new RoundedLabelView(context, (int) (round * 0.05), 255, Color.WHITE, Color.BLACK, 35, (int) (w * 0.95), (int) (round * 0.95), (int) (MyAV.screenHeightPx * 0.015), "Select a country to load channel logos", Color.WHITE, MyAV.tf3);
                                    rr.addView(v);
                                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT).addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                    rr.setOnTouchListener(new ButtonHighlightHolder().touchListener);
                                    // The CHANGECOUNTRY tag and the product index are what the
                                    // shared click listener receives from this view.
                                    rr.setTag("CHANGECOUNTRY");
                                    rr.setContentDescription("" + avrprodx);
                                    rr.setLayoutParams(new TableRow.LayoutParams(w, h));
                                    rr.setOnClickListener(new ActionClickHandler().clickListener);
                                    s4.addView(rr);
                                }
                            }
                        }
                    }
                }
            }
            //Rebuild the device selector if one was shown
            if (deviceIndex != 999 && !ActionClickHandler.multiProductActive) {
                new DeviceListScreen().showDeviceList(activity, context, deviceIndex);
            }
            // Clearing restart ends the loop after this single pass, and building is cleared last.
            restart = false;
            building = false;
        }
    }
}
