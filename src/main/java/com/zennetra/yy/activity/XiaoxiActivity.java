/*
 * Lists entries for one tag in a WebView. The tag comes from the launching intent, and the server
 * page 2.php is loaded with that tag and the logged-in user's id from the first Reg row. Page
 * scripts call back through the "qiai" bridge to open a chat screen or a user's profile, passing
 * the other user's id, name and picture. The refresh button rebuilds the same URL, and Baidu
 * StatService records each resume and pause.
 */
package com.zennetra.yy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zennetra.yy.R;
import com.zennetra.yy.bean.Reg;
import com.zennetra.yy.sqlite.DbDataOperation;
import com.zennetra.yy.util.Tools;

import java.util.ArrayList;

/**
 * 按 tag 显示消息类列表的页面
 */
public class XiaoxiActivity extends Activity implements View.OnClickListener {


    TextView tv;
    WebView wv;


    private ContentResolver resolver;
    private Button refreshButton;
    private Button backButton;

    private ArrayList<Reg> Reg = new ArrayList<Reg>();
    /**
     * Read from the "tag" extra before the login check, so it is set even when init is skipped; it
     * is placed into the URL as given.
     */
    private String Tag = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xiaoxi1);
        resolver = getContentResolver();
        Reg = DbDataOperation.getReg(resolver);
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        Tag = b.getString("tag");
        // Without a stored row only a toast appears, so wv stays null and the buttons are never
        // bound.
        if (Reg.size() > 0) {
            init();
        } else {
            Toast.makeText(this, "请先登陆！", Toast.LENGTH_LONG).show();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void init() {
        tv = (TextView) findViewById(R.id.txt_view_user);
        wv = (WebView) this.findViewById(R.id.webview_id);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.addJavascriptInterface(new WebAppInterface(this), "qiai");
        wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true in both branches stops the WebView from handling the link itself.
                // When Tools.openOtherSite returns false, the link loads here.
                if (!Tools.openOtherSite(XiaoxiActivity.this, url))
                    wv.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }
        });
        if (!Tools.checkNetworkInfo(this)) {
            wv.loadUrl("file:///android_asset/connect.html");
        } else {
            // Example: tag "a" and user id 7 load the base string plus "2.php?tag=a&uid=7".
            // onClick builds the identical string, so the two must change together.
            wv.loadUrl(getString(R.string.str_gethttp_url) + "2.php" + "?tag="
                    + Tag + "&uid=" + Reg.get(0).getRuserid());
        }
        refreshButton = (Button) this.findViewById(R.id.btn_fresh);
        refreshButton.setOnClickListener(this);
        backButton = (Button) this.findViewById(R.id.btnBackDetailed);
        backButton.setOnClickListener(this);
    }

    public class WebAppInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * Opens LiaotianActivity with the extras UserinfoActivity also passes for chat, plus "pic"
         * from the fourth argument.
         */
        public void sayHello(String partuid, String partname, String partpic,
                              String pic) {
            Intent intent = new Intent(mContext, LiaotianActivity.class);
            intent.putExtra("partyuid", partuid);
            intent.putExtra("partyname", partname);
            intent.putExtra("partypic", partpic);
            intent.putExtra("pic", pic);
            startActivity(intent);
        }

        /**
         * Sends the three extras UserinfoActivity.onCreate reads, so that screen loads this user's
         * profile.
         */
        public void goUserInfo(String partyuid, String partyname, String partypic) {
            Intent intent = new Intent(mContext, UserinfoActivity.class);
            intent.putExtra("partyuid", partyuid);
            intent.putExtra("partyname", partyname);
            intent.putExtra("partypic", partypic);
            startActivity(intent);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBackDetailed:
                finish();
                break;
            case R.id.btn_fresh:

                // Same offline fallback as init: connect.html replaces the server page when
                // Tools.checkNetworkInfo returns false.
                if (!Tools.checkNetworkInfo(this)) {
                    wv.loadUrl("file:///android_asset/connect.html");
                } else {
                    wv.loadUrl(getString(R.string.str_gethttp_url) + "2.php"
                            + "?tag=" + Tag + "&uid=" + Reg.get(0).getRuserid());
                }
                break;

        }
    }


    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
