/*
 * Builds a request signature by merging the given parameters with a fixed partner entry, sorting
 * them by name and hashing them with a key.
 */
package net.sourceforge.gallarel;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class Rsing {
    // Builds "k1=v1&k2=v2&...&" sorted by key, appends the signing key and returns the upper-case MD5.
    public static String GetSing(List<NameValuePair>parms) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        HashMap<String, Object> hashMap = new HashMap<>();
        // Because this is stored before the loop, a parameter named "partner" overwrites it, and a
        // repeated name keeps only its last value.
        hashMap.put("partner","YOUR_PARTNER_ID");
        for(int i=0;i<parms.size();i++){
            hashMap.put(parms.get(i).getName(),parms.get(i).getValue());
        }
        Object[] keys = hashMap.keySet().toArray();
        // Sorting the String keys makes the signature independent of list order, so ("b","a") is
        // signed as "a=...&b=...&".
        Arrays.sort(keys);
        for (Object key : keys) {
            sb.append(key);
            sb.append('=');
            sb.append(hashMap.get(key));
            sb.append('&');
        }
        // The key follows the last '&', as in "a=1&b=2&KEY".
        sb.append("YOUR_APP_KEY");
        String appSign = MD5.getMessageDigest(sb.toString().getBytes("UTF-8")).toUpperCase();
        return appSign;
    }
}
