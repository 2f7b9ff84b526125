/*
 * Imports a device's channel list from a JSON array into a per-device SQLite database on a
 * background thread. It first reads the "?CHANLIST" and "?CHANLOGOLOAD" entries of
 * MyAV.commandTable for the product to learn which JSON keys hold each channel attribute and an
 * optional logo pattern, then copies a blank database from assets if the device file is absent.
 * Each station not already stored, matched by station id or by name, is inserted, with a missing
 * logo and genre borrowed from the user_channels database by normalized name. When a logo pattern
 * exists, the thread waits for NetworkState.connected to go false before reloading channels and
 * resizing logos.
 */
package app.channels;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.activity.ComponentActivity;

import app.state.IrDatabaseHelper;
import app.state.NetworkState;

import com.ixveren.myav.MyAV;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelImporter {
    /**
     * Set true when the worker thread starts and cleared after the insert loop, so other code can
     * tell an import is running; being static, it is shared by all instances.
     */
    public static boolean importing =false;


    /**
     * Returns at once, since all work runs on a new thread; product indexes both MyAV.commandTable
     * and MyAV.productTable.
     */
    public void importDeviceChannels(final Context mainContext, final ComponentActivity mainActivity, final int product, String deviceName,final JSONArray deviceChannels){
        new Thread(){
            @Override
            public void run() {
                importing =true;
                Boolean changed=false;
                String name=null;
                String stationId;
                String stationNum;
                String genre;
                // genreId, quality, type and name are declared outside the loop and reassigned for
                // every station in both branches, so no value carries over from a previous
                // station.
                String genreId=null;
                String quality=null;
                String type=null;
                String[] stationSettings = null;
                String logoPattern=null;
                //Get the template values
                for (int x = 0; x < 400; x++) {
                    // The scan stops at the first null entry in column 2 or after 400 rows; if a
                    // command appears more than once, the last matching row wins.
                    if (MyAV.commandTable[product][2][x]!=null){
                        if (MyAV.commandTable[product][2][x].equals("?CHANLIST")) {
                            // The template is split on "----"; entry 0 is skipped by the attribute
                            // loop below.
                            stationSettings = MyAV.commandTable[product][7][x].split("----");
                        }
                        if (MyAV.commandTable[product][2][x].equals("?CHANLOGOLOAD")) {
                            logoPattern = MyAV.commandTable[product][14][x];
                        }
                    }else{
                        break;
                    }
                }
                String group=null;
                String stationUrl=null;
                String stationFormat=null;
                String subGroup=null;
                String stationType=null;
                String genreName=null;
                String genreIdName=null;
                String image=null;
                //get the template attributes
                for (int x = 1; x <stationSettings.length ; x++) {
                    if (stationSettings[x].contains("=!")){
                        String[] attr=stationSettings[x].split("=!");
                        if (attr[0].equals("chanId")) stationUrl=attr[1];
                        if (attr[0].equals("chanNum")) group=attr[1];
                        if (attr[0].equals("chanName")) subGroup=attr[1];
                        if (attr[0].equals("chanFormat")) stationFormat=attr[1];
                        if (attr[0].equals("chanImg")) image=attr[1];
                        if (attr[0].equals("chanType")) stationType=attr[1];
                        if (attr[0].equals("chanGenre")) genreName=attr[1];
                        if (attr[0].equals("chanGenreId")) genreIdName=attr[1];
                    }
                }
                //create a new database to store the channels
                String deviceMac=MyAV.productTable[product][31];
                // Without a MAC in productTable column 31 nothing is imported. Colons are stripped
                // so the MAC can form part of a file and database name, e.g. "AA:BB" gives
                // device_channels_AABB.
                if (deviceMac!=null){
                    deviceMac=deviceMac.replace(":","");
                    //Import a blank android default database with the channels table
                    File dbFile = new File(MyAV.filesPath+"databases/device_channels_" + deviceMac);
                    // The blank asset is copied only when the device database is absent; an
                    // existing one is kept, so repeated imports add only stations not yet stored.
                    if (!dbFile.exists()) {
                        try {
                            //Load the blank database from assets
                            InputStream databaseInputStream = mainActivity.getAssets().open("blank_device_channels.db");
                            //Create a new output stream
                            FileOutputStream databaseOutputStream = new FileOutputStream(dbFile);
                            //Transfer bytes from the inputstream to the outputstream
                            byte[] buffer = new byte[1024];
                            int length;
                            // Copies in 1 KB chunks until read signals the end of the stream.
                            while ((length = databaseInputStream.read(buffer)) > 0) {
                                databaseOutputStream.write(buffer, 0, length);
                            }
                            //Close the streams
                            databaseOutputStream.close();
                        } catch (FileNotFoundException e) {
                            // Copy failures are only logged and the import continues.
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    //Open the user channels database
                    SQLiteOpenHelper user_channels_dbhelper = new IrDatabaseHelper(mainContext,  "user_channels", null, 1);
                    //get list of user channels as a reference
                    SQLiteDatabase winchannel = user_channels_dbhelper.getReadableDatabase();
                    // The user's own channel list serves as a lookup table for the logos and
                    // genres of device stations that lack them.
                    Cursor userchannels=winchannel.rawQuery("SELECT logo,name,genre,type FROM channels",null);
                    int numuserchannels=userchannels.getCount();
                    List<String> userChannelNames = new ArrayList<>();
                    List<String> userChannelLogos = new ArrayList<>();
                    List<String> userChannelTypes = new ArrayList<>();
                    List<String> userChannelGenres = new ArrayList<>();
                    if (numuserchannels>0){
                        for (int i=0;i<numuserchannels;i++){
                            userchannels.moveToPosition(i);
                            userChannelLogos.add(userchannels.getString(0));
                            // Names are normalized by removing spaces and apostrophes and
                            // upper-casing in Locale.US, e.g. "Sky One" becomes "SKYONE"; station
                            // names get the same treatment below so indexOf can match them. The
                            // four lists stay index-aligned, one entry per user row.
                            userChannelNames.add(userchannels.getString(1).replace(" ","").replace("'","").toUpperCase(Locale.US));
                            userChannelGenres.add(userchannels.getString(2));
                            userChannelTypes.add(userchannels.getString(3));
                        }
                    }
                    userchannels.close();
                    //Open the device databases
                    SQLiteOpenHelper device_channels_dbhelper = new IrDatabaseHelper(mainContext,  "device_channels_" + deviceMac, null, 1);

                    Cursor dbCursor=null;
                    for (int i=0;i<deviceChannels.length();i++){
                        try {
                            //For every station that has metadata
                            JSONObject station= deviceChannels.getJSONObject(i);
                            boolean channelExists;
                            String imagePath;
                            //get the station attributes from the station using the set of attribute names
                            if (stationUrl!=null){
                                // JSONObject.get throws JSONException when the key is missing,
                                // which skips this station through the catch at the end of the
                                // loop.
                                stationId=station.get(stationUrl).toString();
                                // Closes the previous station's cursor before a new query replaces
                                // it.
                                if (dbCursor!=null) dbCursor.close();
                                SQLiteDatabase deviceChannels=device_channels_dbhelper.getReadableDatabase();
                                dbCursor=deviceChannels.rawQuery("SELECT logo,type,name,scaled,genre,type,stationnum,genreid,stationid,stationformat FROM channels WHERE stationid=?",new String[]{stationId});
                                // A station counts as existing when a row with the same stationid
                                // is stored; existing stations are not inserted again.
                                channelExists=(dbCursor!=null && dbCursor.getCount()>0);
                                if (group!=null){
                                    stationNum=station.get(group).toString();
                                }else{
                                    stationNum=null;
                                }
                                if (subGroup!=null){
                                    name=station.get(subGroup).toString();
                                    //Look the channel up by name when there is no station id
                                    if (stationId==null){
                                        if (dbCursor!=null && !dbCursor.isClosed()) dbCursor.close();
                                        dbCursor=device_channels_dbhelper.getReadableDatabase().rawQuery("SELECT logo,type,name,scaled,genre,type,stationnum,genreid,stationid,stationformat FROM channels WHERE name=?",new String[]{name});
                                        if (dbCursor.getCount()>0) channelExists=true;
                                    }
                                }else{
                                    name=null;
                                }
                                if (stationFormat!=null){
                                    // quality, type and genre are upper-cased in Locale.US so the
                                    // comparisons below depend neither on case nor on the device
                                    // locale.
                                    quality=station.get(stationFormat).toString().toUpperCase(Locale.US);
                                }else{
                                    quality=null;
                                }

                                if (stationType!=null){
                                    type=station.get(stationType).toString().toUpperCase(Locale.US);
                                }else{
                                    // Without a chanType, type is inferred from quality below and
                                    // defaults to "TV" when quality gives no answer.
                                    type=null;
                                }

                                if (genreName !=null){
                                    genre=station.get(genreName).toString().toUpperCase(Locale.US);
                                }else{
                                    genre=null;
                                }

                                if (genreIdName!=null){
                                    genreId=station.get(genreIdName).toString();
                                }else{
                                    genreId=null;
                                }
                                // Example: with no chanType, quality "hd" becomes "HD" and gives
                                // type "TV"; quality "radio" gives "RADIO"; any other quality, or
                                // none, falls through to "TV".
                                if (type==null) {
                                    if (quality != null) {
                                        if (quality.equals("SD") || quality.equals("HD") || quality.equals("UHD"))
                                            type = "TV";
                                        if (quality.equals("RADIO")) type = "RADIO";
                                    }
                                    if (type == null) type = "TV";
                                }
                                // -999 marks that no user channel matched. It stays so when the
                                // JSON gives an image key, and then genre falls back to
                                // "Unspecfied" rather than to a user genre.
                                int index=-999;
                                imagePath=null;
                                if (image != null) {
                                    imagePath=station.get(image).toString();
                                }else {
                                    if (name!=null){
                                        String cleanName=name.toUpperCase(Locale.US).replace(" ","").replace("'","");
                                        // An exact match on the normalized name is tried first.
                                        index = userChannelNames.indexOf(cleanName);
                                        if (index >=0) {
                                            imagePath = userChannelLogos.get(index);
                                        }else {
                                            // Otherwise a substring match is used: the first user
                                            // name longer than 2 characters that the station name
                                            // contains wins, e.g. station "SKYONEHD" takes the
                                            // logo of user channel "SKYONE". Names of 2 characters
                                            // or fewer are skipped on both sides, which keeps very
                                            // short names from matching many stations.
                                            if (cleanName.length()>2){
                                                for (int x = 0; x < userChannelNames.size(); x++) {
                                                    String userChannelName = userChannelNames.get(x).trim();
                                                    if (userChannelName.length()>2){
                                                        if (cleanName.contains(userChannelName)){
                                                            imagePath = userChannelLogos.get(x);
                                                            dbCursor.close();
                                                            index=x;
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                // A genre from the JSON wins; otherwise the matched user channel's
                                // genre is used; otherwise the fixed text "Unspecfied".
                                if (genre==null){
                                    if (index >=0){
                                        genre=userChannelGenres.get(index);
                                    }else{
                                        genre="Unspecfied";
                                    }
                                }
                                dbCursor.close();
                            }else{
                                // Without a chanId key in the template every attribute is null and
                                // channelExists is false, so one row of "null" texts is inserted
                                // per station.
                                stationId=null;
                                stationNum=null;
                                genre=null;
                                imagePath=null;
                                channelExists=false;
                                type=null;
                                genreId=null;
                                quality=null;
                                name=null;
                            }

                            //Dont insert rows if existing
                            if (!channelExists){
                                String scaled="1";
                                // A logo pattern overrides any logo found above: the placeholders
                                // <chanid> and <channum> are replaced with the station id and
                                // number, e.g. "logo_<chanid>.png" with id 123 gives
                                // "logo_123.png", and scaled becomes "0" instead of "1".
                                if (logoPattern!=null){
                                    imagePath = logoPattern.replace("<chanid>", String.valueOf(stationId)).replace("<channum>", String.valueOf(stationNum));
                                    scaled="0";
                                }

                                // Records that at least one row was inserted, so
                                // lastSelectedProduct is updated after the loop.
                                changed=true;
                                // userorder receives the station's index i in the JSON array, so
                                // stored rows keep the device's order.
                                SQLiteDatabase ircontroldb=device_channels_dbhelper.getWritableDatabase();
                                //All values are stored as text, missing attributes as "null"
                                ircontroldb.execSQL("INSERT INTO channels (\"name\",\"genre\",\"logo\",\"type\",\"scaled\",\"stationnum\",\"genreid\",\"stationid\",\"stationformat\",\"userorder\")  VALUES (?,?,?,?,?,?,?,?,?,?)",
                                        new Object[]{String.valueOf(name), String.valueOf(genre), String.valueOf(imagePath), String.valueOf(type), scaled, String.valueOf(stationNum), String.valueOf(genreId), String.valueOf(stationId), String.valueOf(quality), String.valueOf(i)});
                            }
                            // Closes the cursor in case an earlier step left it open.
                            if (dbCursor!=null && !dbCursor.isClosed()) {
                                dbCursor.close();
                            }
                        } catch (JSONException e) {
                            // A bad station entry is logged and skipped; the remaining stations
                            // are still imported.
                            e.printStackTrace();
                        }
                    }
                    // Both helpers are closed only after the whole array has been processed.
                    user_channels_dbhelper.close();
                    device_channels_dbhelper.close();
                    if (changed) MyAV.lastSelectedProduct =product;
                    // importing is cleared before the logo step, so other code sees the rows as
                    // ready while logos are still pending.
                    importing =false;
                    if (logoPattern!=null){
                        // Polls every 500 ms until NetworkState.connected becomes false; the
                        // thread blocks here for as long as it stays true.
                        while (NetworkState.connected){
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        //Reset the resize channel logos flag
                        MyAV.resizeChannelLogos =0;
                        SharedPreferences.Editor udpinforow = mainActivity.getSharedPreferences("UserInfo", 0).edit();
                        udpinforow.putInt("RESIZECHANLOGOS", MyAV.resizeChannelLogos);
                        udpinforow.commit();
                        MyAV.udpStatusFlag=1;
                        ChannelLoader channelLoader=new ChannelLoader();
                        // Reloads channels for the product, then resizes the logos stored in this
                        // device's database.
                        channelLoader.loadChannels(mainActivity, mainContext, product,1,null);
                        ChannelLogoLoader channelLogoLoader=new ChannelLogoLoader();
                        channelLogoLoader.resizeChannelLogos(mainActivity,mainContext,product,"device_channels_" + deviceMac);
                    }
                }
            }
        }.start();
    }
}
