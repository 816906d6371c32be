// Stand-in for the maker's shared ad library, which can't be had: it shows no ad, it logs.
package extra2020.AdmobTEMP;

import extra2020.MyCommon.MyCommon2020;

public class CommonGoogleAds {
    public static void try_show_inter() {
        MyCommon2020.NSLog("ad stand-in: interstitial");
    }
}
