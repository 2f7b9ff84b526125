/*
 * Reads artist, song title and album from the device's replies on a background thread and shows
 * them as one line in the text view with id 50104. Each field comes from a separate sendAndMatch
 * call. The joined string is stored in the nowPlaying field, which the UI runnable then reads.
 */
package app.browse;

import android.content.Context;
import android.widget.TextView;

import androidx.activity.ComponentActivity;


public class NowPlayingLoader{

    String nowPlaying;

	public void loadNowPlaying(final ComponentActivity activity, final Context context, final int layoutIdx) {

		Thread thread = new Thread(new Runnable() {
			public void run() {

                nowPlaying = null;

                // Retrieve song information
                String artistName=  new app.device.CommandSender().sendAndMatch(activity, context, "(?<=NAT)(?!.*NAT)(.*?(?=;))", layoutIdx, "", 0, 9999, 999);
                // Each regex takes the text after the last occurrence of its tag (NAT, NTI or NAL)
                // up to the next ";".
                String songName=  new app.device.CommandSender().sendAndMatch(activity, context, "(?<=NTI)(?!.*NTI)(.*?(?=;))", layoutIdx, "", 0, 9999, 999);
                String albumName=  new app.device.CommandSender().sendAndMatch(activity, context, "(?<=NAL)(?!.*NAL)(.*?(?=;))", layoutIdx, "", 0, 9999, 999);

                // Missing fields become empty strings, so the joined line never contains "null".
                if (albumName ==null){
                    albumName = "";
                }
                if (artistName == null){
                    artistName ="";
                }
                if (songName == null){
                    songName = "";
                }
                // Joined in the order artist, album, song; removing "---" runs means artist "A",
                // album "---" and song "S" give "A -  - S".
                nowPlaying = artistName+ " - " +albumName + " - " +songName;
                nowPlaying=nowPlaying.replace("---","");

				activity.runOnUiThread(new Runnable() {
					public void run() {

						  // Nothing happens if the view is not in the current layout.
						  TextView txt = (TextView) activity.findViewById(50104);

						  if (txt!=null)
						     if (nowPlaying!=null) {
						      	txt.setText(nowPlaying);
						    	}
					}
				});
			}
		});
		thread.start();
	}

   }
