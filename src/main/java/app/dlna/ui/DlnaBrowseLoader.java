/*
 * Fetches one page of a DLNA container's children on a background thread. It posts a UPnP
 * ContentDirectory Browse SOAP request to MyAV.dlnaBaseUrl, then walks the DIDL-Lite reply with an
 * XmlPullParser and turns each item or container element into a row of strings. Rows collect in a
 * list whose first row holds only the container id. A first page appends that list to the shared
 * MyAV.dlnaItemListHistory, and later pages find it again by that id and replace it. While fewer
 * than TotalMatches rows are loaded, the method calls itself for the next ten, so paging runs as a
 * chain of threads that ends by setting MyAV.dlnaPageDelay to 750.
 */
package app.dlna.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.ixveren.myav.MyAV;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Loads the children of one DLNA container page by page through a UPnP ContentDirectory Browse
 * request, parses the DIDL-Lite reply into rows of strings and keeps each container's rows in
 * MyAV.dlnaItemListHistory.
 */
public class DlnaBrowseLoader {

    /**
     * Returns at once, because all work runs on the thread started at the end. startIndex is the
     * Browse StartingIndex, and 0 means a fresh load that starts a new history list. infinite is
     * the number of rows already loaded for this container and seeds the row counter. A null
     * folderIcon makes the thread build all three icons itself. Chained calls pass the built icons
     * back in, so within one chain they are built only once. extra is never read here and is only
     * handed on to the next page.
     */
    public void loadContainer(final Activity da, final Context context, final String containerid0, int startIndex, int requestedCount, final int extra, final int infinite, BitmapDrawable folderIcon, BitmapDrawable musicIcon, BitmapDrawable videoIcon) {
        // The parameters are copied into final locals so the anonymous thread can capture them.
        // The thread copies them again into plain locals because it may replace the icons.
        final int startIndexFinal = startIndex;
        final int requestedCountFinal = requestedCount;
        final BitmapDrawable folderIconFinal = folderIcon;
        final BitmapDrawable musicIconFinal = musicIcon;
        final BitmapDrawable videoIconFinal = videoIcon;

        // Everything below, including the network call, the parsing and the history update,
        // happens off the calling thread, and no result is handed back to the caller.
        Thread th1 = new Thread() {
            @Override
            public void run() {
                BitmapDrawable folderIcon = folderIconFinal;
                BitmapDrawable musicIcon = musicIconFinal;
                BitmapDrawable videoIcon = videoIconFinal;
                int startIndx = startIndexFinal;
                int reqCount = requestedCountFinal;

                // The test is on folderIcon alone. When it is null, all three icons are loaded
                // from webp files under MyAV.filesPath and given the same size.
                if (folderIcon == null) {

                    Bitmap tempBM = MyAV.loadBitmap("folder_icon", MyAV.filesPath + "images/folder_icon.webp");
                    folderIcon = new BitmapDrawable(tempBM);
                    tempBM = MyAV.loadBitmap("music_icon", MyAV.filesPath + "images/music_icon.webp");
                    musicIcon = new BitmapDrawable(tempBM);
                    tempBM = MyAV.loadBitmap("videoc_icon", MyAV.filesPath + "images/video_icon.webp");
                    videoIcon = new BitmapDrawable(tempBM);
                    // set the dlna indicator height and distance from the top
                    MyAV.indicatorOffset = (int) (MyAV.screenHeightPx * 0.023);
                    // On a 1920 px tall screen the offset is 44 px and the indicator width 34 px,
                    // or 28 px when lastDensityValue is below 1.
                    if (MyAV.lastDensityValue < 1) {
                        MyAV.indicatorWidth = (int) (MyAV.screenHeightPx * 0.015);
                    } else {
                        MyAV.indicatorWidth = (int) (MyAV.screenHeightPx * 0.018);
                    }

                    // Icons take 9% of the screen width and 10% of its height. For example, a 1080
                    // by 1920 screen gives 97 by 192 px.
                    int width = (int) (MyAV.screenWidthPx * 0.09);
                    System.out.println("screenwidth=" + MyAV.screenWidthPx + " iconwidth"
                            + (int) (MyAV.screenWidthPx * 0.07));
                    int height = (int) (MyAV.screenHeightPx * 0.1);
                    // for small square screens
                    if (MyAV.lastDensityValue < 1) {
                        // With the same 1920 px height this gives 96 px.
                        height = (int) (MyAV.screenHeightPx * 0.05);
                    }
                    // All three drawables get identical bounds anchored at the origin, and these
                    // same objects are handed to every button built below.
                    folderIcon.setBounds(0, 0, width, height);
                    musicIcon.setBounds(0, 0, width, height);
                    videoIcon.setBounds(0, 0, width, height);
                }

                // number of items already loaded for this container
                int i = infinite;

                // Every page sets this to 4000 when it starts. Only the page that ends the chain
                // lowers it to 750.
                MyAV.dlnaPageDelay = 4000;
                MyAV.dlnaProfileId = null;
                // The brackets match how the lookup below formats its side: the toString of a
                // one-element list. For id 64, both sides read [64].
                String folderid = "[" + containerid0 + "]";
                ArrayList<List<String>> browseResultsList = new ArrayList<List<String>>();
                int parentindex;

                // A nonzero start index marks a continuation page. parentindex counts through the
                // history until it reaches the list whose header row names this container. If none
                // matches, parentindex ends equal to the history size and browseResultsList stays
                // the empty list created above, so the store step keeps nothing.
                if (startIndx != 0) {
                    parentindex = 0;
                    // continue the list already stored for this container
                    for (ArrayList<List<String>> activslidelistobjects : MyAV.dlnaItemListHistory) {

                        // Each history list begins with its header row, so get(0) reads the
                        // container id that list was created for.
                        if (activslidelistobjects.get(0).subList(0, 1) != null && activslidelistobjects.get(0).subList(0, 1).toString().equals(folderid)) {
                            // The stored list object itself is taken, so rows parsed below are
                            // appended straight into the history's list.
                            browseResultsList = MyAV.dlnaItemListHistory.get(parentindex);
                            break;
                        }
                        ++parentindex;
                    }
                } else {
                    // The header row has sixteen slots, and only slot 0, the container id, is
                    // filled. Continuation pages match on that slot.
                    browseResultsList = new ArrayList<List<String>>();

                    List<String> nullfolder = new ArrayList<String>();
                    // first entry only carries the container id
                    nullfolder.add(containerid0);//0 container id
                    nullfolder.add(null);//1 parentID
                    nullfolder.add(null);//2 childCount
                    nullfolder.add(null);//3 title
                    nullfolder.add(null);//4 class
                    nullfolder.add(null);//5 albumArt profileID
                    nullfolder.add(null);//6 creator
                    nullfolder.add(null);//7 date
                    nullfolder.add(null);//8 artist
                    nullfolder.add(null);//9 album
                    nullfolder.add(null);//10 genre
                    nullfolder.add(null);//11 originalTrackNumber
                    nullfolder.add(null);//12
                    nullfolder.add(null);//13 res url
                    nullfolder.add(null);//14 albumArtURI
                    nullfolder.add(null);
                    nullfolder.add(null);
                    browseResultsList.add(nullfolder);
                    // parentindex is read only on continuation pages. It is set here so the
                    // variable is assigned on both paths.
                    parentindex = 0;
                }

                String result;
                try {
                    // Connect and read timeouts are both 3200 ms. An unreachable server therefore
                    // fails this page within seconds, and the catch leaves result null.
                    BasicHttpParams params = new BasicHttpParams();
                    int timeoutConnection = 3200;
                    HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
                    int timeoutSocket = 3200;
                    HttpConnectionParams.setSoTimeout(params, timeoutSocket);
                    HttpClient httpclient = new DefaultHttpClient(params);

                    // The Browse request goes to the control URL held in MyAV.dlnaBaseUrl.
                    String sendPacket0 = MyAV.dlnaBaseUrl;

                    HttpPost post1 = new HttpPost(sendPacket0);
                    post1.setParams(params);

                    String SOAPHeader = "<?xml version=\"1.0\"?>\n<s:Envelope " +
                            "xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
                            "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
                            "<s:Body><u:Browse xmlns:u=\"urn:schemas-upnp-org:service:ContentDirectory:1\">";
                    // The container id is placed into ObjectID exactly as given, with no XML
                    // escaping.
                    String SOAPObjectID = "<ObjectID>" + containerid0 + "</ObjectID>";
                    // StartingIndex and RequestedCount set this page's window. Filter * asks for
                    // all properties, and an empty SortCriteria leaves the order to the server.
                    String SOAPFooter = "<BrowseFlag>BrowseDirectChildren</BrowseFlag>" +
                            "<Filter>*</Filter>" +
                            "<StartingIndex>" + startIndx + "</StartingIndex>" +
                            "<RequestedCount>" + reqCount + "</RequestedCount>" +
                            "<SortCriteria></SortCriteria>" +
                            "</u:Browse>  </s:Body></s:Envelope>";
                    String fullsoap = SOAPHeader + SOAPObjectID + SOAPFooter;
                    // The body is encoded as UTF-8 to match the charset declared in the
                    // Content-Type header.
                    StringEntity entity11 = new StringEntity(fullsoap, "UTF-8");
                    post1.setEntity(entity11);
                    post1.addHeader("Content-Type", "text/xml; charset=utf-8");
                    // UPnP requires the SOAPACTION header, quoted, naming the service type and the
                    // Browse action.
                    post1.addHeader("SOAPACTION", "\"urn:schemas-upnp-org:service:ContentDirectory:1#Browse\"");
                    HttpResponse response111 = httpclient.execute(post1);
                    HttpEntity e = response111.getEntity();
                    // The whole reply is read into one string. Any exception from building,
                    // sending or reading lands in the catch, which sets result to null.
                    result = EntityUtils.toString(e);
                } catch (Exception e) {
                    System.out.println("DLNA XML DOWNLOAD ERROR");
                    e.printStackTrace();
                    result = null;
                }

                String totalMatches = null;
                if (result != null) {
                    // unescape the embedded DIDL-Lite result so the parser sees its tags
                    String xmlresult = result.replace("&lt;", "<").replace("&gt;", ">").replaceAll("&quot;", "\"");
                    try {
                        final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                        // With namespace awareness on, getName returns local names, so dc:title or
                        // upnp:class compare as title or class.
                        factory.setNamespaceAware(true);
                        final XmlPullParser xpp = factory.newPullParser();
                        // getBytes and InputStreamReader both use the platform default charset, so
                        // the text passes through one encoding both ways.
                        InputStream stream = new ByteArrayInputStream(xmlresult.getBytes());
                        InputStreamReader reader = new InputStreamReader(stream);
                        BufferedReader br = new BufferedReader(reader);
                        xpp.setInput(br);
                        int eventType = xpp.getEventType();
                        ArrayList<String> sizeAtt = new ArrayList<String>();
                        ArrayList<String> valueAtt = new ArrayList<String>();

                        // TotalMatches is taken from the whole reply with a regex rather than from
                        // the parser. If it is absent, resultSize stays 0 and the loop reads
                        // nothing. A value that is not a number throws here and goes to the outer
                        // catch.
                        totalMatches = MyAV.regexFind("(?<=<TotalMatches>)(.*?(?=(</TotalMatches)))", xmlresult);
                        int resultSize = 0;
                        if (totalMatches != null) {
                            resultSize = Integer.parseInt(totalMatches);
                        }

                        // These hold the fields of the element being read and are cleared when it
                        // closes. The boolean flags record which property tag opened last, so the
                        // following TEXT event knows which field to fill.
                        String id_container = null;
                        String parentID = null;
                        String childCount = null;
                        String containertitle = null;
                        String createclass = null;
                        String albumartprofile = null;
                        String creator = null;
                        String date = null;
                        String artist = null;
                        String album = null;
                        String genre = null;
                        String originaltracknumber = null;
                        String songurl = null;
                        String songart = null;
                        boolean res_bool = false;
                        boolean res_text_bool = false;
                        boolean title_bool = false;
                        boolean class_bool = false;
                        boolean albumart_bool = false;
                        boolean creator_bool = false;
                        boolean artist_bool = false;
                        boolean album_bool = false;
                        boolean originaltracknumber_bool = false;
                        boolean genre_bool = false;
                        boolean date_bool = false;

                        // i counts rows across all pages, so parsing stops once the container
                        // total is reached even if the reply holds more. For example, with
                        // infinite 20 and TotalMatches 25, at most 5 rows are added.
                        while (eventType != XmlPullParser.END_DOCUMENT && i < resultSize) {
                            if (eventType == XmlPullParser.START_TAG) {
                                String name = xpp.getName();
                                int attributeCount = xpp.getAttributeCount();
                                // TotalMatches belongs to the SOAP response wrapper, not to the
                                // listing, so its tag is passed over.
                                if (!name.equals("TotalMatches")) {
                                    // Property elements go to the first branch. An item or
                                    // container tag reaches the else, where id, parentID and
                                    // childCount are read, only when it has attributes. An item or
                                    // container with none falls into the first branch, matches no
                                    // name there and is ignored.
                                    if (!name.equalsIgnoreCase("item") && !name.equalsIgnoreCase("container")
                                            || attributeCount <= 0) {
                                        // Only the first res of an element is used. res_bool stays
                                        // true until the element closes, so later res tags and
                                        // their attributes match nothing.
                                        if (name.equalsIgnoreCase("res") && !res_bool) {
                                            if (attributeCount > 0) {
                                                for (int ii = 0; ii < attributeCount; ii++) {
                                                    String attName = xpp.getAttributeName(ii);
                                                    String value = xpp.getAttributeValue(ii);
                                                    sizeAtt.add(attName);
                                                    valueAtt.add(value);
                                                }
                                            }
                                            res_bool = true;
                                        } else if (name.equalsIgnoreCase("albumArtURI")) {
                                            for (int ii = 0; ii < attributeCount; ii++) {
                                                if ("profileID".equals(xpp.getAttributeName(ii))) {
                                                    albumartprofile = xpp.getAttributeValue(ii);
                                                }
                                            }
                                            albumart_bool = true;
                                        } else {
                                            // Each matching name raises its flag. A flag is
                                            // cleared only when a text event consumes it, so an
                                            // empty element leaves its flag up for whatever text
                                            // comes next.
                                            if (name.equalsIgnoreCase("title")) {
                                                title_bool = true;
                                            }
                                            if (name.equalsIgnoreCase("class")) {
                                                class_bool = true;
                                            }
                                            if (name.equalsIgnoreCase("creator")) {
                                                creator_bool = true;
                                            }
                                            if (name.equalsIgnoreCase("artist")) {
                                                artist_bool = true;
                                            }
                                            if (name.equalsIgnoreCase("album")) {
                                                album_bool = true;
                                            }
                                            if (name.equalsIgnoreCase("originalTrackNumber")) {
                                                originaltracknumber_bool = true;
                                            }
                                            if (name.equalsIgnoreCase("genre")) {
                                                genre_bool = true;
                                            }
                                            if (name.equalsIgnoreCase("date")) {
                                                date_bool = true;
                                            }
                                        }
                                    } else {
                                        // Attribute names are compared case-sensitively here,
                                        // unlike the element names above.
                                        for (int ii = 0; ii < attributeCount; ii++) {
                                            String attName = xpp.getAttributeName(ii);
                                            String value = xpp.getAttributeValue(ii);
                                            if (attName.equals("id")) {
                                                id_container = value;
                                            }
                                            if (attName.equals("parentID")) {
                                                parentID = value;
                                            }
                                            if (attName.equals("childCount")) {
                                                childCount = value;
                                            }
                                        }
                                    }
                                }
                            } else if (eventType == XmlPullParser.END_TAG) {
                                String name = xpp.getName();
                                // The closing tag of an item or container is the point where its
                                // collected fields become one row.
                                if (name.equalsIgnoreCase("item") || name.equalsIgnoreCase("container")) {
                                    List<String> browseResults = new ArrayList<String>();

                                    browseResults.add(id_container);//0
                                    browseResults.add(parentID);//1
                                    browseResults.add(childCount);//2
                                    if (containertitle != null) {
                                        // Titles still hold "&amp;" because it was not unescaped
                                        // above. Removing "amp;" leaves a plain "&".
                                        containertitle = containertitle.replace("amp;", "").replace("&apos;", "'").replace("&quot;", "\"");
                                    }
                                    browseResults.add(containertitle);//3
                                    browseResults.add(createclass);//4
                                    browseResults.add(albumartprofile);//5
                                    // An item without album art stores "noart".
                                    if (songart == null) {
                                        songart = "noart";
                                    }
                                    // Slots 0 to 14 follow the same order as the header row. Slot
                                    // 12 is always an empty string.
                                    browseResults.add(creator);//6
                                    browseResults.add(date);//7
                                    browseResults.add(artist);//8
                                    browseResults.add(album);//9
                                    browseResults.add(genre);//10
                                    browseResults.add(originaltracknumber);//11
                                    browseResults.add("");//12
                                    browseResults.add(songurl);//13 res url
                                    browseResults.add(songart);//14 albumArtURI

                                    // attributes of the <res> element as "name,@value"
                                    for (int m = 0; m < sizeAtt.size(); m++) {
                                        browseResults.add(sizeAtt.get(m) + ",@" + valueAtt.get(m));
                                    }
                                    // The row joins the list stored in the history below. On a
                                    // continuation page that is already the history's own list.
                                    browseResultsList.add(browseResults);

                                    // Buttons are built only while the current folder is still
                                    // this container. A chain that keeps running after the user
                                    // leaves fills the history without touching the screen. Rows
                                    // at index 600 and above are stored but get no button.
                                    String currentFolder = MyAV.dlnaCurrentFolder;
                                    if (currentFolder != null && containerid0 != null && currentFolder.equals(containerid0) && i < 600) {
                                        ContainerItemOpener containerItemOpener = new ContainerItemOpener();
                                        // i serves as the row's position and resultSize as the
                                        // container total. The title passed is the unescaped one,
                                        // and the art is its URL or noart.
                                        containerItemOpener.buildButton(da, context, i, browseResults.get(0), browseResults.get(1), browseResults.get(4),
                                                containertitle, songart, resultSize,
                                                folderIcon, musicIcon, videoIcon);
                                    }
                                    i++;

                                    // Per-item fields are reset here so the next item starts
                                    // empty. The text flags are left as they are.
                                    sizeAtt = new ArrayList<String>();
                                    valueAtt = new ArrayList<String>();
                                    parentID = null;
                                    id_container = null;
                                    childCount = null;
                                    date = null;
                                    albumartprofile = null;
                                    artist = null;
                                    createclass = null;
                                    creator = null;
                                    album = null;
                                    genre = null;
                                    originaltracknumber = null;
                                    songurl = null;
                                    containertitle = null;
                                    songart = null;
                                    // Clearing both res flags lets the next element's first res be
                                    // captured again.
                                    res_text_bool = false;
                                    res_bool = false;
                                }
                            } else if (eventType == XmlPullParser.TEXT) {
                                // Text goes to a property field only while no res is open, or
                                // after the res text has already been taken. The first text that
                                // follows a res start becomes songurl. When several flags are
                                // raised, the earliest one in this chain takes the text.
                                String text = xpp.getText();
                                if (text != null) {
                                    if (!res_bool || res_text_bool) {
                                        if (title_bool) {
                                            title_bool = false;
                                            containertitle = text;
                                        } else if (class_bool) {
                                            class_bool = false;
                                            createclass = text;
                                        } else if (albumart_bool) {
                                            songart = text;
                                            albumart_bool = false;
                                        } else if (creator_bool) {
                                            creator = text;
                                            creator_bool = false;
                                        } else if (artist_bool) {
                                            artist = text;
                                            artist_bool = false;
                                        } else if (album_bool) {
                                            album_bool = false;
                                            album = text;
                                        } else if (originaltracknumber_bool) {
                                            originaltracknumber_bool = false;
                                            originaltracknumber = text;
                                        } else if (genre_bool) {
                                            genre_bool = false;
                                            genre = text;
                                        } else if (date_bool) {
                                            date = text;
                                            date_bool = false;
                                        }
                                    } else {
                                        // text of the first <res> element is the resource url
                                        res_text_bool = true;
                                        songurl = text;
                                    }
                                }
                            }

                            // A parse error on one step is printed, and eventType keeps its
                            // previous value.
                            try {
                                eventType = xpp.next();
                            } catch (XmlPullParserException e) {
                                System.out.println("new mango error=" + e + " xmlresult");
                            }
                        }
                    } catch (Exception e) {
                        // Any other failure ends parsing for this page. Rows already appended stay
                        // in the list and are still stored below.
                        System.out.println("new mango error=" + e + " xmlresult=="
                                + xmlresult.replace("\r", "").replace("\n", ""));
                    }
                } else {
                    // With no reply the counter still moves past infinite. totalMatches stays
                    // null, though, so the paging test compares against 0 and the chain ends.
                    i++;
                }

                // A first page adds a new list at the end. A later page replaces the list at
                // parentindex. If no matching list was found, nothing is stored.
                if (startIndx == 0) {
                    MyAV.dlnaItemListHistory.add(browseResultsList);
                } else if (MyAV.dlnaItemListHistory.size() > parentindex) {
                    // On a continuation page this puts back the same list object that was taken
                    // from this slot.
                    MyAV.dlnaItemListHistory.set(parentindex, browseResultsList);
                }

                // Another page is requested while fewer than TotalMatches items are loaded, up to
                // about 3000, and only if this page advanced the count. The new start index and
                // the loaded count are both i.
                if (i > infinite && i < (totalMatches != null ? Integer.parseInt(totalMatches) : 0) && i <= 3000) {
                    // load the next page of 10 items
                    new DlnaBrowseLoader().loadContainer(da, context, containerid0, i, 10, extra, i, folderIcon, musicIcon, videoIcon);
                } else {
                    // Reached when a page added nothing, the total was reached or the 3000 cap was
                    // passed. For example, TotalMatches 25 with pages ending at 10, 20 and 25
                    // stops at the third page, which sets 750.
                    MyAV.dlnaPageDelay = 750;
                }
            }
        };
        // Starting the thread is the method's last step, so the caller regains control before any
        // network work begins.
        th1.start();
    }
}
