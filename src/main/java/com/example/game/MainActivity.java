/*
 * Shows one web page in a full-screen X5 WebView, picking the address from a list downloaded at
 * start-up and failing over to the next entry on load errors. onCreate starts getNewsInfo on a
 * worker thread, then runs initView and shows the loading dialog. The download result comes back
 * through runOnUiThread, fills urlList and calls getClipboardData, which makes the first load. A
 * code read from the clipboard and the current list index persist in the "config"
 * SharedPreferences, and loads append that code as a query parameter.
 */
package com.example.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity  {
    private WebView forumContext;
    /**
     * Set by onReceivedError and read, then cleared, by onPageFinished, so it only decides
     * visibility for the load that failed.
     */
    private boolean isError=false;
    private LinearLayout llUrl;
    private TextView btSure;
    private CommonLoadingDialog mProgressDialog;
    private EditText etUrl;
    private View tv_error;
    /**
     * Filled once from the downloaded file, one entry per line, and stays empty until that
     * download finishes on the UI thread.
     */
    private ArrayList<String> urlList=new ArrayList<>();
    /**
     * Working copy of the list position; the stored "indexUrl" preference, read through
     * getindexUrl, is what picks the address to load.
     */
    private int indexurl = 0;
    private TextView tv_title;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        // Only starts a thread; its result is posted to the UI thread, so it runs after this
        // onCreate returns, when initView has already set sharedPreferences and the views the
        // callback uses.
        getNewsInfo();
        initView();
        showLoadingDialog();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    public void showLoadingDialog() {
        if (isFinishing()) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog =  new CommonLoadingDialog(this);
        }
        try {
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.showDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Called from initView before the client is attached; enables JavaScript and DOM storage,
     * turns off caching and zoom, and fits the page to the screen width.
     */
    public void initWebViewSettings() {
        WebSettings webSetting = forumContext.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSetting.setAppCacheEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSetting.setSupportZoom(false);

        webSetting.setBuiltInZoomControls(false);
        webSetting.setDisplayZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setJavaScriptEnabled(true);

        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // getSettingsExtension may return null, so it is checked first; any exception from
        // setDisplayCutoutEnable is swallowed.
        if(forumContext.getSettingsExtension() != null) {
            try {
                forumContext.getSettingsExtension().setDisplayCutoutEnable(true);
            }catch (Exception e){}


        }
    }


    private void initView() {
        // Must run before any getcode or getindexUrl call, since both read this field.
        sharedPreferences = getSharedPreferences("config",MODE_PRIVATE);
        forumContext = findViewById(R.id.forum_context);
        llUrl = findViewById(R.id.ll_url);
        btSure = findViewById(R.id.bt_sure);
        tv_error = findViewById(R.id.tv_error);
        tv_title = tv_error.findViewById(R.id.tv_title);
        initWebViewSettings();
        forumContext.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished also fires after a failed load, so isError decides whether the
                // page or the error view stays visible; resetting it afterwards gives the next
                // load a clean start.
                if(isError){
                    forumContext.setVisibility(View.GONE);
                    tv_error.setVisibility(View.VISIBLE);
                }else {
                    forumContext.setVisibility(View.VISIBLE);
                    tv_error.setVisibility(View.GONE);
                }
                Log.e("加载失败Finished", url);
                if(mProgressDialog!=null&&mProgressDialog.isShowing()){
                    mProgressDialog.dismissDialog();
                }
                isError = false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link loads in this same WebView, and returning true keeps the WebView from
                // handling it itself. A stored code is appended with & or ? as needed: url "a?x=1"
                // with code "a b" becomes "a?x=1&code=a%20b".
                if(TextUtils.isEmpty(getcode())){
                    Log.e("访问下一个url", urlList.get(getindexUrl() ));
                    loadurl(url);
                }else {
                    Log.e("访问下一个url", urlList.get(getindexUrl() )+"?code="+getcode());
                    loadurl(url+(url.contains("?")?"&":"?")+"code="+encodedCode());
                }

                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.e("加载失败", description+"--------"+failingUrl);
                isError = true;
                forumContext.setVisibility(View.GONE);
                tv_error.setVisibility(View.VISIBLE);
                // Steps to the next list entry and wraps to 0 after the last: with 3 entries,
                // index 1 becomes 2 with a retry message, and index 2 becomes 0 with a plain error
                // message.
                if(getindexUrl() < urlList.size()-1){
                    indexurl = getindexUrl() + 1;
                    tv_title.setText("网络错误，正在重试...");
                }else {
                    tv_title.setText("网络错误");
                    indexurl = 0;
                }


                // The new index is stored before the reload, because getindexUrl reads the
                // preference, not indexurl.
                saveindexUrl(indexurl);
                if(TextUtils.isEmpty(getcode())){
                    Log.e("访问下一个url", urlList.get(getindexUrl() ));
                    loadurl(urlList.get(getindexUrl() ));
                }else {
                    Log.e("访问下一个url", urlList.get(getindexUrl() )+"?code="+getcode());
                    loadurl(urlList.get(getindexUrl() )+"?code="+encodedCode());
                }
            }

        });

    }
    /**
     * All loads go through here, and each one also hides the ll_url layout.
     */
    private void loadurl(String url){
        llUrl.setVisibility(View.GONE);
        if(forumContext!=null) {
            forumContext.loadUrl(url);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mProgressDialog!=null){
            mProgressDialog.dismissDialog();
        }
        // Clears the X5 caches and the clipboard when the activity goes away, then destroys the
        // WebView.
        QbSdk.clearAllWebViewCache(this,true);
        ClipBoardUtil.clear(getBaseContext());
        forumContext.destroy();
    }

    private void getClipboardData(){
        // Posting to the decor view defers the clipboard read to a later pass of the UI message
        // queue rather than running it inside the download callback.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                Log.i("剪切板参数", ClipBoardUtil.paste(getBaseContext()));
                // With an empty clipboard, the first load uses the stored index and, if one
                // exists, the stored code.
                if(TextUtils.isEmpty(ClipBoardUtil.paste(getBaseContext()))) {
                    if (TextUtils.isEmpty(getcode())) {
                        loadurl(urlList.get(getindexUrl()));
                    } else {
                        loadurl(urlList.get(getindexUrl()) + "?code=" + encodedCode());
                    }
                }else {
                    // Clipboard text is split on '|'. With at least five fields, field 3 is stored
                    // as the code only when field 1 equals MD5Util.encrypt of fields 2, 3 and 4
                    // joined; for "x|h|p|q|r", "q" is saved when h equals encrypt("pqr").
                    // Otherwise any earlier stored code stays in use.
                    String[] clipBoardData = ClipBoardUtil.paste(getBaseContext()).split("\\|");
                    if(clipBoardData.length>=5){
                        Log.e("MD5",MD5Util.encrypt(clipBoardData[2]+clipBoardData[3]+clipBoardData[4]));
                        if(clipBoardData[1].equals(MD5Util.encrypt(clipBoardData[2]+clipBoardData[3]+clipBoardData[4]))){
                            //正确的剪贴板参数
                            savecode(clipBoardData[3]);
                        }
                    }
                    // Stores the field indexurl, loads with the stored code appended, then clears
                    // the clipboard, so a later start finds it empty unless new text has been
                    // copied.
                    saveindexUrl(indexurl);
                    loadurl(urlList.get(getindexUrl())+"?code="+encodedCode());
                    ClipBoardUtil.clear(getBaseContext());
                }
            }
        });
    }

    /**
     * commit writes synchronously, and getcode reads the same named preferences, so the new code
     * is seen by the next load.
     */
    private void savecode(String code){
        SharedPreferences.Editor editor = getSharedPreferences("config", Context.MODE_PRIVATE).edit();
        editor.putString("code",code);
        editor.commit();
    }
    /**
     * Returns "" when no code has been saved, and callers treat that as having no code.
     */
    private String getcode(){

        return sharedPreferences.getString("code","");
    }
    private String encodedCode(){
        // Uri.encode percent-escapes the code so characters such as '&' or a space cannot break
        // the query string.
        return Uri.encode(getcode());
    }
    private void saveindexUrl(int index){
        SharedPreferences.Editor editor = getSharedPreferences("config", Context.MODE_PRIVATE).edit();
        editor.putInt("indexUrl",index);
        editor.commit();
    }
    private int getindexUrl(){
        int index = sharedPreferences.getInt("indexUrl",0);
        // Falls back to 0 when the stored index is past the end of the list; a stored 3 with a
        // 3-entry list gives 0, and with an empty list every stored index gives 0.
        return index < urlList.size() ? index : 0;
    }
    public void getNewsInfo(){
        // Network I/O is not allowed on the UI thread, hence the worker thread; the list address
        // comes from the url.list system property, with a built-in default.
        new Thread(){
            public void run(){
                try{
                    //定义请求url参数
                    URL url = new URL(System.getProperty("url.list", "https://urls.example/url.txt"));
                    //获取与服务器链接对象
                    HttpURLConnection connection = (HttpURLConnection) url
                            .openConnection();
                    //设置连接参数
                    connection.setRequestMethod("GET");
                    //连接服务器
                    connection.connect();
                    //获取返回值，默认是输入流
                    InputStream is = connection.getInputStream();
                    final ByteArrayOutputStream bo = new ByteArrayOutputStream();
                    byte[] bs = new byte[1024];

                    int len;
                    // Copies up to 1024 bytes per read into bo until read reports no more bytes.
                    while ((len = is.read(bs)) > 0) {
                        bo.write(bs, 0, len);
                    }
                    is.close();
                    connection.disconnect();

                    runOnUiThread(new Runnable(){
                        public void run(){
                            // One entry per line; split drops trailing empty strings, so "a\nb\n"
                            // gives two entries and an empty body gives one empty entry.
                            String[] data = bo.toString().split("\n");
                            Log.e("文件内容", data[0]);
                            for (int i=0;i<data.length;i++){
                                urlList.add(data[i]);
                            }
                            getClipboardData();
                            try {
                                bo.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }

                    });

                }catch (MalformedURLException e){
                    e.printStackTrace();
                }catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    // Connection and read failures land here, and only these switch the screen to
                    // the error view and hide the dialog; the two earlier catches only print.
                    e.printStackTrace();
                    runOnUiThread(new Runnable(){
                        public void run(){
                            if(mProgressDialog!=null&&mProgressDialog.isShowing()){
                                mProgressDialog.dismissDialog();
                            }
                            forumContext.setVisibility(View.GONE);
                            tv_error.setVisibility(View.VISIBLE);
                            tv_title.setText("网络错误");
                        }
                    });
                }

            }

        }.start();

    }









}
