/*
 * Insertion-ordered map that declares Parcelable so key/value pairs can be placed in a Bundle
 * under a key. The getBundle overloads put such a map into a new Bundle as a Parcelable. The
 * TaldaRio overload returns null for a null map. The HashMap overload copies the entries first and
 * always returns a Bundle.
 */
package com.taldario.framework.util;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class TaldaRio extends LinkedHashMap implements Parcelable {
    /**
     * Default Bundle key: the class's full name.
     */
    public static String key = "com.taldario.framework.util.TaldaRio";


    public TaldaRio() {
    }

    /**
     * @param mKey 默认为key(com.taldario.framework.util.TaldaRio) 也可为实例化的类的key
     * @param map
     * @return map为空时返回null
     */
    public static Bundle getBundle(String mKey, TaldaRio map) {
        // A null map gives a null Bundle, not an empty one.
        if (map != null) {
            Bundle mBundle = new Bundle();
            mBundle.putParcelable(mKey, map);
            return mBundle;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static Bundle getBundle(String mKey, HashMap map) {
        TaldaRio taldaRio = new TaldaRio();
        // A null or empty map still yields a Bundle holding an empty TaldaRio; copied entries
        // follow the HashMap's iteration order.
        if (map != null && map.keySet().size() > 0) {
            for (Object objkey : map.keySet()) {
                taldaRio.put(objkey, map.get(objkey));
            }
        }
        Bundle mBundle = new Bundle();
        mBundle.putParcelable(mKey, taldaRio);
        return mBundle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

}
