/*
 * Imports the app list of one connected device as new rows of the channels table in the local
 * user_channels database. The list comes from one of two sources: a JSON array read with
 * caller-given keys, or a device XML response parsed by one of three named SAX handlers. Both
 * paths yield parallel name, id and icon lists. The method then adds a TEXT column named after the
 * device host and numbers the new rows from 9000 or above. It resolves each logo, possibly by
 * sending an icon-load command and polling the shared response buffer, inserts all rows in one
 * transaction, and finally sets and saves the logo-resize flag.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import androidx.activity.ComponentActivity;

import app.control.CommandSender;
import app.control.RequestSender;
import app.parsing.LgTvXmlHandler;
import app.parsing.ParsedChannels;
import app.parsing.RokuXmlHandler;
import app.parsing.SonyBdpXmlHandler;
import app.state.IrDatabaseHelper;
import app.state.NetworkState;
import com.ixveren.myav.MyAV;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ChannelImporter {
    String lastResult = null;
    /**
     * Returns null when the user_channels database file is missing, when neither path produced a
     * name list, or when the product has no host. Returns an empty string when the host's column
     * is already listed. Otherwise it returns the list size, which also counts entries skipped for
     * a null name or id. appStartCommandIndex is only a starting point: it is replaced by the
     * found command index or by 999.
     */
    public String importUserChannels(Context acontext,ComponentActivity actcontext, int prodIndex,String lastResult,  String xmlHandler,String channelSaveucid, JSONArray  channelJsonData,String[] jsonkeys, int appStartCommandIndex) {
        String xmlHandlerName = xmlHandler;

        // look up the icon load command from the given index on; 999 when there is none
        boolean iconLoadCommandFound = false;
        // The search runs from the given index up to 399 in column 2 of the product's command
        // table and stops at the first null name, so a gap ends it early. A start index of 0 or
        // less skips the search, and the index becomes 999.
        if(appStartCommandIndex>0) {
            for (int y = appStartCommandIndex; y < 400; y++) {
                String commandname = MyAV.commandTable[prodIndex][2][y];
                if (commandname == null) {
                    break;
                }
                if (commandname.equals("$APPICONLOAD")) {
                    appStartCommandIndex = y;
                    iconLoadCommandFound = true;
                    break;
                }
            }
        }
        if (!iconLoadCommandFound) {
            appStartCommandIndex = 999;
        }
        List<String> tnames = null;
        List<String> ticons = null;
        List<String> tauids = null;
        // first check if we have necessary databases

        boolean localDbThere = new File(
                MyAV.filesPath + "databases/user_channels")
                .exists();
        if (!localDbThere) {
            // no local database exit
            return null;
        }
        String tableName = "channels";
        String dbName = "user_channels";

        // Column 1 of the product row is the host; without it neither the JSON path nor the import
        // below runs, so the method returns null.
        String myHost = MyAV.productTable[prodIndex][1];
        if (channelJsonData!=null && myHost!=null) {
            // we have JSON response
            tnames = new ArrayList<String>();
            tauids = new ArrayList<String>();
            ticons = new ArrayList<String>();
            String tempString;
            // loop through JSON array
            for (int i = 0; i < channelJsonData.length(); i++) {
                try {
                    System.out.println("JSON===apP ADDING this object" + channelJsonData.getJSONObject(i));

                    JSONObject jObject  = channelJsonData.getJSONObject(i);
                    // Key 1 gives the app id and key 2 the name; key 0 is not read here. An
                    // element missing a key throws JSONException and is skipped before anything is
                    // added, so the three lists stay the same length.
                    String tempAuid = jObject.get(jsonkeys[1]).toString();
                    String tempName = jObject.get(jsonkeys[2]).toString();
                    // With only three keys every icon is the empty string; otherwise backslashes
                    // are removed, so an escaped value such as a\/b becomes a/b.
                    if(jsonkeys.length>3)
                        tempString=jObject.get(jsonkeys[3]).toString();
                    else
                        tempString="";
                    if(tempString!=null) {
                        tempString = tempString.replace("\\", "");
                    }
                    else
                        tempString = "";

                    tauids.add(tempAuid);
                    tnames.add(tempName);
                    ticons.add(tempString);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        }
        else {


            // Parse the response
            //xmlHanler has name of xml content handler class
                boolean xmlParsed = false;
                // A null or malformed response throws inside this block and is only printed. That
                // leaves xmlParsed false, so no handler result is used.
                try {
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    // the response comes from a device: external entities are not resolved
                    xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    if (xmlHandlerName.equals("LGTVXMLHandler")) {
                        LgTvXmlHandler lgHandler = new LgTvXmlHandler();
                        xr.setContentHandler(lgHandler);
                    }
                    if (xmlHandlerName.equals("SONYBDPXMLHandler")) {
                        SonyBdpXmlHandler sonyHandler = new SonyBdpXmlHandler();
                        xr.setContentHandler(sonyHandler);
                    }
                    if (xmlHandlerName.equals("ROKUXMLHandler")) {
                        RokuXmlHandler rokuHandler = new RokuXmlHandler();

                        // Column 31 of the product row goes into the handler class's static base
                        // URL before parse runs, so it is in place while the response is read.
                        RokuXmlHandler.baseUrl = MyAV.productTable[prodIndex][31];

                        xr.setContentHandler(rokuHandler);
                    }

                    // getBytes uses the platform default charset to turn the stored response text
                    // back into bytes for the parser.
                    ByteArrayInputStream responseStream = new ByteArrayInputStream(lastResult.getBytes());

                    InputSource inStream = new InputSource(responseStream);
                    xr.parse(inStream);
                    xmlParsed = true;
                }
                catch (Exception e) {
                    System.out.println("SAX Error");
                }
            ParsedChannels parsedNChannels = null;
            // Handlers publish their result in static fields, so a result is used only after a
            // successful parse.
            if (xmlHandlerName.equals("LGTVXMLHandler")) {
                parsedNChannels = LgTvXmlHandler.result;
            }
            if (xmlHandlerName.equals("SONYBDPXMLHandler")) {
                parsedNChannels = SonyBdpXmlHandler.result;
            }
            if (xmlHandlerName.equals("ROKUXMLHandler")) {
                parsedNChannels = RokuXmlHandler.result;
            }
            if (parsedNChannels!= null && xmlParsed) {
                tnames = parsedNChannels.getNames();
                tauids = parsedNChannels.getAuids();
                ticons = parsedNChannels.getIcons();

            }


        }


        // An unknown handler name or a failed parse leaves tnames null here, and the method falls
        // through to return null.
        if(tnames!=null && myHost!=null) {

            int rowCount = tnames.size();
            String pname = myHost;
            // the apps column is named after the host without '%' and '_'
            String tbstrt="APPS_";
            pname = pname.replace("%","");
            pname=pname.replace("_","");
            // For example, host tv_room% gives the column APPS_tvroom.
            String columnName = tbstrt+pname;


            IrDatabaseHelper onh = new IrDatabaseHelper(acontext,
                    dbName, null, 1);


            ProductsTableReader tableReader = new ProductsTableReader();
            // If the list read for the channels table already holds this column name, the host is
            // treated as imported and nothing is changed.
            List<String> deviceIdList = tableReader.read(actcontext,acontext, tableName, onh);

            for(int y=0;y<deviceIdList.size();y++) {

            }
            if (deviceIdList.contains("" + columnName)) {
                // already imported
                return "";
            }

            // MAKE COLUMNS
            onh.getWritableDatabase().execSQL(
                    "ALTER TABLE " + tableName + " ADD COLUMN "
                            + quoteIdentifier(columnName) + " TEXT");


            // find highest id
            String querystring = "SELECT MAX(_id) FROM " + tableName;
            // New ids start above the current maximum. A maximum of 9042 gives a base of 10042,
            // and any maximum below 9000 gives 9000, so app rows always start at 9000 or higher.
            Cursor newCursor = onh.getReadableDatabase().rawQuery(querystring,
                    null);

            newCursor.moveToFirst();

            int totalid = newCursor.getInt(0);
            newCursor.close();
            if (totalid >= 9000) {
                totalid = totalid + 1000;
            } else {
                totalid = 9000;
            }


            // All rows are collected first and written together below, so the icon-load traffic
            // happens before any insert. The column added above is already in place by then.
            List<Object[]> rowValues = new ArrayList<Object[]>();
            for (int r = 0; r < rowCount; r++) {
                // The shared item counter grows once per list entry, including entries skipped
                // just below.
                MyAV.dlnaItemCount++;

                // add as a channel

                String gentext = tnames.get(r);

                String tauid1 = tauids.get(r);
                if(gentext==null || tauid1==null) {
                    continue;
                }
                // the id follows the row index, skipped rows included
                int rowId = r + totalid;

                String logo = null;
                // When the icon list is non-empty, the entry at the name's index is read, and a
                // null entry becomes the text null, which gets no logo. When the list is empty,
                // the logo comes from the save template instead: template x<appauid>- with id 12
                // and name My App gives x12-My+App.
                if(ticons.size()>0) {
                    String icondata="";
                    icondata=icondata + ticons.get(r);
                    System.out.println("APP== ADDING ICON ="+gentext+" auid=="+tauid1+" icon=="+icondata);

                    // Only values containing http or the APPICONLOAD-- marker are kept; anything
                    // else, such as an empty icon, leaves logo null.
                    if(icondata.contains("http")==false && icondata.contains("APPICONLOAD--")==false) {
                        logo = null;
                    }
                    else {
                        System.out.println("apP== ADDING to db="+icondata);
                        if (icondata.contains("APPICONLOAD--")) {
                            // These read columns 0, 1 and 7 of the command row found above: the
                            // request template with an <appiconid> placeholder, the regex that
                            // finds the icon in the reply, and the return type, which is checked
                            // for BASE64.
                            String useTemplateForHelpMedia = MyAV.commandTable[prodIndex][0][appStartCommandIndex];
                            String regexForHelpMedia = MyAV.commandTable[prodIndex][1][appStartCommandIndex];
                            String helpmediaRetString = MyAV.commandTable[prodIndex][7][appStartCommandIndex];
                            String appIconValue = icondata.replace("APPICONLOAD--","");
                            // The raw id is the fallback logo. It stays when the template is null,
                            // when the file write fails, or when a reply matched but the return
                            // type lacks BASE64.
                            String iconLoadAppId = appIconValue;
                            String iconLoadUrl=null;
                            if(useTemplateForHelpMedia!=null) {
                                iconLoadUrl = useTemplateForHelpMedia;
                                iconLoadUrl = iconLoadUrl.replace("<appiconid>", appIconValue);
                                System.out.println("APP===iconLoad====NAME=" + gentext + " iconLoadUrl=" + iconLoadUrl);
                                String rm = MyAV.commandTable[prodIndex][13][appStartCommandIndex];
                                // A request target from column 13 of the command row, or else
                                // column 55 of the product row, sends through RequestSender. With
                                // neither, the command is wrapped in the product's prefix (column
                                // 5) and suffix (column 6) and sent through CommandSender, both
                                // with id 9999.
                                if (rm == null)
                                    rm = MyAV.productTable[prodIndex][55];
                                if (rm != null) {


                                    //got address--send command
                                    {
                                        RequestSender sender = new RequestSender();
                                        sender.send(actcontext,acontext, prodIndex, 9999, iconLoadUrl,null,null,null);
                                    }


                                } else {
                                    // to Tcp/udp send immediately
                                    String cp2 = MyAV.productTable[prodIndex][5] + iconLoadUrl + MyAV.productTable[prodIndex][6];

                                    CommandSender.send(actcontext,acontext, cp2, prodIndex, iconLoadUrl, 9999, null, null);

                                }
                                if (NetworkState.messageBuilders[prodIndex] != null) {
                                    // now retrieve icon id- wait until message builder holds the response

                                    String jsonStringToCheck = null;
                                    int countTaken=0;
                                    // Polls the product's response buffer every 100 ms for at most
                                    // 10 rounds, about one second. It also stops once the shared
                                    // pendingCount is 1 or the buffer is gone. A regex hit sets
                                    // countTaken to 22, so the loop ends after that round's sleep.
                                    while(NetworkState.pendingCount!=1&& countTaken<10) {
                                        StringBuilder currentBuilder = NetworkState.messageBuilders[prodIndex];
                                        if (currentBuilder == null)
                                            break;
                                        jsonStringToCheck =MyAV.regexFind(regexForHelpMedia ,currentBuilder.toString());
                                        if(jsonStringToCheck!=null)
                                            countTaken=22;

                                        try {
                                            Thread.sleep(100L);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        countTaken++;
                                    }
                                    System.out.println("APP===JSON====NAME=" + gentext + " result="+jsonStringToCheck);
                                    StringBuilder messageBuilder = NetworkState.messageBuilders[prodIndex];
                                    // After a hit, the oldest 95% of the buffer is cut; for
                                    // example, a 200-character buffer keeps only its last 10
                                    // characters.
                                    if(jsonStringToCheck!=null && messageBuilder != null) {

                                        // remove previous message from stringbuilder
                                        messageBuilder.delete(0, (int) ((double) messageBuilder.length() * 0.95));
                                        // decode a base 64 icon and store it as a file
                                        if(helpmediaRetString!=null && helpmediaRetString.contains("BASE64")) {
                                            // The match is decoded and written as a WEBP file
                                            // named after the current millisecond time, and the
                                            // candidate becomes a file:/ path to it. Only
                                            // FileNotFoundException is caught, and it leaves the
                                            // raw id in place.
                                            try {
                                                Bitmap bitmap = decodeBase64Bitmap(jsonStringToCheck);
                                                Date d = new Date();
                                                long timestamp = d.getTime();
                                                String channellogStoreAddress = "appicon"+timestamp;
                                                FileOutputStream fos = null;
                                                String storePath = "file:/" + MyAV.filesPath + "channellogos/" + channellogStoreAddress + ".webp";
                                                File f = new File(MyAV.filesPath + "channellogos/" + channellogStoreAddress + ".webp");
                                                fos = new FileOutputStream(f);
                                                bitmap.compress(Bitmap.CompressFormat.WEBP, 100, fos);
                                                iconLoadAppId = storePath;
                                            } catch (FileNotFoundException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    else {
                                        // No match, or a buffer that vanished, clears the
                                        // candidate, so the row gets no logo.
                                        iconLoadAppId = null;
                                    }
                                }
                                }
                            // Candidates of two characters or fewer are dropped, and spaces are
                            // removed from longer ones.
                            if(iconLoadAppId!=null && iconLoadAppId.length()>2) {
                                logo = iconLoadAppId.replace(" ", "");
                            }
                            else {
                                logo = null;
                            }
                        }
                        else if(icondata.length()>2) {
                            // A direct http value is kept the same way: spaces removed, and only
                            // if longer than two characters.
                            logo = icondata.replace(" ", "");
                        }
                        else {
                            logo = null;
                        }


                    }
                }
                else {
                    // no icons: the logo is built from the save template
                    logo = channelSaveucid.replace("<appauid>", tauid1) + gentext.replace(" ", "+");
                }


                // Each row holds the id, name, genre APP, logo, type APP, paytv 0, visible 1,
                // scaled 0, and the app id in the host's own column.
                String tempauid = tauids.get(r);
                rowValues.add(new Object[] {rowId, gentext, "APP", logo, "APP", 0, 1, 0, tempauid});
            }

            System.out.println("APP=====VALUES=="+rowValues.size());
            SQLiteDatabase writableDb = onh.getWritableDatabase();
            // All values are bound as arguments; only the host-derived column name is spliced into
            // the SQL, quoted by quoteIdentifier.
            String insertSql = "INSERT INTO " + tableName + " (_id,name,genre,logo,type,paytv,visible,scaled, " + quoteIdentifier(columnName) + ") VALUES (?,?,?,?,?,?,?,?,?)";
            // If any insert throws, endTransaction runs without setTransactionSuccessful and every
            // row of this import is rolled back, while the added column stays.
            writableDb.beginTransaction();
            try {
                for (Object[] values : rowValues) {
                    writableDb.execSQL(insertSql, values);
                }
                writableDb.setTransactionSuccessful();
            } finally {
                writableDb.endTransaction();
            }


            onh.close();


            // The resize flag is set to 1 and saved as RESIZECHANLOGOS in the private UserInfo
            // preferences, where it persists across process restarts.
            MyAV.resizeChannelLogos = 1;

            SharedPreferences settings = actcontext.getSharedPreferences(
                    "UserInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("RESIZECHANLOGOS", MyAV.resizeChannelLogos);
            editor.apply();

            return "" + rowCount;
        }

        return null;
    }

    /**
     * Wraps the name in double quotes and doubles any inner quote, so a"b becomes "a""b" and
     * SQLite reads the text as one identifier.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Base64.decode throws IllegalArgumentException on malformed text, and
     * BitmapFactory.decodeByteArray returns null for bytes it cannot decode as an image.
     */
    public Bitmap decodeBase64Bitmap(String jsonStringToCheck) {
        byte[] decodedString = Base64.decode(jsonStringToCheck, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        return bitmap;
    }
}
