// Stand-in for Google Play services' FreezableUtils (not served here): copies a buffer's items into a list.
package com.google.android.gms.common.data;

import java.util.ArrayList;

public class FreezableUtils {
    public static <E> ArrayList<E> freezeIterable(Iterable<E> iterable) {
        ArrayList<E> frozen = new ArrayList<E>();
        for (E item : iterable) {
            frozen.add(item);
        }
        return frozen;
    }
}
