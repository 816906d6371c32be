// Stand-in for the maker's shared library, which can't be had: logging and the ad switches.
package extra2020.MyCommon;

import android.app.Activity;
import android.util.Log;

import com.briviren.cameraeffect.Global;

public class MyCommon2020 {
    public static boolean toShowAdmob = false;

    public static void NSLog(String message) {
        Log.i(Global.logTag, message);
    }

    /** A free app shows ads. */
    public static boolean is_admob_on() {
        return true;
    }

    public static void viewControlChangedTo_withInter(Activity activity, boolean withInter) {
        NSLog("ad stand-in: " + activity.getClass().getSimpleName() + " shown, withInter=" + withInter);
    }
}
