/*
 * Returns one item's field list from the browse history. It first finds the history list whose
 * first entry's first field matches the playlist ID, then the entry in that list whose first field
 * equals objID. It returns null if either search fails.
 */
package app.dlna.ui;

import com.ixveren.myav.MyAV;

import java.util.ArrayList;
import java.util.List;

public class PlaylistLookup 
{

	public List<String> findPlaylistEntry(String objID, String playListID)
	{
		// subList(0, 1).toString() renders as "[id]", so the ID is bracketed to compare; "12"
		// becomes "[12]".
		String pID="["+playListID+"]";
		List<List<String>> currentLists=new ArrayList<List<String>>();
		
		// the first entry of each nested list identifies its playlist
		for(int i=0;i<MyAV.dlnaItemListHistory.size();i++)
		{
			String obiddf=null;
			if (MyAV.dlnaItemListHistory.get(i).get(0).subList(0, 1)!=null)
			{
				obiddf=MyAV.dlnaItemListHistory.get(i).get(0).subList(0, 1).toString();
			System.out.println("MANGO==Checking pID="+playListID+" obiddf="+obiddf);
			if (obiddf!=null)
			{
				if (obiddf.equals(pID))
				{
					currentLists=MyAV.dlnaItemListHistory.get(i);
					break;
				}
			}
			}
		}

		for(int j=0;j<currentLists.size();j++)
		{
			String entryID=currentLists.get(j).get(0);
			if ((entryID!=null)&&(entryID.equals(objID)))
			{
				return currentLists.get(j);
			}			
		}
		
		return null;
	}


	
}
