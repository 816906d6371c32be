// Stand-in for the maker's shared library, which can't be had: the Application base class.
package extra2020.MyCommon.MyApp;

import android.app.Application;

public class MyApp2020 extends Application {
    public static String replaceByToken(String source, String token, String replacement) {
        return source.replace(token, replacement);
    }
}
