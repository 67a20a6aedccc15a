/*
 * Shows a web page in a WebView. The URL arrives through createIntent under KEY_URL, and onCreate
 * shows a toast and finishes at once when that extra is absent. A bottom bar offers back, forward,
 * refresh or stop, and a menu to open the current page in a browser or copy its address. The
 * WebChromeClient keeps isLoading and the refresh and progress icons in step with load progress,
 * and the refresh click reads that flag to choose between stopping and reloading. Back key presses
 * walk the WebView history before leaving the screen.
 */
package com.miveto.speedtopic.ui.activitys;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.helpers.LogUtil;
import com.miveto.speedtopic.ui.base.BaseActivity;
import com.miveto.speedtopic.ui.widget.ActionSheet;

public class CommonWebActivity extends BaseActivity {

    private ImageView imgRefleshBtn;
    private ProgressBar processLoading;

    private WebView webview;

    /**
     * Extra key shared by createIntent and onCreate.
     */
    private static final String KEY_URL = "key_url";
    private String targetUrl;

    /**
     * True while load progress is below 100.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_common_web);

        // initComponent, initWebView and bindEvent run only when the URL extra is present.
        if(getIntent() != null && getIntent().hasExtra(KEY_URL)){
            this.targetUrl = getIntent().getStringExtra(KEY_URL);
            LogUtil.d(TAG, "targetUrl: " + this.targetUrl);

            initComponent();
            initWebView();
            bindEvent();
        }  else {
            Toast.makeText(context, "出错了", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Builds the intent form that onCreate accepts; url reaches loadUrl unchanged.
     */
    public static Intent createIntent(Context context, String url){
        Intent intent = new Intent(context, CommonWebActivity.class);
        intent.putExtra(KEY_URL, url);
        return intent;
    }

    private void initComponent(){
        initNavgationBar();
        webview = (WebView)findViewById(R.id.webview);

        imgRefleshBtn = (ImageView)findViewById(R.id.img_reflesh_btn);
        processLoading = (ProgressBar)findViewById(R.id.process_loading);
    }

    private void bindEvent(){
        ivNavLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The navigation button closes the screen outright, unlike the back key, which
                // walks the page history first.
                finish();
            }
        });

        findViewById(R.id.img_goback_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back and forward buttons do nothing at either end of the history.
                if(webview.canGoBack()){
                    webview.goBack();
                }
            }
        });

        findViewById(R.id.img_forward_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(webview.canGoForward()){
                    webview.goForward();
                }
            }
        });

        findViewById(R.id.layout_reflesh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The refresh button stops the page while it is loading and reloads it otherwise.
                // isLoading is kept by onProgressChanged, and cleared here on a stop.
                if(isLoading){
                    webview.stopLoading();
                    isLoading = false;
                    imgRefleshBtn.setVisibility(View.VISIBLE);
                    processLoading.setVisibility(View.INVISIBLE);
                }else{
                    webview.reload();
                }
            }
        });

        findViewById(R.id.img_more_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTheme(R.style.ActionSheetStyleIOS7);
                ActionSheet sheetView = new ActionSheet(context);
                sheetView.setCancelButtonTitle("取消");
                // The order of these items sets the positions handled in mSheetItemClickListener:
                // 0 opens the page in a browser and 1 copies its address.
                sheetView.addItems("用浏览器打开", "复制链接地址");
                sheetView.setItemClickListener(mSheetItemClickListener);
                sheetView.setCancelableOnTouchMenuOutside(true);
                sheetView.showMenu();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Only a back press with history in the WebView is consumed; any other press goes to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN && webview.canGoBack()) {

            webview.goBack();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void initWebView(){
        WebSettings settings = webview.getSettings();
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        // JavaScript runs for every page loaded here.
        settings.setJavaScriptEnabled(true);

        //设置为显示整个页面
        settings.setUseWideViewPort(true);
        //缩放到屏幕的大小
        settings.setLoadWithOverviewMode(true);

        // Returning false lets the WebView load each link itself rather than passing it to another
        // app. Only the WebResourceRequest overload, which is called from API 21 on, is
        // overridden.
        webview.setWebViewClient(new WebViewClient(){
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }
        });
        webview.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The page title replaces the navigation bar title.
                tvNavTitle.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress reaches 100 at the end of a load. Any lower value marks the page as
                // loading and shows the progress bar in place of the refresh icon.
                if(newProgress == 100){
                    isLoading = false;
                    imgRefleshBtn.setVisibility(View.VISIBLE);
                    processLoading.setVisibility(View.INVISIBLE);
                }else{
                    isLoading = true;
                    imgRefleshBtn.setVisibility(View.INVISIBLE);
                    processLoading.setVisibility(View.VISIBLE);
                }
            }
        });

        try {
            webview.loadUrl(targetUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }

        webview.requestFocus();

    }

    private void copy() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // getUrl is null before any page commits, so the requested URL is copied instead.
        ClipData clip = ClipData.newPlainText("webview_url", webview.getUrl() != null ? webview.getUrl() : targetUrl);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, "已经复制到剪切板", Toast.LENGTH_SHORT).show();
    }

    ActionSheet.MenuItemClickListener mSheetItemClickListener = new ActionSheet.MenuItemClickListener() {
        @Override
        public void onItemClick(int itemPosition) {
            switch (itemPosition){
                case 0: {
                    // Before a page has committed the WebView has no URL; the requested one is opened.
                    String url = webview.getUrl() != null ? webview.getUrl() : targetUrl;
                    if(!url.startsWith("http://") && !url.startsWith("https://")){
                        url = "http://" + url;
                    }
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    break;
                }
                case 1: {
                    copy();
                    break;
                }
            }
        }
    };
}
