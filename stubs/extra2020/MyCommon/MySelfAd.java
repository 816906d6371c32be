// Stand-in for the maker's shared ad library, which can't be had: it shows no ad, it logs.
package extra2020.MyCommon;

import android.app.Activity;

public class MySelfAd {
    public static void loadAdToViewContr(Activity activity) {
        MyCommon2020.NSLog("ad stand-in: own ad for " + activity.getClass().getSimpleName());
    }
}
