// Stand-in for the maker's shared library, which can't be had: the intent hand-off list.
package extra2020.MyCommon;

import java.util.ArrayList;
import java.util.List;

public class MyPerform {
    public static List<String> arr_some = new ArrayList<>();

    public static void myAct_doWith(String intentUri) {
        MyCommon2020.NSLog("handed off: " + intentUri);
    }
}
