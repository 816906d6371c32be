/*
 * Shows an info screen with six fixed rows: name, version, developer, privacy policy, contact and
 * rating. The labels are in Japanese when the default locale's language is Japanese, and in
 * English otherwise. Tapping the rating row opens the app's store page, with a fallback to the web
 * address when no store app handles the link. Tapping the privacy row reveals a WebView that loads
 * the policy page on the first tap only. Back hides that WebView before leaving the screen. Row
 * text sizes are derived from the screen width in onCreate.
 */
package com.briviren.cameraeffect;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import extra2020.MyCommon.MyCommon2020;

import java.util.List;
import java.util.Locale;

public class InfoActivity extends AppCompatActivity {

    /**
     * Caches a row's two TextViews on the row itself, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView title;
        TextView subtitle;
    }

    /**
     * Rows come from rowCount and fixed text by position, not from the list passed to the
     * constructor.
     */
    public class InfoAdapter extends BaseAdapter {
        LayoutInflater inflater = null;

        public InfoAdapter(List<String> list_Data, Context c) {
            inflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            return rowCount;
        }

        @Override
        public Object getItem(int position) {
            // Rows carry no data object. Click handling uses only the position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int pos, View child, ViewGroup parent) {
            final ViewHolder viewHolder;

            // A null child means there is no recycled row, so a new one is inflated and its holder
            // is stored in the tag.
            if (child == null) {
                child = inflater.inflate(R.layout.inforow, null);
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) child.findViewById(R.id.txt_info1);
                viewHolder.subtitle = (TextView) child.findViewById(R.id.txt_info2);
                child.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) child.getTag();
            }

            final TextView labelView1 = viewHolder.title;
            final TextView labelView2 = viewHolder.subtitle;

            // The sizes are in raw pixels and are set at the end of onCreate, before the list
            // first lays out its rows.
            labelView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
            labelView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtitleTextSize);

            Locale loc = Locale.getDefault();


            // Only the language code decides. Any other language falls through to English.
            if (loc.getLanguage().equals("ja")) {
                switch (pos) {
                    case 0:
                        labelView1.setText("APP名");
                        labelView2.setText("写真加工ツール【無料版】");
                        break;
                    case 1:
                        labelView1.setText("バージョン");
                        labelView2.setText("4.3");
                        break;
                    case 2:
                        labelView1.setText("開発");
                        labelView2.setText("サンプルソフト");
                        break;
                    // Case labels must be constants. These final int fields have constant
                    // initializers, so they qualify.
                    case privacyRowIndex:
                        labelView1.setText("");
                        labelView2.setText("プライバシーポリシー");
                        break;
                    case 4:
                        labelView1.setText("ご意見");
                        labelView2.setText("support@mail.example");
                        break;
                    case rateRowIndex:
                        labelView1.setText("評価へ");
                        labelView2.setText("★★★");
                        break;
                    default:
                        break;
                }
            } else {
                switch (pos) {
                    case 0:
                        labelView1.setText("name");
                        labelView2.setText("Beauty Image Pip Camera");
                        break;
                    case 1:
                        labelView1.setText("version");
                        labelView2.setText("4.3");
                        break;
                    case 2:
                        labelView1.setText("developed");
                        labelView2.setText("by SampleSoft");
                        break;
                    case privacyRowIndex:
                        labelView1.setText("");
                        labelView2.setText("Privacy Policy");
                        break;
                    case 4:
                        labelView1.setText("contact");
                        labelView2.setText("support@mail.example");
                        break;
                    case rateRowIndex:
                        labelView1.setText("go to Rate");
                        labelView2.setText("★★★");
                        break;
                    default:
                        break;
                }
            }
            child.setBackgroundResource(R.drawable.info_cell_bg);
            // Alpha 130 of 255 makes the cell background about half opaque.
            child.getBackground().setAlpha(130);

            return child;
        }
    }

    int titleTextSize, subtitleTextSize;

    /**
     * Must match the positions handled in getView's switch, which are 0 to 5.
     */
    public final int rowCount = 6;

    public final int privacyRowIndex = 3;
    public final int rateRowIndex = 5;
    public WebView privacyWebView;

    @Override
    public void onBackPressed() {
        // The first back press only hides an open policy page.
        if (privacyWebView != null && privacyWebView.getVisibility() == View.VISIBLE) {
            privacyWebView.setVisibility(View.INVISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        // Hides whichever action bar this activity has.
        if (getActionBar() == null) {
            getSupportActionBar().hide();
        } else {
            getActionBar().hide();
        }

        ListView listView = (ListView) this.findViewById(R.id.listview_info);
        listView.setAdapter(new InfoAdapter(null, this));
        // A fully transparent divider, so rows show no line between them.
        listView.setDivider(new ColorDrawable(Color.parseColor("#00FFFFFF")));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parentView, View itemView, int pos, long id) {
                switch (pos) {
                    case rateRowIndex: {
                        // The market: scheme opens the store app directly on this package.
                        Uri ratingUri = Uri.parse("market://details?id=" + getPackageName());
                        final Intent ratingIntent = new Intent(Intent.ACTION_VIEW, ratingUri);
                        ratingIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        try {
                            startActivity(ratingIntent);
                        } catch (ActivityNotFoundException e) {
                            // Used when no app handles market: links.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                        }
                        break;
                    }
                    case privacyRowIndex: {
                        // The WebView is found and loaded only on the first tap. Later taps just
                        // show it again.
                        if (privacyWebView == null) {
                            privacyWebView = (WebView) findViewById(R.id.web_policy);
                            privacyWebView.setWebViewClient(new WebViewClient() {
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    // Returning false keeps link navigation inside the WebView.
                                    return false;
                                }
                            });

                            privacyWebView.loadUrl("http://apps-policy.example/privacy-policy.html");
                        }
                        privacyWebView.setVisibility(View.VISIBLE);

                        break;
                    }
                    default:
                        break;
                }

            }
        });

        // Must come before scaleToScreen. On a 1080-pixel screen this gives 47 and 45 pixels.
        Global.initScreenMetrics();
        titleTextSize = Global.scaleToScreen(22);
        subtitleTextSize = Global.scaleToScreen(21);

    }

    @Override
    protected void onDestroy() {
        if (privacyWebView != null) {
            // Frees the WebView if the policy page was ever opened.
            privacyWebView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(Global.logTag, "activity 1 onPause!");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(Global.logTag, "info activity 1 onResume!");
    }

    @Override
    protected void onStart() {
        super.onStart();
        MyCommon2020.viewControlChangedTo_withInter(InfoActivity.this, true);

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

}
