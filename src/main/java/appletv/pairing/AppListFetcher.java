/*
 * Watches one TV's shared receive buffer on a background thread and decrypts each framed record
 * with that TV's decryption key. When the plaintext starts with a fixed five-byte tag, its
 * length-prefixed id/name pairs become a JSON app list. Input arrives through
 * NetworkState.packetBuffers[tvInt], which is filled elsewhere. Output replaces the content of
 * NetworkState.messageBuilders[tvInt] with three spaces followed by the JSON. The loop keeps
 * running only while ChaCha20Crypt.decKeys[tvInt] is set and NetworkState.pendingCount is not 1.
 */
package appletv.pairing;

import android.app.Activity;
import android.content.Context;

import app.state.NetworkState;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class AppListFetcher
{
   /**
    * Indexed by tvInt like the other per-TV arrays, so TV indices must stay below 100;
    * startListening only clears a slot here.
    */
   public static String[] appLists=new String[100];

    /**
     * Gives the TV a fresh 100000-byte heap buffer, so the fetcher's change detection starts from
     * an all-zero array at position 0.
     */
    public void resetBuffer(int tvInt)
    {
        //Create a packetbuffer for storing receieved TCP packets

        ByteBuffer.allocate(100000);
        NetworkState.packetBuffers[tvInt]=ByteBuffer.allocate(100000);

        ((Buffer) NetworkState.packetBuffers[tvInt]).clear();
        // put advances the position by 10000; the following clear sets it back to 0 and the limit
        // back to capacity.
        NetworkState.packetBuffers[tvInt].put(new byte[10000]);

        ((Buffer) NetworkState.packetBuffers[tvInt]).clear();
    }

    /**
     * Clears this TV's stored list and buffer, then returns at once; all parsing happens on the
     * started thread.
     */
    public  void startListening(  Activity a, Context con, int tvInt)
    {
        //set the main app list null for this tv , and reset its buffer
        appLists[tvInt]=null;
        resetBuffer(tvInt);

        Thread getAppListThread = new Thread()
        {
            public void run()
            {

                // The writer's buffer position is the only signal of new data, so this snapshot is
                // compared against it after each wait.
                int bufferPosition=	NetworkState.packetBuffers[tvInt].position();


                // Read offset into the backing array, kept across wake-ups so each pass resumes
                // after the last fully handled record.
                int i=0; //BUFFEROFF
                // Both stop conditions are checked only between outer passes, not while the inner
                // wait below is polling.
                while(NetworkState.pendingCount!=1&&ChaCha20Crypt.decKeys[tvInt]!=null)
                {



                    //Keep looping waiting for packet
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Polls every 200 ms until the position differs from the last snapshot.
                    while(bufferPosition== NetworkState.packetBuffers[tvInt].position())
                    {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }

                    bufferPosition=	 NetworkState.packetBuffers[tvInt].position();

                    int b=0;

                    byte[] workingBuffer= NetworkState.packetBuffers[tvInt].array();

                    // b stays 0 when i is past the array, which skips the record loop entirely.
                    if(i<workingBuffer.length)
                    {
                        b = (int) workingBuffer[i] & 0xff;
                    }
                    // A zero byte at i means nothing has been written there yet, since the buffer
                    // starts zero-filled.
                    while (b != 0x0)
                    {
                        int startIndex = i;
                        b = (int) workingBuffer[i] & 0xff;

                        // Only records whose first byte is 0x08 are parsed; any other byte leaves
                        // i unchanged and the startIndex check ends the scan.
                        if (b == 0x08) {


                            workingBuffer= NetworkState.packetBuffers[tvInt].array();

                            // Bytes i+2 and i+3 hold the big-endian payload length; for example,
                            // 0x01 0x2C gives 300.
                            ByteBuffer bb = ByteBuffer.wrap(workingBuffer, i+2, 2);
                            bb.order(ByteOrder.BIG_ENDIAN);

                            int packetLen8 =  Short.toUnsignedInt(bb.getShort());

                            if((packetLen8>0)&&(packetLen8<90000))
                            {

                                byte[] my41 = new byte[4];
                                System.arraycopy(workingBuffer, i, my41, 0, 4);
                                int nextOffset=i+packetLen8;

                                // Needs 100 spare bytes past the record end; otherwise i is not
                                // moved and the record is retried on a later pass.
                                if (nextOffset + 100 < workingBuffer.length) {

                                          byte[] my4 = new byte[packetLen8];
                                          i=i+4;
                                          // decrypt with a null nonce uses and advances this TV's
                                          // counter, so records must be handled in the order they
                                          // were encrypted.
                                          System.arraycopy(workingBuffer, i, my4, 0, packetLen8);

                                    // The 4 header bytes are the AAD
                                    my4= new ChaCha20Crypt().decrypt(my4,null,  tvInt, my41);
                                    // The payload started 4 bytes after i, so the next record
                                    // begins at i + 4 + packetLen8.
                                    nextOffset=nextOffset+4;

                                    // A failed decrypt returns null and the record is skipped, but
                                    // i still moves past it.
                                    if (my4!=null&&my4.length>=5&&my4[0] == (byte) 0xE3 && my4[1] == (byte) 0x42 && my4[2] == (byte) 0x5F && my4[3] == (byte) 0x63 && my4[4] == (byte) 0xEF) {

                                        int k = 5;

                                        Boolean finished = false;

                                        String myJSon = "{\"applist\":[";

                                        while (finished == false)
                                        {
                                            // Each field is a length byte offset by 64, then that
                                            // many bytes; 0x43 means 3 bytes. An id field is
                                            // followed by a name field in the same form.
                                            int len = k < my4.length ? ((int) my4[k] & 0xff) - 64 : 0;
                                            int len2Pos = k + 1 + len;
                                            int nextLen2 = (len >= 1 && len2Pos < my4.length) ? ((int) my4[len2Pos] & 0xff) - 64 : -1;

                                            // Stops at the first pair that is empty or would run
                                            // past the plaintext, then drops the last character
                                            // (the comma after the final entry) and closes the
                                            // JSON.
                                            if (len < 1 || nextLen2 < 0 || len2Pos + 1 + nextLen2 > my4.length) {
                                                finished = true;
                                                myJSon = myJSon.substring(0, myJSon.length() - 1) + "]}";

                                            } else {
                                                byte[] payloadRecord = new byte[len];

                                                //Update k to the key start point
                                                k++;

                                                System.arraycopy(my4, k, payloadRecord, 0, len);

                                                k=k+len;

                                                int len2 = ((int) my4[k] & 0xff) - 64;
                                                byte[] payloadRecord2 = new byte[len2];

                                                System.arraycopy(my4, k+1, payloadRecord2, 0, len2);
                                                k=k+len2+1;



                                                // The name loses quotes and commas before going into
                                                // the JSON; s3 also drops spaces and hyphens and is
                                                // lowercased for the image name, so "My TV-App"
                                                // becomes "mytvapp".
                                                String s2 = new String(payloadRecord2, StandardCharsets.UTF_8);
                                                s2=s2.replace("'", "").replace(",", "");
                                                String s3 = s2;
                                                s3 = s3.replace(" ", "");
                                                s3 = s3.replace("-", "");
                                                s3 = s3.toLowerCase(Locale.ROOT);
                                                String s6 = new String(payloadRecord, StandardCharsets.UTF_8);
                                                // Ids with this prefix get an extra prefix on their
                                                // image name.
                                                if(s6.startsWith("com.apple"))
                                                {s3="apple_"+s3;}
                                                // These two ids are left out of the list.
                                                if(!s6.equals("com.apple.TVSettings")&&!s6.equals("com.apple.TVSearch")) {
                                                    String s4 = "https://www.tvapps.example/app/chan/app_" + s3 + ".webp";
                                                    myJSon = myJSon + "{\"appid\":\"" + s6 + "\",\"name\":\"" + s2 + "\",\"imgurl\":\"" + s4 + "\"},";
                                                }
                                            }

                                        }

                                        // Replaces rather than appends to this TV's message text.
                                        NetworkState.messageBuilders[tvInt].setLength(0);

                                        NetworkState.messageBuilders[tvInt].append("   " + myJSon);
                                        System.out.println("APPLETV==R StringsAndThings.lines[tn] =" + NetworkState.messageBuilders[tvInt].toString().replace("\r", "").replace("\n", "") );

                                    }

                                    // Advances past the record whether or not it decoded to an app
                                    // list.
                                    i=nextOffset;
                                }
                            }
                        }
                        // No progress means an unknown leading byte or an incomplete record, so
                        // leave the scan and wait for more data.
                        if (i == startIndex)
                        {
                            break;
                        }
                    }


                }
            }
        };
        getAppListThread.start();
    }


}
