/*
 * Builds an AdRequest with the builder's defaults and nothing added.
 */
package ts.zac.dmes;

import com.google.android.gms.ads.AdRequest;

public class ad_request {

    public static AdRequest get_adRequest() {
        return new AdRequest.Builder().build();
    }
}
