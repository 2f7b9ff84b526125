package app.discovery;

import com.ixveren.myav.MyAV;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects every position in MyAV.deviceMacs whose entry equals the given string; the result is
 * empty for a null string, a missing or empty list, or no match.
 */
public class IndexFinder {

    public List<Integer> findIndices(String str) {

        List<Integer> indices = new ArrayList<Integer>();

        if (str != null) {
            if (MyAV.deviceMacs != null && MyAV.deviceMacs.size() >= 1) {

                int index = MyAV.deviceMacs.indexOf(str);
                // The scan starts at the first match, since no earlier index can equal str.
                if (index < 0) return indices;

                while (index < MyAV.deviceMacs.size()) {

                    if (MyAV.deviceMacs.get(index) != null && MyAV.deviceMacs.get(index).equals(str)) {

                        indices.add(index);
                    }

                    index++;
                }
            }
        }

        return indices;
    }

}
