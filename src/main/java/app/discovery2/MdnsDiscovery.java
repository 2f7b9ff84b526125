/*
 * Listens on the mDNS multicast group on a background thread and turns matching DNS responses into
 * text messages for MyAV.sharedMessageList. The thread waits until MyAV.networkState is 0, opens
 * the shared NetworkState.multicastSocket, and decodes each datagram by hand: header counts,
 * question names, then every answer, authority and additional record. It gathers PTR targets, SRV
 * instance names and ports, and TXT strings. The service type from the SRV names selects an index,
 * and that same index picks the model, serial, device-id, id and name patterns from the parallel
 * lists. When the service is unknown or a required field is missing, a simpler message is posted
 * for each PTR target instead.
 */
package app.discovery2;

import android.app.Activity;
import android.content.Context;

import com.ixveren.myav.MyAV;

import app.state.NetworkState;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.util.RegexExtractor;

public class MdnsDiscovery {
    /**
     * Service types to match against SRV name labels. Index i here selects entry i in each of the
     * pattern lists below.
     */
    public List<String> serviceTypes = new ArrayList<String>();
    public List<String> modelPatterns = new ArrayList<String>();
    public List<String> idPatterns = new ArrayList<String>();
    public List<String> deviceIdPatterns = new ArrayList<String>();
    public List<String> namePatterns = new ArrayList<String>();
    public List<String> extraPatterns = new ArrayList<String>();
    public List<String> serialPatterns = new ArrayList<String>();
    public InetAddress groupAddress;

    public void start2(Activity activity, Context context) {
        System.out.println("Mdns thread starting");
        serviceTypes.add("_airplay");
        serviceTypes.add("amzn");
        serviceTypes.add("_tivo-remote");
        serviceTypes.add("_viziocast");
        serviceTypes.add("_androidtvremote2");

//Values of parsedRecordType: 12=Name record; 16=TXT; 33=SRV
        modelPatterns.add("(?<=model=)(.*?(?=,))");
        modelPatterns.add("(?<=ad=)(.*?(?=,))");
        // A "NOMODEL=" entry gives a fixed model string instead of a regex.
        modelPatterns.add("NOMODEL=TIVOREMOTE");
        modelPatterns.add("(?<=mdl=)(.*?(?=,))");
        modelPatterns.add("NOMODEL=ANDROIDTVREMOTE2");
        serialPatterns.add("");
        serialPatterns.add("(?<=sp=)(.*?(?=,))");
        serialPatterns.add("");
        serialPatterns.add("");
        serialPatterns.add("");
        deviceIdPatterns.add("(?<=deviceid=)(.*?(?=,))");
        deviceIdPatterns.add("(?<=c=)(.*?(?=,))");
        deviceIdPatterns.add("");
        deviceIdPatterns.add("(?<=eth=)(.*?(?=,))" + "%@MACCOLON");//mac address reformatting marker - ':' added after every 2nd char
        deviceIdPatterns.add("(?<=bt=)(.*?(?=,))");
        namePatterns.add("SERVICENAME");
        namePatterns.add("(?<=n=)(.*?(?=,))");
        namePatterns.add("SERVICENAME");
        namePatterns.add("SERVICENAME");
        namePatterns.add("SERVICENAME");
        idPatterns.add("(?<=PI=)(.*?(?=,))");
        idPatterns.add("(?<=u=)(.*?(?=,))");
        idPatterns.add("(?<=TSN=)(.*?(?=,))");
        idPatterns.add("(?<=cid=)(.*?(?=,))");
        idPatterns.add("(?<=bt=)(.*?(?=,))");

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The outer loop reopens the socket each time the inner loop ends, for as long as
                // pendingCount stays above 1.
                while (NetworkState.pendingCount > 1) {
                    // Polls every 300 ms until the network state reads 0 before opening the
                    // socket.
                    while (MyAV.networkState != 0) {
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    android.os.Process.setThreadPriority(-1);

                    try {
                        NetworkState.multicastSocket = new MulticastSocket(5353);
                        NetworkState.multicastSocket.setBroadcast(true);
                        NetworkState.multicastSocket.setLoopbackMode(false);
                        NetworkState.multicastSocket.setTrafficClass(32);
                        NetworkState.multicastSocket.setTimeToLive(2);
                        NetworkState.multicastSocket.setReuseAddress(true);
                        groupAddress = InetAddress.getByName("224.0.0.251");
                        NetworkState.multicastSocket.joinGroup(groupAddress);
                    } catch (IOException e) {
                        // The stack trace is printed only while forceWifiOn is below 2.
                        if (MyAV.forceWifiOn < 2)
                            e.printStackTrace();
                    }
                    Thread.currentThread().setPriority (Thread.MAX_PRIORITY);
                    while (NetworkState.pendingCount != 1 && MyAV.mdnsAutoDiscovery != 999) {
                        if (MyAV.networkState == 0 && NetworkState.multicastSocket != null) {
                            // Datagrams longer than 2048 bytes are truncated to fit this buffer.
                            byte[] pkt = new byte[2048];
                            DatagramPacket dp = new DatagramPacket(pkt, pkt.length, groupAddress, 5353);
                            try {
                                NetworkState.multicastSocket.receive(dp);
                            } catch (IOException e) {
                            }
                            String packetFrom = "" + dp.getAddress();
                            int pktLen = dp.getLength();
                            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                            outStream.write(pkt, 0, pktLen);
                            byte[] buf = outStream.toByteArray();
                            ByteBuffer buffer = ByteBuffer.wrap(buf);

                            String response = new String(buf, StandardCharsets.ISO_8859_1) + "\r\n";

                            // ISO-8859-1 maps each byte to one char and two chars are appended, so
                            // length > 56 means the datagram is at least 55 bytes.
                            if (!packetFrom.equals("/" + MyAV.localIpAddress) && response.length() > 56)
                            try { //bytes: 0,1=ID; 2,3=flags; 4,5=question count; 6,7=answer count; 8,9=NS count;10,11=AR count
                                ByteBuffer buffer0 = ByteBuffer.wrap(buf, 0, 2);
                                ByteBuffer buffer1 = ByteBuffer.wrap(buf, 2, 2);
                                // ByteBuffer reads big-endian by default, matching DNS, and
                                // toUnsignedInt keeps counts such as 0xFFFF positive.
                                int qCount = Short.toUnsignedInt(ByteBuffer.wrap(buf, 4, 2).getShort()); //question count
                                int aCount = Short.toUnsignedInt(ByteBuffer.wrap(buf, 6, 2).getShort());  //answer count
                                int nsCount = Short.toUnsignedInt(ByteBuffer.wrap(buf, 8, 2).getShort());  //NS count
                                int addRecCount = Short.toUnsignedInt(ByteBuffer.wrap(buf, 10, 2).getShort());  //additional count

                                // Queries, which have no answers, are skipped, as are messages
                                // with 15 or more answers.
                                if (aCount > 0 && aCount < 15) {
                                    List<String> parsedTxtRecords = new ArrayList<String>();
                                    List<String> parsedServiceRecords = new ArrayList<String>();
                                    List<String> pNames = new ArrayList<String>();
                                    List<String> pNames2 = new ArrayList<String>();
                                    List<String> pPorts = new ArrayList<String>();
                                    // q is the read cursor and starts just past the 12-byte
                                    // header.
                                    int q = 12;
                                    for (int qc = 0; qc < qCount; qc++) {
                                        String pName = "";
                                        int pLen = 255;
                                        while (pLen > 0) {
                                            // A byte of 0xc0 or above starts a two-byte
                                            // compression pointer. Bytes c0 0c point to offset 12,
                                            // and c1 05 point to 256 + 5 = 261.
                                            pLen = buf[q] & 0xFF;
                                            q++;
                                            if (pLen >= 0xc0) {
                                                int offset = buf[q] & 0xFF;
                                                if (pLen >= 0xc1)
                                                    offset = (pLen - 0xc0) * 256 + offset;
                                                pName = readNameAt(offset, buf);
                                                q++;
                                                break;
                                            } else if (pLen == 0x00 || pLen > 0x3f) { //terminate if null name
                                                if (pName.length() > 0) //strip last period
                                                    pName = pName.substring(0, pName.length() - 1);
                                                break;
                                            } else {
                                                byte[] ipName = new byte[pLen];
                                                ByteBuffer buffer5 = ByteBuffer.wrap(buf, q, pLen);
                                                buffer5.get(ipName);
                                                // Labels "dev", "_x", "_tcp", "local" build
                                                // "dev._x._tcp.local.", and the trailing period is
                                                // then removed.
                                                pName += new String(ipName, StandardCharsets.UTF_8) + ".";
                                                q += pLen;
                                            }
                                        }
                                        int parsedRecordType = Short.toUnsignedInt(ByteBuffer.wrap(buf, q, 2).getShort());
                                        q += 2;
                                        int parsedClass = Short.toUnsignedInt(ByteBuffer.wrap(buf, q, 2).getShort());
                                        q += 2;
                                        if (parsedRecordType != 16)
                                            q += 2;
                                    } //end of question record loop
                                    int pType = 0;
                                    String pName = "";
                                    int foundSrv = -1;
                                    // Answer, authority and additional records share one layout,
                                    // so a single loop walks them all with the same cursor.
                                    for (int pCount = 0; pCount < aCount + addRecCount + nsCount; pCount++) {
                                        pName = "";
                                        int pLen = 255;
                                        while (pLen > 0) { //parse pName
                                            pLen = buf[q] & 0xFF;
                                            q++;
                                            if (pLen >= 0xc0) {
                                                int offset = buf[q] & 0xFF;
                                                if (pLen >= 0xc1) //reformat the length if 2 bytes
                                                    offset = (pLen - 0xc0) * 256 + offset;
                                                pName = readNameAt(offset, buf);
                                                q++;
                                                break;
                                            } else if (pLen == 0x00 || pLen > 0x3f) { //terminate if null name
                                                if (pName.length() > 0) //strip last period
                                                    pName = pName.substring(0, pName.length() - 1);
                                                break;
                                            } else {
                                                byte[] ipName = new byte[pLen];
                                                ByteBuffer buffer1b = ByteBuffer.wrap(buf, q, pLen);
                                                buffer1b.get(ipName);
                                                pName = pName + new String(ipName, StandardCharsets.UTF_8) + ".";
                                                q += pLen;
                                            }
                                        }
                                        pType = Short.toUnsignedInt(ByteBuffer.wrap(buf, q, 2).getShort());
                                        q += 2;
                                        int pClass = Short.toUnsignedInt(ByteBuffer.wrap(buf, q, 2).getShort());
                                        q += 2;
                                        // Skips the 4-byte TTL.
                                        byte[] ipName2 = new byte[4];
                                        ByteBuffer buffer3 = ByteBuffer.wrap(buf, q, 4);
                                        buffer3.get(ipName2);
                                        q += 4;
                                        // The record data is copied into its own array.
                                        // Compression pointers inside it still index the whole
                                        // message buf.
                                        int pLen2 = Short.toUnsignedInt(ByteBuffer.wrap(buf, q, 2).getShort()); //parsedRecordLength
                                        q += 2;
                                        byte[] parsedRecord = new byte[pLen2];
                                        ByteBuffer buffer2 = ByteBuffer.wrap(buf, q, pLen2);
                                        buffer2.get(parsedRecord);
                                        q += pLen2;

                                        if (pType == 12) { // Name record
                                            parsedServiceRecords.add(readDnsName(parsedRecord,buf));
                                        }
                                        if (pType == 33 && pName.length() > 0) {
                                            // Example: "Living Room._x._tcp.local" gives p[0]
                                            // "Living Room" and p[1] "_x". The first label of any
                                            // SRV record that matches serviceTypes fixes foundSrv
                                            // for the whole packet.
                                            String[] p = pName.split("\\."); //first field is device; second field is service name
                                            if (p.length > 0) {
                                                pNames.add(p[0]);
                                                if (foundSrv < 0)
                                                    foundSrv = serviceTypes.indexOf(p[0]);
                                                if (p.length > 1) {
                                                    pNames2.add(p[1]);
                                                    if (foundSrv < 0)
                                                        foundSrv = serviceTypes.indexOf(p[1]);
                                                }
                                            }
                                            if (pLen2 > 0) {
                                                // SRV data holds priority at 0–1, weight at 2–3 and
                                                // port at 4–5, and only the port is read. Bytes 1b
                                                // 58 give 7000.
                                                buffer1 = ByteBuffer.wrap(parsedRecord, 0, 2); //srv record priority
                                                buffer1 = ByteBuffer.wrap(parsedRecord, 2, 2); //srv weight
                                                buffer1 = ByteBuffer.wrap(parsedRecord, 4, 2); //srv port
                                                int pPort = Short.toUnsignedInt(buffer1.getShort());
                                                pPorts.add("" + pPort);
                                            }
                                        }
                                        if (pType == 16) //TXT, parsedRecord
                                            for (int r = 0; r < pLen2; ) {
                                                int rLen = parsedRecord[r] & 0xFF;
                                                ByteBuffer buffer5 = ByteBuffer.wrap(parsedRecord, r + 1, rLen);
                                                byte[] ipName5 = new byte[rLen];
                                                buffer5.get(ipName5);
                                                String pStr = new String(ipName5, StandardCharsets.ISO_8859_1);
                                                parsedTxtRecords.add(pStr);
                                                r += rLen + 1;
                                            }
                                    }// end of parsedRecord loop
                                    String parsedRecords = "";
                                    String foundSP = null;
                                    String foundModel = null;
                                    String foundName = "";
                                    String foundDeviceID = null;
                                    String foundId = null;
                                    if (foundSrv >= 0) {
                                        // Joins the TXT strings as "[a, b, c]", the form every
                                        // pattern is matched against.
                                        parsedRecords = parsedTxtRecords.toString();
                                        if (serialPatterns.get(foundSrv).length() > 0) {
                                            foundSP = (new RegexExtractor()).extract(serialPatterns.get(foundSrv), parsedRecords);
                                            if (foundSP == null || foundSP.length() == 0)
                                                foundSrv = -1;
                                        }
                                    }
                                    String[] records;
                                    if (foundSrv >= 0) {
                                        if (modelPatterns.get(foundSrv).length() > 0) {
                                            if (modelPatterns.get(foundSrv).startsWith("NOMODEL"))
                                                foundModel = modelPatterns.get(foundSrv).replace("NOMODEL=","");
                                            else {
                                                foundModel = (new RegexExtractor()).extract(modelPatterns.get(foundSrv), parsedRecords);
                                                if (foundModel == null || foundModel.length() == 0)
                                                    foundSrv = -1;
                                            }
                                        }
                                    }
                                    if (foundSrv >= 0) {
                                        if (deviceIdPatterns.get(foundSrv).length() > 0) {
                                            // "regex%@MACCOLON" splits into the regex and the
                                            // marker, while a plain regex stays a single element.
                                            String[] rules = deviceIdPatterns.get(foundSrv).split("%@");
                                            if (rules.length > 1)
                                                records = deviceIdPatterns.get(foundSrv).split("%@");
                                            else
                                                records = rules;
                                            String currentRecord = records[0];
                                            foundDeviceID = (new RegexExtractor()).extract(currentRecord, parsedRecords);
                                            if (foundDeviceID != null && rules.length > 1 && rules[1].equals("MACCOLON")) {
                                                String updated = "";
                                                for (int r = 0; r < foundDeviceID.length(); r++) {
                                                    updated += foundDeviceID.substring(r, r + 2);
                                                    if (r < 10)
                                                        updated += ":";
                                                    r++;
                                                }
                                                foundDeviceID = updated;
                                            }
                                        }
                                    }
                                    if (foundSrv >= 0) {
                                        if (idPatterns.get(foundSrv).length() > 0) {
                                            foundId = (new RegexExtractor()).extract(idPatterns.get(foundSrv), parsedRecords);
                                        }
                                    }
                                    if (foundSrv >= 0) {
                                        if (namePatterns.get(foundSrv).length() > 0) {
                                            // Looks up the SRV record whose second label is this
                                            // service type and returns its first label. If no such
                                            // record exists, get(-1) throws and is caught below.
                                            if (namePatterns.get(foundSrv).equals("SERVICENAME"))
                                                foundName = pNames.get(pNames2.indexOf(serviceTypes.get(foundSrv)));
                                            else {
                                                foundName = (new RegexExtractor()).extract(namePatterns.get(foundSrv), parsedRecords);
                                                if (foundName == null || foundName.length() == 0)
                                                    foundSrv = -1;
                                            }
                                        }
                                    }
                                    if (foundSrv >= 0 && foundModel != null) {
                                        // Always uses the port of the first SRV record that had
                                        // data.
                                        String prt = pPorts.get(0);
                                        foundName = foundName.replace("'","");
                                        if (foundDeviceID == null)
                                            foundDeviceID = "null";
                                        if (foundName == null)
                                            foundName = "null";
                                        if (foundId == null)
                                            foundId = "null";
                                        // Fields are joined by "======": source, model,
                                        // "port,serial", id, name and device id. Missing values
                                        // appear as the text "null".
                                        String addToList = "MDNS======" + packetFrom + "======" + foundModel + "======" + prt + "," + foundSP + "======" + foundId + "======" + foundName + "======" + foundDeviceID;
                                        if (MyAV.sharedMessageList != null)
                                            MyAV.sharedMessageList.add(addToList);
                                    }

                                    if (foundSrv < 0) //no matched service
                                        for (int p = 0; p < parsedServiceRecords.size(); p++) {
                                            String pn = parsedServiceRecords.get(p);
                                            if (pn != null) {
                                                records = pn.split("\\.");
                                                parsedRecords = parsedTxtRecords.toString();
                                                // Takes exactly 17 characters, the length of
                                                // "aa:bb:cc:dd:ee:ff". "mac=" is checked second, so
                                                // it wins when both keys appear. Fewer than 17
                                                // remaining characters throws and is caught below.
                                                if (parsedRecords.contains("deviceid="))
                                                    foundDeviceID = parsedRecords.substring((parsedRecords.indexOf("deviceid=") + 9), (parsedRecords.indexOf("deviceid=") + 9 + 17));
                                                if (parsedRecords.contains("mac="))
                                                    foundDeviceID = parsedRecords.substring((parsedRecords.indexOf("mac=") + 4), (parsedRecords.indexOf("mac=") + 4 + 17));
                                                if (MyAV.sharedMessageList != null) {
                                                    if (foundName != null)
                                                        foundName = foundName.replace("'","");
                                                    if (foundDeviceID == null)
                                                        foundDeviceID = "null";
                                                    if (foundName == null)
                                                        foundName = "null";
                                                    if (foundId == null)
                                                        foundId = "null";
                                                    // The name field here is foundName followed directly
                                                    // by foundId.
                                                    String addToList = "MDNS======" + packetFrom + "======" + records[0] + "======" + "" + 0 + "======" + foundId + "======" + foundName + foundId + "======" + foundDeviceID;
                                                    MyAV.sharedMessageList.add(addToList);
                                                }
                                            }
                                        }
                                } //aCount check
                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                            } catch (BufferOverflowException e) {
                                e.printStackTrace();
                            } catch (BufferUnderflowException e) {
                                e.printStackTrace();
                            }
                        } //if
                        else {
                            // Sleeps 70 ms between checks while the network is not ready or no
                            // socket exists.
                            try {
                                Thread.sleep(70);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } // end while 1
                    if (NetworkState.multicastSocket != null)
                        NetworkState.multicastSocket.close();
                } //end while 2
                System.out.println("MDNS===ENDING-MDNS ");
            } //run
        }).start();
    }

    /**
     * Builds a name from PTR record data. Literal labels are appended as they are, and a pointer
     * appends "." plus the name read from the whole message. Example: 03 "abc" c0 0c gives "abc."
     * followed by the name at offset 12.
     */
    public String readDnsName(byte[] txt, byte[] buf) {
        String parsedName0 = "";
        for (int c = 0; c < txt.length; c++) { //parse name from buf at offset
            int parsedLen0 = 0xff & txt[c];
            // Lengths 0x40 to 0xbf match neither branch and are skipped one byte at a time.
            if (parsedLen0 < 0x40) {
                ByteBuffer buffer5 = ByteBuffer.wrap(txt, c+1, parsedLen0);
                byte[] ipName5 = new byte[parsedLen0];
                buffer5.get(ipName5);
                parsedName0 += new String(ipName5, StandardCharsets.ISO_8859_1);
                c += parsedLen0;
            }
            if (parsedLen0 >= 0xc0) {
                int offset0 =0;
                offset0 = txt[c+1] & 0xFF;
                if (parsedLen0 >= 0xc1) {
                    offset0 = (parsedLen0 - 0xc0) * 256 + offset0;
                }
                if (buf[offset0] != 0xc0) {
                    parsedName0 += "." + readNameAt(offset0, buf);
                    c++;
                }
            }
        }//end of name parse
        return parsedName0;
    }

    /**
     * Reads a name starting at a message offset. Example at offset 12, with bytes 04 "dev1" 05
     * "local" 00: the first label gives "dev1", q moves to 16, buf[17] = 5 adds ".local", q moves
     * to 22, and buf[23] = 0 stops the loop, returning "dev1.local".
     */
    public String readNameAt(int offset, byte[] buf) {
        String pName;
        int q = offset;
        int pLen = buf[q] & 0xFF; //parsedRecord at first offset value
        byte[] ipName = new byte[pLen];
        System.arraycopy(buf, q+1, ipName, 0, pLen);
        pName = new String(ipName, StandardCharsets.ISO_8859_1);
        q += pLen;
        // Stops when fewer than four bytes remain after q, so the reads at q+1 and q+2 stay inside
        // buf.
        while (q +3 < buf.length) {
            pLen = buf[q+1] & 0xFF; //offset if 0xc0, length if not
            if (pLen >= 0xc0) {
                int next = buf[q+2] & 0xFF;
                if (pLen >= 193)
                    next += (pLen - 192) * 256;
                // Each followed pointer must have a smaller offset than the one before, so
                // recursion always ends.
                if (next < offset) //compression pointers refer to earlier names only
                    pName += "." + readNameAt(next, buf);
                break;
            } else if (pLen == 0x00 || pLen > 0x3f) {
                break;
            }
            ipName = new byte[pLen];
            System.arraycopy(buf, q+2, ipName, 0, pLen);
            pName += "." + new String(ipName, StandardCharsets.ISO_8859_1);
            q += pLen + 1;
        }
        return pName;
    }
}
