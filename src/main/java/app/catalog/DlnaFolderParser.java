/*
 * Looks up a saved DLNA listing in MyAV.dlnaItemListHistory by its first cell and returns a
 * shallow copy of it, or null when no entry matches.
 */
package app.catalog;

import com.ixveren.myav.MyAV;

import java.util.ArrayList;
import java.util.List;

public class DlnaFolderParser {
	
	public ArrayList<List<String>> findRow(String title) {
		int nestedListOfListsIndex = 0;
		ArrayList<List<String>>  pathList = new ArrayList<List<String>>();
		
		for (ArrayList<List<String>> nestedListOfList : MyAV.dlnaItemListHistory) {	
			
			if (nestedListOfList.get(0).subList(0, 1) != null) {
				// The title must be in List.toString form: a first row ["Movies", ...] yields
				// "[Movies]", so only "[Movies]" matches; each entry needs a non-empty first row.
				if (nestedListOfList.get(0).subList(0, 1).toString().equals(title)) {
					pathList.addAll(MyAV.dlnaItemListHistory.get(nestedListOfListsIndex));
					return pathList;
				}
			}
			nestedListOfListsIndex++;
		}
		
		return null;
	}
}
