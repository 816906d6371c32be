/*
 * Robolectric tests for the start, the about screen, the intent hand-off in MainActivity and the
 * set and map helpers zzb and zzg. Each test builds activities with buildActivity(...).setup(),
 * which runs them through create, start and resume, and then reads the activities they started
 * from the activity shadow. Global.isJapanese and MyPerform.arr_some are static and are reset
 * after every test, so a locale or a waiting entry from one test never reaches the next.
 */
package com.briviren.cameraeffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.util.zzb;
import com.google.android.gms.common.util.zzg;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import extra2020.MyCommon.MyPerform;

/** The start, the about screen, ResultTextView, the intent hand-off and zzb/zzg. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * The application Robolectric created from the manifest; the cast holds only if that
     * application is Global.
     */
    private final Global app = (Global) RuntimeEnvironment.getApplication();

    @After
    public void resetStatics() {
        Global.isJapanese = false;
        MyPerform.arr_some.clear();
    }

    private static String nextStartedClass(android.app.Activity activity) {
        // getNextStartedActivity removes the intent it returns from the shadow's queue; when
        // nothing was started it returns null, and this line throws NullPointerException.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static String lastLog(String prefix) {
        // Copies the tag's log list and walks it backwards, so the newest match wins: for prefix
        // "x: " and the messages "x: 1" and "x: 2" it returns "2".
        List<ShadowLog.LogItem> logs = new ArrayList<>(ShadowLog.getLogsForTag(Global.logTag));
        for (int i = logs.size() - 1; i >= 0; i--) {
            if (logs.get(i).msg.startsWith(prefix)) {
                return logs.get(i).msg.substring(prefix.length());
            }
        }
        // Null when no message under the tag starts with the prefix.
        return null;
    }

    @Test
    public void startSetsUpGlobalAndMainOpensAbout() {
        assertEquals("myinfo2020", Global.logTag);
        assertEquals(app.getFilesDir().toString(), Global.filesDir);
        assertNotNull(Global.menuKeyRunnable);
        assertNotNull(Global.backKeyRunnable);
        assertFalse(Global.isJapanese);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int id : new int[]{R.id.camera, R.id.galery, R.id.about}) {
            assertTrue(main.findViewById(id).isShown());
        }
        main.findViewById(R.id.about).performClick();
        assertEquals(InfoActivity.class.getName(), nextStartedClass(main));
    }

    private static TextView rowText(InfoActivity info, int row, int id) {
        ListView list = info.findViewById(R.id.listview_info);
        // Asks the adapter for a fresh row view instead of a laid-out child, so any row can be
        // read, whether or not it is on screen.
        return list.getAdapter().getView(row, null, list).findViewById(id);
    }

    @Test
    @Config(qualifiers = "w1080dp")
    public void aboutShowsSixEnglishRowsSizedToTheScreen() {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        ListView list = info.findViewById(R.id.listview_info);
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("version", rowText(info, 1, R.id.txt_info1).getText().toString());
        assertEquals("Privacy Policy", rowText(info, 3, R.id.txt_info2).getText().toString());
        assertEquals("go to Rate", rowText(info, 5, R.id.txt_info1).getText().toString());
        // 1080 * 22 / 500 and 1080 * 21 / 500, rounded down
        assertEquals(47, rowText(info, 0, R.id.txt_info1).getTextSize(), 0);
        assertEquals(45, rowText(info, 0, R.id.txt_info2).getTextSize(), 0);

        // ResultTextView: as tall as the screen width times 0.0625
        View row = list.getChildAt(0);
        // A laid-out child is used here because only views that went through layout have a height;
        // 1080 times 0.0625 is 67.5, kept as 67.
        assertEquals(67, row.findViewById(R.id.txt_info1).getHeight());
        assertEquals(67, row.findViewById(R.id.txt_info2).getHeight());
    }

    @Test
    @Config(qualifiers = "ja")
    public void aJapaneseLocaleGivesJapaneseRows() {
        // The ja qualifier applies before the application starts, so the flag is already set when
        // the test body runs.
        assertTrue(Global.isJapanese);
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        assertEquals("バージョン", rowText(info, 1, R.id.txt_info1).getText().toString());
        assertEquals("プライバシーポリシー", rowText(info, 3, R.id.txt_info2).getText().toString());
        assertEquals("評価へ", rowText(info, 5, R.id.txt_info1).getText().toString());
    }

    @Test
    public void policyRowShowsThePageAndBackHidesItBeforeLeaving() {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        ListView list = info.findViewById(R.id.listview_info);
        WebView policy = info.findViewById(R.id.web_policy);
        assertEquals(View.INVISIBLE, policy.getVisibility());

        // Row 3 is the privacy policy row; performItemClick takes the child view, its position and
        // its id.
        list.performItemClick(list.getChildAt(3), 3, 3);
        assertEquals(View.VISIBLE, policy.getVisibility());
        assertEquals("http://apps-policy.example/privacy-policy.html", shadowOf(policy).getLastLoadedUrl());

        // The first back only hides the page; the second back reaches the default handling and
        // finishes the activity.
        info.onBackPressed();
        assertEquals(View.INVISIBLE, policy.getVisibility());
        assertFalse(info.isFinishing());
        info.onBackPressed();
        assertTrue(info.isFinishing());
    }

    private void handle(String packageName, String scheme) {
        // Registers a made-up activity that answers ACTION_VIEW in the default category for one
        // scheme, so intent resolution finds a handler for that scheme.
        ComponentName component = new ComponentName(packageName, packageName + ".View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    @Test
    public void rateRowOpensTheStoreOrItsWebPage() throws Exception {
        // With checkActivities on, an intent that no activity answers throws instead of being
        // recorded, so the set of registered handlers decides what gets started.
        shadowOf(app).checkActivities(true);
        handle("browser.example", "http");
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        ListView list = info.findViewById(R.id.listview_info);

        // Only an http handler exists at this point, and the test expects the web page address as
        // the started intent's data.
        list.performItemClick(list.getChildAt(5), 5, 5);
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=com.briviren.cameraeffect"),
                shadowOf(info).getNextStartedActivity().getData());

        // Once a market handler exists, the same click is expected to start the store intent with
        // the NO_HISTORY flag.
        handle("store.example", "market");
        list.performItemClick(list.getChildAt(5), 5, 5);
        Intent store = shadowOf(info).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.briviren.cameraeffect"), store.getData());
        assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
    }

    @Test
    public void whileSomethingWaitsMainHandsIntentsOffAndANewIntentIsRead() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Any entry in arr_some counts as something waiting; the click is then expected to log the
        // intent instead of starting it.
        MyPerform.arr_some.add("waiting");
        main.findViewById(R.id.about).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        String uri = new Intent(main, InfoActivity.class).toUri(0);
        // The log holds the toUri(0) form of the intent with its "#Intent;" marker removed, as the
        // replace shows.
        assertEquals(uri.replace("#Intent;", ""), lastLog("handed off: "));

        MyPerform.arr_some.clear();
        main.findViewById(R.id.about).performClick();
        assertEquals(InfoActivity.class.getName(), nextStartedClass(main));

        Intent fromTimer = new Intent("timer");
        // newIntent calls onNewIntent, and getIntent afterwards shows that the activity keeps the
        // new intent as its own.
        controller.newIntent(fromTimer);
        assertEquals(fromTimer, main.getIntent());
        // Pausing and resuming is expected to log the kept intent's toString after the "intent
        // from timer: " prefix.
        controller.pause().resume();
        assertEquals(fromTimer.toString(), lastLog("intent from timer: "));
    }

    @Test
    public void zzbKeepsEachElementOnceAndMergesAnotherZzb() {
        zzb<String> set = new zzb<>();
        assertTrue(set.add("a"));
        // A second add of an equal element returns false and leaves the set unchanged.
        assertFalse(set.add("a"));
        zzb<String> other = new zzb<>(2);
        other.add("a");
        other.add("b");
        assertTrue(set.addAll(other));
        // addAll returns true only when something new goes in: merging the same set a second time
        // changes nothing, and a list with "c" twice adds a single "c".
        assertFalse(set.addAll(other));
        assertTrue(set.addAll(Arrays.asList("c", "c")));
        assertEquals(Set.of("a", "b", "c"), set);
    }

    @Test
    public void zzgGivesReadOnlySetsAndMapsOfDistinctArguments() {
        Set<String> three = zzg.zza("x", "x", "y");
        assertEquals(Set.of("x", "y"), three);
        assertThrows(UnsupportedOperationException.class, () -> three.add("z"));
        assertEquals(Set.of("a", "b", "c"), zzg.zzb("a", "b", "a", "c", "b"));

        String[] many = new String[400];
        for (int i = 0; i < many.length; i++) {
            // i % 300 gives e0 to e99 twice and e100 to e299 once, so the 400 arguments hold 300
            // distinct strings.
            many[i] = "e" + (i % 300);
        }
        Set<String> large = zzg.zzb(many);
        assertEquals(300, large.size());
        assertThrows(UnsupportedOperationException.class, () -> large.add("z"));

        // Two pairs with the same key keep the later value, 2.
        Map<String, Integer> two = zzg.zza("k", 1, "k", 2);
        assertEquals(Map.of("k", 2), two);
        Map<String, Integer> six = zzg.zza("a", 1, "b", 2, "c", 3, "d", 4, "e", 5, "f", 6);
        assertEquals(6, six.size());
        // Six pairs build a six-entry map that, like the sets, rejects changes.
        assertThrows(UnsupportedOperationException.class, () -> six.put("g", 7));
    }
}
