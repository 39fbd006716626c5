/*
 * Shows another user's profile in a WebView, loaded from a server URL built from that user's id
 * and the logged-in user's id from the first Reg row. The shown user's id, name and picture come
 * from the launching intent and are kept in fields. The chat button, the photo bridges and the
 * refresh button read those fields. Page scripts reach native code through the object registered
 * as "qiai", which shows toasts, copies text and opens the photo, payment or next-user views.
 */
package com.zennetra.yy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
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
 * 用户资料页面
 */
public class UserinfoActivity extends Activity implements View.OnClickListener {
    /**
     * Static so other classes can read it; any instance sets it true in onResume and false in
     * onPause.
     */
    public static boolean isForeground = false;


    TextView tv;
    WebView wv;
    /**
     * Rebuilt by each init run. The refresh button reloads it, so after goxiayiwei it points at
     * the new user.
     */
    String URL = "";
    String partyuid;
    String partyname;
    String partypic;
    private ContentResolver resolver;
    private Button refreshButton;
    private Button backButton;
    private Button sayHelloButton;
    private Button xiayiweiButton;
    private ArrayList<Reg> Reg = new ArrayList<Reg>();
    Handler handler;
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userinfo);
        resolver = getContentResolver();
        Reg = DbDataOperation.getReg(resolver);
        if (Reg.size() > 0) {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            tv = (TextView) findViewById(R.id.txt_view_user);
            partyuid = bundle.getString("partyuid");
            partyname = bundle.getString("partyname");
            partypic = bundle.getString("partypic");
            init();
        } else {
            Toast.makeText(this, "请先登陆！", Toast.LENGTH_LONG).show();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void init() {


        // Example: with partyuid 42 and stored user id 7 this is the base string plus
        // "6.php?uid=42&myuid=7"; partyuid is concatenated as given.
        URL = getString(R.string.str_gethttp_url) + "6.php" + "?uid="
                + partyuid + "&myuid=" + Reg.get(0).getRuserid();
        wv = (WebView) findViewById(R.id.webview_id);
        wv.getSettings().setJavaScriptEnabled(true);
        // Each init run, including those from goxiayiwei, registers a fresh bridge and
        // WebViewClient under the same name and re-binds the buttons.
        wv.addJavascriptInterface(new WebAppInterface(this), "qiai");
        wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!Tools.openOtherSite(UserinfoActivity.this, url))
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

        refreshButton = (Button) findViewById(R.id.btn_fresh);
        refreshButton.setOnClickListener(this);
        backButton = (Button) findViewById(R.id.btnBackDetailed);
        backButton.setOnClickListener(this);
        sayHelloButton = (Button) findViewById(R.id.btnliaotian);
        sayHelloButton.setOnClickListener(this);
        xiayiweiButton = (Button) findViewById(R.id.btnxiayiwei);
        xiayiweiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both ids pass through jsStringContent so they fit inside the single-quoted
                // script literals. Digits pass through unchanged, so ids 7 and 42 give
                // getxiayiwei('7','42').
                wv.loadUrl("javascript:getxiayiwei('"
                        + jsStringContent(String.valueOf(Reg.get(0).getRuserid())) + "','"
                        + jsStringContent(String.valueOf(partyuid)) + "')");
            }
        });

        // With no network the bundled connect.html asset is shown instead; the refresh button
        // repeats this check.
        if (!Tools.checkNetworkInfo(this)) {
            wv.loadUrl("file:///android_asset/connect.html");
        } else {
            wv.loadUrl(URL);
        }
    }

    private static String jsStringContent(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    public class WebAppInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c) {
            mContext = c;
        }

        public void dazhaohu() {
            Toast.makeText(mContext, "打招呼成功！等待ta的回复吧", 500).show();
        }

        public void jiahaoyou() {


            Toast.makeText(mContext, "已成功添加关注", 500).show();

        }

        public void quxiaohaoyou() {
            Toast.makeText(mContext, "已取消关注", 500).show();
        }

        @SuppressWarnings("deprecation")
        public void copy(String txt) {
            ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clip.setText(txt);
            Toast.makeText(mContext, "已复制", 500).show();
        }

        /**
         * goshowphoto and goshowpic both open ShowphotoActivity for the current partyuid, and each
         * puts "1" in the extra it does not use.
         */
        public void goshowphoto(String photoid) {
            Intent intent = new Intent(mContext, ShowphotoActivity.class);
            intent.putExtra("partyuid", partyuid);
            intent.putExtra("photoid", photoid);
            intent.putExtra("url", "1");
            startActivity(intent);
        }

        public void alert() {
            Toast.makeText(mContext, "已邀请成功！", 500).show();
        }

        public void goshowpic(String url) {
            Intent intent = new Intent(mContext, ShowphotoActivity.class);
            intent.putExtra("partyuid", partyuid);
            intent.putExtra("url", url);
            intent.putExtra("photoid", "1");
            startActivity(intent);
        }

        public void gopay() {
            Intent intent = new Intent(mContext, PayActivity.class);
            startActivity(intent);
        }

        /**
         * Bridge calls arrive on a WebView background thread. So the fields are set here first,
         * and init is posted with runOnUiThread because it touches views and rebuilds the URL from
         * these fields.
         */
        public void goxiayiwei(String uid, String name, String pic) {
            partyuid = uid;
            partyname = name;
            partypic = pic;
            runOnUiThread(new Runnable() {
                public void run() {
                    init();
                }
            });
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // Passes the same three extras this screen received, so chat follows whichever user is
            // currently shown.
            case R.id.btnliaotian:
                Intent intent = new Intent(this, LiaotianActivity.class);
                intent.putExtra("partyuid", partyuid);
                intent.putExtra("partyname", partyname);
                intent.putExtra("partypic", partypic);
                startActivity(intent);
                break;
            case R.id.btnBackDetailed:
                finish();
                break;
            case R.id.btn_fresh:

                if (!Tools.checkNetworkInfo(this)) {
                    wv.loadUrl("file:///android_asset/connect.html");
                } else {
                    wv.loadUrl(URL);
                }
                break;

        }
    }


    @Override
    public void onResume() {
        super.onResume();
        isForeground = true;
        StatService.onResume(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        isForeground = false;
        StatService.onPause(this);
    }

}
