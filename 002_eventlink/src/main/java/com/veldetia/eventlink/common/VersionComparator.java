/*
 * Orders Versioned objects newest first by comparing their versions in reverse.
 */
package com.veldetia.eventlink.common;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class VersionComparator {
    
    private VersionComparator() {}

    public static final Comparator<Versioned> DESC = new Comparator<Versioned>() {

        @Override
        public int compare(Versioned o1, Versioned o2) {
            return o2.getVersion().compareTo(o1.getVersion());
        }

    };

    public static void sortByVersionDesc(List<? extends Versioned> objects) {
        // Sorts the list in place; Collections.sort is stable, so items with equal versions keep
        // their relative order.
        Collections.sort(objects, DESC);
    }
    
}
