package app.discovery;

import com.ixveren.myav.MyAV;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects every position in MyAV.uniqueIdList whose entry equals the given string; the result is
 * empty for a null string, a missing or empty list, or no match.
 */
public class IndexFinder {

    public List<Integer> findIndices(String str) {

        List<Integer> indices = new ArrayList<Integer>();

        if (str != null) {
            if (MyAV.uniqueIdList != null && MyAV.uniqueIdList.size() >= 1) {

                int index = MyAV.uniqueIdList.indexOf(str);
                // The scan starts at the first match, since no earlier index can equal str.
                if (index < 0) return indices;

                while (index < MyAV.uniqueIdList.size()) {

                    if (MyAV.uniqueIdList.get(index) != null && MyAV.uniqueIdList.get(index).equals(str)) {

                        indices.add(index);
                    }

                    index++;
                }
            }
        }

        return indices;
    }

}
