// Stand-in for the maker's shared library, which can't be had: it only logs.
package extra2020.MyCommon;

import android.app.Activity;
import android.content.Intent;

public class MyInOut2020 {
    public static void dealIntentFromTimer(Intent intent) {
        MyCommon2020.NSLog("intent from timer: " + intent);
    }

    public static void setAchievementView(Activity activity, int which) {
        MyCommon2020.NSLog("achievement view " + which + " on " + activity.getClass().getSimpleName());
    }
}
