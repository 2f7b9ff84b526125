/*
 * Handles one device discovery message on its own thread. It pulls the UDN, MAC and description
 * URL out of the message text, then finds or claims a slot for that UDN in MyAV's parallel device
 * lists, and writes every result into those lists at the slot's index. For a UDN not yet listed it
 * downloads the XML description, extracts names, serial, control URLs and icon, and asks
 * ProductLookup for a matching product. For a listed UDN it only refreshes the last-seen time, IP
 * and MAC. Slot lookup and claiming lock selectedDeviceList; the other lists are read and written
 * without a lock.
 */
package app.discovery;

import android.content.Context;
import android.util.Patterns;

import com.ixveren.myav.DeviceDiscovery.GetMacFromArpCache;
import com.ixveren.myav.MyAV;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import app.data.ProductLookup;
import startup.Preloader;

public class DescriptionFetcher {


    /**
     * Returns at once, and all work runs on a new thread, so callers cannot observe when it
     * finishes. timeout is used in milliseconds for both the connect and the read timeout. ip may
     * carry a leading slash, and MAN only matters for messages without a uuid.
     */
    public void fetchDescription(Context context, int timeout, String rmessage, String ip, String MAN) {
        Thread thread = new Thread() {
            @Override
            public void run() {

                String sentip = ip.replace("/", "");

                // Takes the text after "uuid:" up to the next colon or line break, so
                // "uuid:abcd-1234::upnp:rootdevice" yields "abcd-1234". The result is null when
                // the message has no uuid.
                String udn = MyAV.regexFind("(?<=uuid:)(.*?(?=(:)|(\r)|(\n)))", rmessage);
                // A message with no uuid, as the manual IP add sends, is keyed by the MAN marker
                // and the IP; the "nouuid" end lets the description's own uuid replace it below.
                if (udn == null && MAN != null) udn = MAN + sentip + "nouuid";
                // MAC= must be followed by six colon-separated pairs. An all-zero value is dropped
                // so it is not stored as the device's MAC.
                String rawMac = MyAV.regexFind("(?<=MAC=)(..:..:..:..:..:..)", rmessage);
                if (rawMac != null && rawMac.equals("00:00:00:00:00:00")) rawMac = null;

                String mac = null;
                // Lower-cased with Locale.ROOT so the result does not depend on the device locale.
                // rawMac keeps the original case and is what the refresh path stores.
                if (rawMac != null) mac = rawMac.toLowerCase(Locale.ROOT);


                // A message without a UDN has no key and is ignored.
                if (udn != null) {

                    // Takes everything after "OCATION:" up to the line break, leading whitespace
                    // included. It is trimmed only on the new-device path.
                    String url = MyAV.regexFind("(?<=OCATION:)(.*?(?=(\r)|(\n)))", rmessage);


                    // A missing location, or one of 4 characters or fewer, makes the message be
                    // ignored.
                    if (url != null && url.length() > 4) {

                        int sppos;
                        // Looked up under the list's lock because other threads add, replace and
                        // clear entries.
                        synchronized (MyAV.selectedDeviceList) {
                            sppos = MyAV.selectedDeviceList.indexOf(udn);
                        }

                        String spid = null;
                        boolean productFound = false;

                        if (sppos >= 0 && sppos < 300) {
                            String updval = MyAV.deviceChannelList.get(sppos);

                            if (updval == null && Preloader.updateNeeded) {


                            }
                            spid = MyAV.deviceLocationList.get(sppos);

                            if (spid != null) {


                                String pf = MyAV.deviceRoleList.get(sppos);

                                if (pf != null) {


                                    productFound = true;


                                }
                            }

                        }


                        // A UDN not yet listed takes the new-device path; a listed one goes to the
                        // refresh branch further down.
                        if (sppos < 0) {

                            // The ARP cache is read before the lock is taken. Its MAC, when found,
                            // later takes priority over the message's MAC=.
                            GetMacFromArpCache st = new GetMacFromArpCache();
                            String maclkup = st.getMacAddress(context, sentip);


                            // the device lists hold 300 entries; when full, the last slot is reused
                            synchronized (MyAV.selectedDeviceList) {
                            // The UDN is checked again under the lock because another thread may
                            // have listed it since the first lookup. sppos -1 then skips all the
                            // work below.
                            if (MyAV.selectedDeviceList.contains(udn)) {
                                sppos = -1;
                            } else if (MyAV.selectedDeviceList.size() > 299) {
                                MyAV.selectedDeviceList.set(299, udn);
                                sppos = 299;


                            } else {


                                // A null entry is a slot freed after a failed download, so it is
                                // reused before the list grows.
                                int posnullloc = MyAV.selectedDeviceList.indexOf(null);


                                if (posnullloc >= 0) {
                                    MyAV.selectedDeviceList.set(posnullloc, udn);
                                } else {

                                    MyAV.selectedDeviceList.add(udn);
                                }
                                // The index is read back by value, which gives the slot just set
                                // or appended as long as the UDN occurs only once.
                                sppos = MyAV.selectedDeviceList.indexOf(udn);

                            }
                            }
                            // Trimming removes whitespace carried over from the message, such as a
                            // space after the header colon.
                            url = url.trim();

                            boolean hasURL = true;

                            if (sppos >= 0 && sppos < 300) {

                                // deviceCookieList holds the last-seen time as epoch milliseconds
                                // in text. The refresh branch compares these values against a
                                // 50-second window.
                                MyAV.deviceIpList.set(sppos, sentip);

                                MyAV.deviceCookieList.set(sppos, "" + new Date().getTime());

                                if (!Patterns.WEB_URL.matcher(url).matches() || !url.contains("http://")) {

                                    if (!url.contains(sentip) || !url.contains("http://")) {

                                        String tempurl = url.replace("http://", "");
                                        if (!tempurl.contains(sentip)) {
                                            url = "http://" + sentip + tempurl;
                                        } else {
                                            url = "http://" + tempurl;

                                        }
                                    }


                                    // If the rebuilt URL still fails the web URL pattern, null is
                                    // stored as the description URL and no download is tried.
                                    if (!Patterns.WEB_URL.matcher(url).matches()) {

                                        hasURL = false;

                                        url = null;

                                    }
                                }

                                MyAV.xmlUrlList.set(sppos, url);

                                String responseBody = null;
                                System.out.println("XMLPARSE====timeout==" + timeout);
                                // One timeout value serves as both the connect timeout and the
                                // socket read timeout, and a new client is made for each message.
                                BasicHttpParams httpParameters = new BasicHttpParams();

                                HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
                                HttpConnectionParams.setSoTimeout(httpParameters, timeout);
                                HttpClient httpClient = new DefaultHttpClient(httpParameters);


                                // URLs of 15 characters or fewer are not fetched. The claimed slot
                                // then keeps only its IP, last-seen time and URL.
                                if (url != null && hasURL && url.length() > 15) {

                                    HttpGet httpGet = new HttpGet(url);

                                    // UDNs with either of these two prefixes are sent a fixed
                                    // User-Agent header with the request.
                                    if (udn.startsWith("444D5276") || udn.startsWith("52554976")) {

                                        httpGet.addHeader("User-Agent", "MyAV : SKY_skyplus");
                                    }

                                    httpGet.setParams(httpParameters);
                                    String verifyurl = httpGet.getURI().toString();

                                    if (verifyurl != null && verifyurl.length() > 5) {
                                        HttpResponse response = null;
                                        Header[] headers = null;

                                        try {

                                            response = httpClient.execute(httpGet);

                                            StatusLine statusLine = response.getStatusLine();
                                            // Only the body of a 200 reply is kept. Any other
                                            // status closes the content and throws IOException, so
                                            // it is handled like a timeout below.
                                            if (statusLine != null && statusLine.getStatusCode() == HttpStatus.SC_OK) {

                                                HttpEntity entity = response.getEntity();
                                                ByteArrayOutputStream out = new ByteArrayOutputStream();

                                                entity.writeTo(out);
                                                headers = response.getAllHeaders();


                                                // The body is decoded with the platform's default
                                                // charset.
                                                responseBody = out.toString();


                                                out.close();


                                            } else {
                                                HttpEntity entity = response.getEntity();
                                                entity.getContent().close();

                                                throw new IOException(statusLine.getReasonPhrase());

                                            }


                                        } catch (ClientProtocolException e) {
                                            // ClientProtocolException is a subclass of IOException
                                            // caught first, and it leaves responseBody null. Both
                                            // this case and the timeout case free the slot below.
                                            System.out.println("XMLPARSE====ClientProtocolExceptio== " + e);

                                        } catch (IOException e) {
                                            System.out.println("XMLPARSE====Timeout/Error dlw FOR " + url);

                                            // The TIMEOUT marker, like a null body, makes the
                                            // check below release the slot.
                                            responseBody = "TIMEOUT-" + timeout;


                                        }
                                        // Set after every download attempt, whether it succeeded
                                        // or not.
                                        MyAV.deviceChannelList.set(sppos, "Y");


                                        // MAC priority is the ARP cache, then the message's MAC=,
                                        // then the description's UDN element. That last value is
                                        // UDN text, and values starting with "uuid" are treated as
                                        // no real MAC by the checks below.
                                        if (maclkup != null) mac = maclkup;

                                        if (mac == null) {
                                            mac = MyAV.regexFind("(?<=<UDN>)(.*?(?=(\\/)|(<\\/UDN)))", responseBody);
                                        }
                                        MyAV.uniqueIdList.set(sppos, mac);


                                        // A failed download frees the slot. Its selectedDeviceList
                                        // entry becomes null so a later message can claim it, and
                                        // its MAC and IP are cleared; other lists keep their
                                        // values until they are overwritten.
                                        if (responseBody == null || responseBody.contains("TIMEOUT")) {

                                            synchronized (MyAV.selectedDeviceList) {
                                                MyAV.selectedDeviceList.set(sppos, null);
                                            }
                                            MyAV.uniqueIdList.set(sppos, null);
                                            MyAV.deviceIpList.set(sppos, null);


                                        } else {
                                            // Escaped angle brackets are unescaped so that tags
                                            // inside escaped XML in the body also match the
                                            // patterns below.
                                            responseBody = responseBody.replace("&gt;", ">");
                                            responseBody = responseBody.replace("&lt;", "<");


                                            // A placeholder key from a uuid-less message is
                                            // replaced by the description's uuid, read from after
                                            // "uuid:" up to the next "</". Later checks on udn
                                            // then use that uuid.
                                            if (udn.endsWith("nouuid")) {

                                                String uuid = MyAV.regexFind("((?<=uuid:)(.*?(?=<\\/)))", responseBody);


                                                if (uuid != null) {

                                                    MyAV.selectedDeviceList.set(sppos, uuid);
                                                    udn = uuid;


                                                }


                                            }
                                            if (headers != null) {
                                                for (int i = 0; i < headers.length; i++) {

                                                    String headval = headers[i].getName();

                                                    if (headval != null && headval.equalsIgnoreCase("Application-URL")) {

                                                        spid = headers[i].getValue();


                                                        if (spid != null) {
                                                            spid = spid.replace("http://" + sentip + ":", "");

                                                        }
                                                        if (spid != null) {
                                                            MyAV.deviceLocationList.set(sppos, spid);


                                                            if (productFound) {

                                                                // deviceRoleList holds a row number of
                                                                // productTable as text; columns 3 and 51 get the IP
                                                                // and the app URL.
                                                                int newArrayPos = Integer.parseInt(MyAV.deviceRoleList.get(sppos));


                                                                MyAV.productTable[newArrayPos][3] = sentip;


                                                                MyAV.productTable[newArrayPos][51] = spid;

                                                            }

                                                            break;
                                                        }


                                                    }
                                                }
                                            }


                                            if (!productFound) {

                                                String manufacturer = null;
                                                String rawModelName = null;
                                                String modelName = null;
                                                String model = null;

                                                String friendlyName = null;


                                                // Each tag value runs from the opening tag to the
                                                // first "/" or "</", so anything after a slash
                                                // inside the value is lost. Values are stripped of
                                                // '*', spaces, apostrophes and hyphens and
                                                // upper-cased with Locale.US, and a missing or
                                                // one-character value becomes "NONAME". For example,
                                                // "Blu-ray Disc Player" becomes "BLURAYDISCPLAYER".
                                                manufacturer = MyAV.regexFind("(?<=<manufacturer>)(.*?(?=(\\/)|(<\\/)))", responseBody);

                                                if (manufacturer != null && manufacturer.length() > 1) {
                                                    manufacturer = manufacturer.replace("*", "");
                                                    manufacturer = manufacturer.replace(" ", "");
                                                    manufacturer = manufacturer.replace("'", "");
                                                    manufacturer = manufacturer.replace("-", "");
                                                    manufacturer = manufacturer.toUpperCase(Locale.US);

                                                } else {


                                                    manufacturer = "NONAME";


                                                }


                                                rawModelName = MyAV.regexFind("(?<=<modelName>)(.*?(?=(\\/)|(<\\/)))", responseBody);
                                                // rawModelName keeps the unmodified text, which is
                                                // stored in foundFlagList below.
                                                modelName = rawModelName;
                                                if (modelName != null && modelName.length() > 1) {
                                                    modelName = modelName.replace("*", "");
                                                    modelName = modelName.replace(" ", "");
                                                    modelName = modelName.replace("'", "");
                                                    modelName = modelName.replace("-", "");

                                                    modelName = modelName.toUpperCase(Locale.US);

                                                } else {

                                                    modelName = "NONAME";


                                                }

                                                // The model number is stripped like the other
                                                // fields, but hyphens are removed only after the
                                                // fixed-pair check below. It is not upper-cased;
                                                // only the copy that stands in for a "NONAME" model
                                                // name is.
                                                model = MyAV.regexFind("(?<=<modelNumber>)(.*?(?=(\\/)|(<\\/)))", responseBody);
                                                if (model != null && model.length() > 1) {
                                                    model = model.replace("*", "");
                                                    model = model.replace(" ", "");
                                                    model = model.replace("'", "");


                                                    // One specific model name and number pair is
                                                    // rewritten to a fixed model tag before lookup.
                                                    if (modelName != null && modelName.equals("LGTV") && model.equals("4.0")) {
                                                        model = "LGTV2013";

                                                    }

                                                    model = model.replace("-", "");

                                                    if (modelName.equals("NONAME")) {

                                                        modelName = model.toUpperCase(Locale.US);
                                                    }


                                                } else {

                                                    model = "NONAME";
                                                }


                                                // these players carry their MAC address in the last UUID segment
                                                if (model != null && (model.equals("BDP2013") || model.equals("BDP2014"))) {

                                                    // Applied only when no real MAC is known, and only
                                                    // when the UDN splits on hyphens into five parts
                                                    // whose last part has 12 characters. For example, a
                                                    // UDN ending "-0011223344aa" gives
                                                    // "00:11:22:33:44:aa", which is written to
                                                    // uniqueIdList but not to the mac variable.
                                                    if (mac == null || mac.startsWith("uuid")) {
                                                        String seg[] = udn.split("-");
                                                        if (seg.length == 5 && seg[4].length() == 12) {

                                                            String newmac = seg[4].substring(0, 2) + ":" + seg[4].substring(2, 4) + ":" + seg[4].substring(4, 6) + ":" + seg[4].substring(6, 8) + ":" + seg[4].substring(8, 10) + ":" + seg[4].substring(10, 12);
                                                            MyAV.uniqueIdList.set(sppos, newmac);
                                                        }
                                                    }


                                                }



                                                // The friendly name is normalized the same way and
                                                // becomes the model number when none was found. For
                                                // example, "Living Room TV" gives the model
                                                // "LIVINGROOMTV".
                                                friendlyName = MyAV.regexFind("(?<=<friendlyName>)(.*?(?=(\\/)|(<\\/)))", responseBody);

                                                if (friendlyName != null && friendlyName.length() > 1) {

                                                    friendlyName = friendlyName.replace("*", "");
                                                    friendlyName = friendlyName.replace("'", "");
                                                    friendlyName = friendlyName.replace(" ", "");
                                                    friendlyName = friendlyName.replace("-", "");

                                                    friendlyName = friendlyName.toUpperCase(Locale.US);

                                                    if (model.equals("NONAME")) {

                                                        model = friendlyName;

                                                    }

                                                }

                                                else {

                                                    friendlyName = "NONAME";

                                                }





                                                // Stored as found, possibly null, without
                                                // normalization.
                                                String serialnum = MyAV.regexFind("(?<=<serialNumber>)(.*?(?=(\\/)|(<\\/)))", responseBody);

                                                MyAV.deviceSerialList.set(sppos, serialnum);





                                                // Each match spans a <service> element up to its
                                                // closing tag, across line breaks and in any letter
                                                // case. The type checks below are case-sensitive,
                                                // and a block naming both types fills both lists.
                                                Pattern p = Pattern.compile("((<service>)(.*?(?=<\\/service>)))", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
                                                Matcher m = p.matcher(responseBody);
                                                while (m.find()) {
                                                    String servicecontent = m.group(0);

                                                    if (servicecontent.contains("AVTransport")) {

                                                        String port = MyAV.regexFind("((?<=\\d:)(.*?(?=\\/)))", url);
                                                        String ctlurl = MyAV.regexFind("((?<=controlURL>)(.*?(?=<\\/controlURL>)))", servicecontent);

                                                        if (port != null) {
                                                            ctlurl = ":" + port + "/" + ctlurl;
                                                            ctlurl = ctlurl.replace("//","/");


                                                        }

                                                        MyAV.upnpTransportList.set(sppos, ctlurl);

                                                    }
                                                    if (servicecontent.contains("ContentDirectory")) {


                                                        String port = MyAV.regexFind("((?<=\\d:)(.*?(?=\\/)))", url);
                                                        String ctlurl = MyAV.regexFind("((?<=controlURL>)(.*?(?=<\\/controlURL>)))", servicecontent);

                                                        if (port != null) {


                                                            ctlurl = ":" + port + "/" + ctlurl;
                                                            ctlurl = ctlurl.replace("//","/");
                                                        }


                                                        MyAV.contentDirectoryList.set(sppos, ctlurl);

                                                    }

                                                }


                                                // The <icon> block only decides whether this step
                                                // runs. The path itself is the first <url> element
                                                // anywhere in the body.
                                                String iconurl = MyAV.regexFind("((<icon>)(.*?(?=<\\/icon>)))", responseBody);

                                                if (iconurl != null && iconurl.length() > 1) {

                                                    iconurl = MyAV.regexFind("((?<=<url>)(.*?(?=<\\/url>)))", responseBody);

                                                    if (iconurl != null && iconurl.length() > 1) {

                                                        if (!iconurl.contains("http")) {

                                                            String port = MyAV.regexFind("((?<=\\d):(\\d*?(?=\\/)))", url);
                                                            if (port == null) port = "";

                                                            if (!iconurl.startsWith("/")) iconurl = "/" + iconurl;
                                                            iconurl = "http://" + sentip + port + iconurl;
                                                        }


                                                        MyAV.deviceIconList.set(sppos, iconurl);

                                                    }

                                                }


                                                if (!productFound && responseBody != null) {


                                                    // Model names with this prefix whose description
                                                    // lacks the event URL marker are typed "$SAT" and
                                                    // tagged. Their "TIMEOUTNC" name then makes the
                                                    // check below skip product lookup and take its else
                                                    // branch, which adds the "$" prefix to the stored
                                                    // address once more.
                                                    if (modelName != null && modelName.startsWith("SKY")) {

                                                        System.out.println("SKYQ===node URLR=" + url);


                                                        if (!responseBody.contains("SkyPlay</eventSubURL>")) {


                                                            MyAV.typeList.set(sppos, "$SAT");
                                                            MyAV.typeTagList.set(sppos, "Y");
                                                            model = "TIMEOUTNC";
                                                            modelName = "TIMEOUTNC";


                                                            sentip = "$" + sentip;

                                                            MyAV.deviceIpList.set(sppos, sentip);


                                                        }


                                                    }
                                                }
                                                // Product lookup runs only for model names without
                                                // "TIMEOUT". Otherwise the else branch stores the
                                                // address with a "$" prefix instead.
                                                if (!productFound && modelName != null && !modelName.contains("TIMEOUT")) {

                                                    // A UDN starting with eight zeros and carrying the
                                                    // generic name "BLURAYDISCPLAYER" is looked up as
                                                    // "BDP2012".
                                                    if (udn.startsWith("00000000")) {

                                                        if (modelName.equals("BLURAYDISCPLAYER")) {
                                                            modelName = "BDP2012";
                                                        }

                                                    }


                                                    ProductLookup skl = new ProductLookup();
                                                    // The returned array is read as make at index 0,
                                                    // model name at 1 and type at 2. A null array or a
                                                    // null model name marks the slot "NOTFOUND".
                                                    String[] founddev = skl.findProductByModels(context, sentip, modelName, model, friendlyName, url);


                                                    if(founddev != null && founddev[1] != null){
                                                        int newposrec1 = -1;
                                                        int newposrec2 = -1;
                                                        // More than one entry with this IP means another
                                                        // slot for the same address exists. Its first and
                                                        // last occurrence bound the icon scan below.
                                                        int newcount = Collections.frequency(MyAV.deviceIpList, sentip);



                                                        if (newcount > 1) {

                                                            newposrec1 = MyAV.deviceIpList.indexOf(sentip);
                                                            newposrec2 = MyAV.deviceIpList.lastIndexOf(sentip);
                                                            if (newposrec2 == sppos && newposrec1 == sppos) {
                                                                newposrec1 = -1;

                                                            }

                                                        }

                                                        // The lookup's model name replaces the parsed one
                                                        // before it is stored, and its type is written to
                                                        // typeList.
                                                        modelName = founddev[1];
                                                        spid = founddev[2];
                                                        MyAV.makeList.set(sppos, founddev[0]);
                                                        MyAV.typeList.set(sppos, spid);
                                                        // reuse the icon of another entry with the same address
                                                        if (newcount > 1 && newposrec1 >= 0) {
                                                            // Every index from the first to the last occurrence
                                                            // is visited, skipping this slot and entries with a
                                                            // different address. Each match overwrites the icon
                                                            // while this description gave none, so the last
                                                            // match wins.
                                                            while (newposrec1 < newposrec2 + 1) {
                                                                String chksip = MyAV.deviceIpList.get(newposrec1);

                                                                if (newposrec1 != sppos && chksip != null && chksip.equals(sentip)) {


                                                                    String lkupicon = MyAV.deviceIconList.get(newposrec1);
                                                                    if (lkupicon != null && iconurl == null) MyAV.deviceIconList.set(sppos, lkupicon);
                                                                    String lkupurl = MyAV.typeList.get(newposrec1);

                                                                }

                                                                newposrec1++;

                                                            }
                                                        }

                                                    }


                                                    else{
                                                        MyAV.typeList.set(sppos, "NOTFOUND");
                                                    }



                                                } else {

                                                    sentip = "$" + sentip;

                                                    MyAV.deviceIpList.set(sppos, sentip);

                                                }

                                                System.out.println("XMLPARSE==adding to PF===" + sppos + " " + modelName);

                                                // Written whether or not the lookup matched.
                                                // deviceVersionList gets the time of this parse in
                                                // epoch milliseconds.
                                                MyAV.modelList.set(sppos, modelName);
                                                MyAV.modelNumberList.set(sppos, model);
                                                MyAV.friendlyNameList.set(sppos, friendlyName);
                                                MyAV.foundMakeList.set(sppos, manufacturer);
                                                MyAV.foundFlagList.set(sppos, rawModelName);
                                                MyAV.deviceVersionList.set(sppos, "" + new Date().getTime());



                                                // A key still beginning "MANIP" after any uuid
                                                // replacement is tagged "YMANIP".
                                                if (udn.startsWith("MANIP")) {
                                                    MyAV.typeTagList.set(sppos, "YMANIP");
                                                }

                                            }
                                        }
                                    }
                                }
                            }
                        } else if (sppos >= 0 && sppos < 300) {

                            // This is the refresh path for a listed UDN. The last-seen time is
                            // renewed every time, while the IP and MAC change only as described
                            // below.
                            String spipcurr = MyAV.deviceIpList.get(sppos);
                            String macval = MyAV.uniqueIdList.get(sppos);
                            MyAV.deviceCookieList.set(sppos, "" + new Date().getTime());


                            boolean updateProduct = false;

                            // A changed address replaces the stored IP and, when the slot has a
                            // productTable row, that row's column 3.
                            if (spipcurr != null && !spipcurr.equals(sentip)) {
                                updateProduct = true;

                            }

                            if (spipcurr == null || updateProduct) {
                                MyAV.deviceIpList.set(sppos, sentip);
                                String tmppr = MyAV.deviceRoleList.get(sppos);
                                if (updateProduct && tmppr != null) {
                                    int prpsec = Integer.parseInt(tmppr);
                                    MyAV.productTable[prpsec][3] = sentip;

                                }
                                int newcount = 0;


                                String svvname = MyAV.typeList.get(sppos);
                                if (svvname != null) {
                                    newcount = Collections.frequency(MyAV.typeList, svvname);
                                }


                            }

                            // A message MAC fills the slot when nothing or only UDN text
                            // ("uuid...") is stored, and it is kept in its original case.
                            if (rawMac != null) {
                                if (macval == null || macval.startsWith("uuid")) MyAV.uniqueIdList.set(sppos, rawMac);

                                // copy a known MAC to entries with the same address that were seen recently
                                if (macval != null && !macval.startsWith("uuid") && macval.length() == 17) {

                                    // A real 17-character MAC already stored here is copied to the
                                    // first and last other slots with the same address, if they
                                    // were seen within 50 seconds. For example, a slot last seen
                                    // 20000 ms ago gets it and one seen 60000 ms ago does not;
                                    // slots between the first and last are not checked.
                                    long currentdate = new Date().getTime();

                                    int newposrec2 = MyAV.deviceIpList.lastIndexOf(sentip);
                                    int newposrec1 = MyAV.deviceIpList.indexOf(sentip);
                                    int timeinterval = 50000;
                                    String lastset = null;
                                    if (newposrec1 >= 0 && newposrec1 != sppos) {


                                        lastset = MyAV.deviceCookieList.get(newposrec1);
                                        if (lastset != null && lastset.length() > 2 && (currentdate - Long.parseLong(lastset)) < timeinterval) {

                                            MyAV.uniqueIdList.set(newposrec1, macval);
                                        }
                                    }
                                    if (newposrec2 >= 0 && newposrec2 != newposrec1 && newposrec2 != sppos) {

                                        lastset = MyAV.deviceCookieList.get(newposrec2);
                                        if (lastset != null && lastset.length() > 2 && (currentdate - Long.parseLong(lastset)) < timeinterval) {

                                            MyAV.uniqueIdList.set(newposrec2, macval);
                                        }
                                    }
                                }


                            }
                        }

                    }


                }

            }
        };
        thread.start();

    }
}
