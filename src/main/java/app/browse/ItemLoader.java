/*
 * Fetches one page of browse items for a group from the device, adds a row per item, then chains
 * to the next page. loadItems runs on its own thread: it waits on the shared MyAV.dlnaShuffle
 * flag, then sends an NLAL request built from the group code and a four-digit hex offset. It polls
 * CommandSender.sendAndMatch for an items block whose first value echoes the offset, parses it
 * with ResultXmlHandler and hands rows to RowBuilder. MyAV.layerDepth is the shared stop signal: 0
 * keeps polling, and 1 ends polling and skips row building.
 */
package app.browse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.activity.ComponentActivity;

import app.control.CommandSender;
import app.dlna.ui.HomeNavigator;
import app.state.NetworkState;

import parsing.ParsedResult;
import parsing.ResultXmlHandler;

import com.ixveren.myav.MyAV;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ItemLoader{

    /**
     * Stays 999 unless an accepted reply supplies a value; only 25 starts loading the next page.
     */
    int pageSize;
	/**
	 * A field separate from the offset parameter. It counts 4-second timeouts from 0 on each
	 * instance, so polling gives up on the fourth timeout.
	 */
	int offset = 0;
    String codeSuffix = "0019";
	String groupCode = "00";


	public void loadItems(final ComponentActivity activity,final Context context, final int layout,final int offset, final String groupCode) {

		Thread thread = new Thread(new Runnable() {
			public void run() {

                //PREFETCH---------------------------

                Bitmap bitmapfolder = MyAV.loadBitmap("folder_icon", MyAV.filesPath + "images/folder_icon.webp");
                BitmapDrawable drawableFolder = new BitmapDrawable(bitmapfolder);

                Bitmap bitmapmp3 = MyAV.loadBitmap("music_icon", MyAV.filesPath + "images/music_icon.webp");
                BitmapDrawable drawableMusic = new BitmapDrawable(bitmapmp3);

                Bitmap bitmapvideo = MyAV.loadBitmap("video_icon", MyAV.filesPath + "images/video_icon.webp");
                BitmapDrawable drawableVideo = new BitmapDrawable(bitmapvideo);

				ItemLoader.this.groupCode = groupCode;

				// Wait while another load is still running
				while (MyAV.dlnaShuffle == true && NetworkState.pendingCount > 1)
				{
					// Spins without sleeping until another loader clears dlnaShuffle or
					// pendingCount drops to 1 or below. Each pass sets layerDepth to 1, which
					// stops a loader that is still polling.
					MyAV.layerDepth=1;
				}
				// Claims the flag the wait above checks; it is cleared again before this thread
				// chains or ends.
				MyAV.dlnaShuffle = true;

				// Must be 0 for the poll loop below to run.
				MyAV.layerDepth = 0;
				MyAV.lastCommandText = "";
				MyAV.productFieldNames = null;
				
				pageSize = 999;

				// Pads to four hex digits: offset 25 gives "19", then "0019"; 300 gives "12c",
				// then "012c". Offsets of 65536 and up give five digits, unpadded.
				String realoffset = Integer.toHexString(offset);
				if(realoffset.length() == 3){
					realoffset="0"+realoffset;
				}
				if(realoffset.length() == 2){
					realoffset="00"+realoffset;
				}
				if(realoffset.length() == 1){
					realoffset="000"+realoffset;
				}
				long t1 =0;
				long t2 =0;

				t1 = new Date().getTime();
				t2 = new Date().getTime();

				MyAV.productFieldNames = null;

				//Send the first request for groupCode with the new offset; the reply carries the pageSize.
				String prefix = "NLAL" + "0000" + groupCode+realoffset ;
				// Example: groupCode "00" at offset 0 gives "NLAL00000000000019".
				String commandText = prefix + codeSuffix;
				// As in ItemClickListener, each command is wrapped in this layout's productTable
				// columns 5 and 6.
				CommandSender.send(activity,context, MyAV.productTable[layout][5] + commandText
						+ MyAV.productTable[layout][6], layout, commandText,
						9999, null, null);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();

				}

				Long tWait = new Date().getTime();

				ArrayList<String> rxItems1;
                ArrayList<String> rxA1;
                ArrayList<String> rxA2;

				rxItems1 = null;
				rxA1 = null;
				rxA2 = null;

				// Ends on a matching reply, on the retry limit, or when other code sets layerDepth
				// to 1, as ItemClickListener does on every tap.
				while (MyAV.layerDepth == 0) {

					// After four 4-second timeouts plus polling time, layerDepth is set to 1,
					// which also skips row building below.
					if ((new Date().getTime() - tWait) > 4000)
					{
						tWait = new Date().getTime();
						ItemLoader.this.offset++; //retry
						if (ItemLoader.this.offset > 3){MyAV.layerDepth = 1;break;}
						try {// Wait 700 ms before polling again
							Thread.sleep(700);
						} catch (InterruptedException e) {
							e.printStackTrace();

						}
					}

					// Takes the text after the last "<items" up to the next "</items>", so only
					// the latest block is used, with its attributes and the closing ">" still
					// attached.
					String result =  new app.device.CommandSender().sendAndMatch(activity,context,"((?<=<items)(?!.*<items)(.*?(?=</items>)))", layout, "", 0,9999, 999);

				
					
					// Captures the text after "status" up to the next "/"; it is used only for the
					// log line.
					String statusResult =  new app.device.CommandSender().sendAndMatch(activity,context,"(?<=status)(.*?(?=\\/))", layout, "", 0,9999, 999);
					
					if (statusResult != null){
						// Log a failure status
							if (statusResult.contains("status=\"fail"))
							{
								System.out.println(" FAIL="+statusResult);
							}
					}
					
					if (result != null && result.length() > 2) {

						// The match begins right after "<items", so prefixing "<rx " turns the
						// captured attributes and body into a single rx element.
						String s = "<rx " + result + "</rx>";
						// Literal "&amp;" becomes "and" and "&apos;" becomes a quote before
						// parsing. Any other entity or bare '&' makes the parse fail, which is
						// logged.
						s = s.replaceAll(";#", "");
						s = s.replaceAll("&apos;", "\'");
						s = s.replaceAll("&amp;", "and");

						SAXParserFactory spf = SAXParserFactory.newInstance();
						SAXParser sp = null;
						boolean parsedOk = false;
						try {
							sp = spf.newSAXParser();
							XMLReader xr = sp.getXMLReader();
							ResultXmlHandler myParser = new ResultXmlHandler();
							xr.setContentHandler(myParser); // Set the content handler of the XMLReader
							InputStream xis = new ByteArrayInputStream((s.getBytes())); // We need a InputStream
							xr.parse(new InputSource(xis)); // Parse the xml
							parsedOk = true;
						} catch (Exception e) {
							System.out.println("SAX Error===" + s);
						}

						// ResultXmlHandler.lastResult is static, so it is only read after a parse
						// that succeeded here.
						ParsedResult parser = parsedOk ? ResultXmlHandler.lastResult : null;
						if (parser != null) {
							rxItems1 = parser.titles();
							rxA1 = parser.values();
							rxA2 = parser.types();

						}

						// Accepts the reply only if its first value equals the requested offset in
						// decimal, e.g. "25" for a request at 25, so replies for other pages keep
						// the loop going. The second value becomes pageSize, and parseInt throws
						// on a non-number.
						if (rxA1 != null && rxA1.size() > 1 && rxA1.get(0).equals(offset + "")) {
							MyAV.lastCommandText = result;

							pageSize = Integer.parseInt(rxA1.get(1) + "");
							/*
							 * If page size is 25 the next page is requested
							 * at the end.
							 */
							break;
						}

						MyAV.productFieldNames = null;
					}

					// No accepted reply yet, so the same request is sent again and the loop waits
					// 650 ms before reading.
					CommandSender.send(activity,context, MyAV.productTable[layout][5] + commandText
							+ MyAV.productTable[layout][6], layout, commandText,
							9999, null, null);
					try {
						Thread.sleep(650);
					} catch (InterruptedException e) {
						e.printStackTrace();

					}
				}

				// Add rows for the received items starting at offset
				if(MyAV.layerDepth == 0) {
                    // layerDepth 0 here means the loop left through the match break, which needs a
                    // successful parse, so rxItems1 and rxA2 are set. rxA2 must have at least as
                    // many entries as there are titles.
                    final int size = rxItems1.size();
                    for (int i = 0; i < size; i++) {
                        // Row indexes continue across pages: item 3 of the page at offset 25 gets
                        // index 28.
                        final int idx = offset + i;
                        final String title = rxItems1.get(i) + "";
                        int type_ = pageSize;

                        /**
                         * Pages after the first are always passed a page size of 25.
                         */
                        if (offset > 0) {
                            type_ = 25;
                        }
                        final String itemType = rxA2.get(i) + "";

                        if(offset==0) {
                            // Runs once for every item on the first page.
                            new HomeNavigator().updateTile(activity ,context,"");
                        }
                        new RowBuilder().addRow(activity ,context, idx + "", title, type_, layout + "", itemType, drawableFolder, drawableMusic);
                    }
                }

				/*
				 * Check if result contains a full page here
				 */

				if (pageSize == 25 && MyAV.layerDepth == 0) {
					// The flag is cleared before chaining so the next loader's wait can pass. The
					// next page runs on a new instance and thread, so its retry counter starts
					// again at 0.
					MyAV.dlnaShuffle = false;
					new ItemLoader().loadItems(activity ,context, layout, offset + 25, groupCode);
				} else {
					MyAV.dlnaShuffle = false;
				}

				activity.runOnUiThread(new Runnable() {
					public void run() {

					}
				});

			}
		});
		thread.start();
	}


}
