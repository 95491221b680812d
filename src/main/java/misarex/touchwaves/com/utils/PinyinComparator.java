/*
 * Orders CityEntity items by their getAZ() label, with "@" always first and "#" always last; other
 * labels compare as strings, e.g. "B" before "C".
 */
package misarex.touchwaves.com.utils;

import java.util.Comparator;

import misarex.touchwaves.com.entity.CityEntity;

public class PinyinComparator implements Comparator<CityEntity> {

    @Override
    public int compare(CityEntity lhs, CityEntity rhs) {
        // Equal labels are checked first, so "@" against "@" gives 0 rather than -1.
        if (lhs.getAZ().equals(rhs.getAZ())) {
            return 0;
        } else if (lhs.getAZ().equals("@")
                || rhs.getAZ().equals("#")) {
            return -1;
        } else if (lhs.getAZ().equals("#")
                || rhs.getAZ().equals("@")) {
            return 1;
        } else {
            return lhs.getAZ().compareTo(rhs.getAZ());
        }
    }
}
