/*
 * The Application subclass that holds app-wide state. In onCreate it sets statics: the app
 * context, log tag, files path, Runnables that simulate the menu and back keys, and a flag for a
 * Japanese locale. Each instance also holds the selected index, color and bitmap. scaleToScreen
 * depends on initScreenMetrics, which needs appContext, so both work only after onCreate has run.
 */
package com.briviren.cameraeffect;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import android.support.multidex.MultiDex;

import extra2020.MyCommon.MyApp.MyApp2020;

import java.util.Locale;
import java.util.Random;

public class Global extends MyApp2020 {

    private static Context appContext;
    public static Random random = new Random();

    private static Global instance;

    @Override
    protected void attachBaseContext(Context base) {
        // Super attaches the base context before this instance is passed to MultiDex.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public static Context getAppContext() {
        return appContext;
    }

    //app로그에 특정태그를 붙이려면 이 변수를 설정하면 됩니다!
    public static String logTag;
    public static String filesDir;

    public static Runnable menuKeyRunnable;
    public static Runnable backKeyRunnable;

    // 장치에 대한 Metrics변수
    static DisplayMetrics displayMetrics;
    /**
     * Zero until initScreenMetrics runs, and scaleToScreen returns 0 before that.
     */
    static int screenWidth;

    //500길이를 얻으면 이것을 해당 화면길이로 늘려서 돌려친다.
    public static int scaleToScreen(int in500) {
        // Multiplies before dividing, with integer math. Example: a 1080-pixel screen and 22 give
        // 23760 / 500 = 47.
        return screenWidth * in500 / 500;
    }

    public static void initScreenMetrics() {
        displayMetrics = getAppContext().getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
    }
    public static boolean isJapanese = false;


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        logTag = "myinfo2020";
        filesDir = getFilesDir() + "";

        // 메뉴키, 백키 입력을 흉내낸다
        menuKeyRunnable = new Runnable() {
            @Override
            public void run() {
                // sendKeyDownUpSync blocks until the key is handled, so these Runnables must run
                // off the main thread.
                new Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_MENU);
            }
        };
        backKeyRunnable = new Runnable() {
            @Override
            public void run() {
                new Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
            }
        };

        // Only the language code is compared, so any Japanese region counts.
        if (Locale.getDefault().getLanguage().equals("ja")) {
            Global.isJapanese = true;
        }

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    private int selectedIndex = 0;

    /**
     * Shared default color, red until setColor is called.
     */
    private int color = Color.RED;

    Bitmap selectedBitmap;


    public Bitmap getSelectedBitmap() {
        return selectedBitmap;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setSelectedBitmap(Bitmap selectedBitmap) {
        this.selectedBitmap = selectedBitmap;
    }

    public SelectedImageActivity selectedImageActivity;
}
