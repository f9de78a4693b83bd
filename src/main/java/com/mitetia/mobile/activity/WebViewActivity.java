/*
 * Hosts the portal web app in an FsWebView and connects it to native features. onCreate sets up
 * the web view's status callbacks and loads either a deep-link URI or the portal start URL. It
 * then copies WebView cookies into the OkHttp cookie jar, starts an update check once storage
 * permission is granted, and registers a download-complete receiver that onDestroy unregisters. A
 * file input on the page is held as a pending ValueCallback until a camera or gallery result
 * answers it, or resetUploadMsg clears it. Full-screen video goes into a separate layout with
 * forced orientation, and the back key walks page history before a double-press exit.
 */
package com.mitetia.mobile.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.mitetia.mobile.R;
import com.mitetia.mobile.broadcast.DownloadCompleteBroadcastReceiver;
import com.mitetia.mobile.constant.Constants;
import com.mitetia.mobile.javascript.JavascriptBridge;
import com.mitetia.mobile.network.builtin.DefaultCookieJar;
import com.mitetia.mobile.update.UpdateCenter;
import com.mitetia.mobile.util.FileCopyUtils;
import com.mitetia.mobile.util.FileUtils;
import com.mitetia.mobile.util.UIUtils;
import com.mitetia.mobile.view.FsWebView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import rx_activity_result2.RxActivityResult;

public class WebViewActivity extends BaseActivity {

    private FsWebView webView;
    private ProgressBar progressBar;
    private JavascriptBridge mJavascriptBridge;
    /**
     * Set to the time of each onPause.
     */
    private Date pauseDate;

    /**
     * url is the portal start URL assigned in initWebView; type comes from the intent's "type"
     * extra, and startLoadURL sends a POST only when it equals "post".
     */
    private String url, type;

    /**
     * Pending file-chooser callbacks, single-Uri and Uri-array forms; each is nulled right after
     * it is answered so a result is delivered once.
     */
    private ValueCallback<Uri> uploadMsg;
    private ValueCallback<Uri[]> uploadMsg5;

    /**
     * Where the camera app is told to write; onCaptureActivityResult checks that this file exists
     * before handing it to the page.
     */
    private File mCurrentPhotoFile;
    private File photoDirectory;

    /**
     * Time of the last back press that showed the exit toast; starting at 0 means the first press
     * always shows the toast.
     */
    private long exitTime = 0;

    private DownloadCompleteBroadcastReceiver downloadCompleteReceiver;

    /**
     * mCustomView is non-null exactly while full-screen video is shown, and onShowCustomView and
     * onHideCustomView test it to decide whether to act.
     */
    private View mCustomView;
    private FrameLayout videoLayout;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        hideActionBar();
        initWebView();
        startLoadURL();
        syncCookie();
        checkUpdate();
        registerBroadcastReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A deep link is loaded once: loadFromURI drops the intent's data URI after loading it, so
        // here only a link not yet shown is loaded and the current page stays.
        loadFromURI();
        // indexOf > 0 matches the login path anywhere after the scheme; on that page the password
        // field is emptied through jQuery each time the activity resumes.
        String url = webView.getUrl();
        if (url != null && url.indexOf("/app/assets/user/login.html") > 0) {
            webView.loadUrl("javascript:$('input[type=\"password\"]').val('');");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handle the back button
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            back();
        }
        return false;
    }

    @Override
    protected void onPause() {
        // The bridge is paused before super.onPause so it runs while the activity is still in its
        // resumed state.
        mJavascriptBridge.onPause();
        pauseDate = new Date();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerBroadcastReceiver in onCreate; the web view is destroyed after the
        // receiver is removed.
        unregisterReceiver(downloadCompleteReceiver);
        webView.destroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                //横屏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                //竖屏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
        }
    }

    /**
     * Chooses one of three cases by the current URL. Off the portal index page with history, it
     * goes back. Off the index with no history, it replaces the location with the start URL,
     * adding no history entry. On the index, or with a null URL, it needs two presses within 2000
     * ms to exit: a press at t=0 shows the toast, one at t=1500 exits, and one at t=2500 shows the
     * toast again.
     */
    private void back() {
        if (webView.getUrl() != null
                && webView.getUrl().indexOf("https://portal.example/app/assets/portal/index.html") < 0
                && webView.canGoBack()) {
            webView.goBack();
        } else if (webView.getUrl() != null
                && webView.getUrl().indexOf("https://portal.example/app/assets/portal/index.html") < 0
                && !webView.canGoBack()) {
            webView.loadUrl("javascript:window.location.replace('" + url + "');");
        } else {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                // Before finishing, the page is switched to its first tab and the exit flag
                // inherited from BaseActivity is set.
                webView.loadUrl("javascript:FXUI.setIndexTab(0);");
                exit = true;
                finish();
            }
        }
    }

    private void initWebView() {
        // Captured photos are saved here, so the directory is created up front.
        photoDirectory = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
        if (!photoDirectory.exists()) {
            photoDirectory.mkdirs();
        }
        progressBar = findViewById(R.id.web_progressbar);
        webView = findViewById(R.id.web_fswebview);
        mJavascriptBridge = new JavascriptBridge(this, webView, null);
        webView.setStatusListener(new FsWebView.WebViewStatusListener() {
            @Override
            public void onPageFinished() {
                syncCookie();
                setStyle();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressChanged(int newProgress) {
                // Maps page progress onto the bar. At 80 or more it hides the bar. From 41 to 79
                // it shows progress plus 20, so 60 is drawn as 80. At 40 or less it shows the
                // value as is, so the bar jumps from 40 to 61.
                if (newProgress >= 80) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (newProgress > 40) {
                        progressBar.setProgress(newProgress + 20);
                    } else {
                        progressBar.setProgress(newProgress);
                    }
                }
            }

            @Override
            public void onReceivedTitle(String title) {

            }

            @Override
            public void onReceivedError(int code) {
                try {
                    // Builds the error page from the error.html asset by replacing {error_code}
                    // with the code, e.g. 404. Any failure is swallowed and the current page is
                    // left as it is.
                    File errorFile = FileUtils.fileFromAsset(WebViewActivity.this, "error.html");
                    FileReader errorFileReader = new FileReader(errorFile);
                    String error = FileCopyUtils.copyToString(errorFileReader);
                    error = error.replace("{error_code}", String.valueOf(code));
                    webView.loadDataWithBaseURL("", error, "text/html", "UTF-8", "");
                } catch (Exception e) {

                }
            }

            @Override
            public boolean onShouldOverrideUrlLoading(String url) {
                try {
                    // Payment-app schemes are handed to an external app. If no app can open them,
                    // startActivity throws, and returning false lets the WebView try the URL
                    // itself.
                    if (url.startsWith("weixin://") ||
                            url.startsWith("alipays://") ||
                            url.startsWith("upwrp://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }
                return false;
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                WebViewActivity.this.uploadMsg = uploadMsg;
                showGetPhotoDialog();
            }

            @Override
            public void openFileChooser5(ValueCallback<Uri[]> uploadMsg) {
                uploadMsg5 = uploadMsg;
                showGetPhotoDialog();
            }

            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                // A second full-screen request while one is already showing is refused at once by
                // calling the new callback's onCustomViewHidden.
                if (mCustomView != null) {
                    callback.onCustomViewHidden();
                } else {
                    mCustomView = view;
                    mCustomView.setVisibility(View.VISIBLE);
                    mCustomViewCallback = callback;
                    videoLayout.addView(mCustomView);
                    videoLayout.setVisibility(View.VISIBLE);
                    videoLayout.bringToFront();
                    // 设置横屏
                    WebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }

            @Override
            public void onHideCustomView() {
                // Reverses onShowCustomView: it detaches the view, clears mCustomView so a new
                // full-screen request is accepted, notifies the saved callback and returns to
                // portrait.
                if (mCustomView == null) {// 不是全屏播放状态
                    return;
                } else {
                    mCustomView.setVisibility(View.GONE);
                    videoLayout.removeView(mCustomView);
                    videoLayout.setVisibility(View.GONE);
                    mCustomView = null;
                    try {
                        mCustomViewCallback.onCustomViewHidden();
                    } catch (Exception e) {

                    }
                    // 设置竖屏
                    WebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });
        ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
        // Sizes the web view to the screen height minus the status bar height.
        layoutParams.height = UIUtils.getScreenWH(this)[1] - UIUtils.getStatusBarHeight(this);
        webView.setLayoutParams(layoutParams);
        url = "https://portal.example/app/assets/portal/index.html?FxAppId=YOUR_APP_ID";
        type = getIntent().getStringExtra("type");
        ImageView refresh = findViewById(R.id.web_refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });
        videoLayout = findViewById(R.id.web_video);
        // Downloads are not saved by the web view; each download URL is opened in an external app
        // with ACTION_VIEW.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });
    }

    private void startLoadURL() {
        // A deep link takes precedence; only without one is the start URL requested with the
        // intent's "params" bundle.
        if (!loadFromURI()) {
            Map<String, String> param = new HashMap<>();
            Bundle params = getIntent().getBundleExtra("params");
            if (params != null) {
                for (String key : params.keySet()) {
                    // Bundle.getString yields null for values that are not Strings, so such
                    // parameters are sent with null values.
                    param.put(key, params.getString(key));
                }
            }
            if ("post".equals(type)) {
                webView.post(url, param);
            } else {
                webView.get(url, param);
            }
        }
    }

    /**
     * The dialog cannot be cancelled by back or outside touch, so it closes only through one of
     * its three buttons. The close button resets the pending callback, and the other two either
     * deliver a result or reset it. The dialog closes right away while the permission request
     * finishes asynchronously.
     */
    private void showGetPhotoDialog() {
        final Dialog shareDialog = new Dialog(this, R.style.photo_dialog_theme);
        LinearLayout photoDialog = (LinearLayout) getLayoutInflater().inflate(R.layout.photo_dialog, null);
        photoDialog.findViewById(R.id.photo_dialog_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetUploadMsg(null);
                shareDialog.cancel();
            }
        });
        photoDialog.findViewById(R.id.photo_dialog_capture_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RxPermissions(WebViewActivity.this)
                        .request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(granted -> {
                            if (granted) {
                                doCapture();
                            } else {
                                Toast.makeText(WebViewActivity.this, "很遗憾您把权限禁用了", Toast.LENGTH_SHORT).show();
                                resetUploadMsg(null);
                            }
                        });
                shareDialog.cancel();
            }
        });
        photoDialog.findViewById(R.id.photo_dialog_gallery_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RxPermissions(WebViewActivity.this)
                        .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(granted -> {
                            if (granted) {
                                doPickPhotoFromGallery();
                            } else {
                                Toast.makeText(WebViewActivity.this, "很遗憾您把权限禁用了", Toast.LENGTH_SHORT).show();
                                resetUploadMsg(null);
                            }
                        });
                shareDialog.cancel();
            }
        });
        shareDialog.setContentView(photoDialog);
        shareDialog.setCancelable(false);
        shareDialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams layoutParams = shareDialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        Window window = shareDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(layoutParams);
        window.setWindowAnimations(R.style.photo_dialog_animation);
        shareDialog.show();
    }

    final void doCapture() {
        Date curDate = new Date(System.currentTimeMillis());
        // The seconds field is written three digits wide because of "sss"; the name is built from
        // the capture time.
        String filename = new SimpleDateFormat("'IMG'yyyyMMddHHmmsss").format(curDate) + ".jpg";
        mCurrentPhotoFile = new File(photoDirectory, filename);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full image to mCurrentPhotoFile, so the result
        // intent is not the image source.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
        // RxActivityResult delivers the outcome to the subscriber, so no onActivityResult override
        // is needed.
        RxActivityResult.on(this)
                .startIntent(intent)
                .subscribe(results -> onCaptureActivityResult(results.resultCode(), results.data()));
    }

    public void onCaptureActivityResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // On success the photo is sent to whichever callback is pending, the single-Uri form
            // first. If the file was not written, the pending callback is reset.
            if (uploadMsg != null && mCurrentPhotoFile.exists()) {
                uploadMsg.onReceiveValue(Uri.fromFile(mCurrentPhotoFile));
                uploadMsg = null;
            } else if (uploadMsg5 != null && mCurrentPhotoFile.exists()) {
                uploadMsg5.onReceiveValue(new Uri[]{Uri.fromFile(mCurrentPhotoFile)});
                uploadMsg5 = null;
            } else {
                resetUploadMsg(null);
            }
        } else {
            // On cancel or failure the result intent's URI is passed when present, and otherwise
            // null, which clears the chooser.
            resetUploadMsg(null == data ? null : data.getData());
        }
    }

    final void doPickPhotoFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        RxActivityResult.on(this)
                .startIntent(intent)
                .subscribe(results -> onPickPhotoFromGalleryActivityResult(results.resultCode(), results.data()));
    }

    public void onPickPhotoFromGalleryActivityResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Uri result = null == data ? null : data.getData();
            if (uploadMsg != null && result != null) {
                uploadMsg.onReceiveValue(result);
                uploadMsg = null;
            } else if (uploadMsg5 != null && result != null) {
                // Only the Uri-array path grants this package read permission on the picked URI
                // before delivering it.
                grantUriPermission(getPackageName(), result, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uploadMsg5.onReceiveValue(new Uri[]{result});
                uploadMsg5 = null;
            } else {
                resetUploadMsg(null);
            }
        } else {
            resetUploadMsg(null == data ? null : data.getData());
        }
    }

    /**
     * Answers every pending callback and clears it. The array form gets an empty array for a null
     * URI and a one-element array otherwise, so the page's file input is released either way.
     */
    private void resetUploadMsg(Uri uri) {
        if (uploadMsg != null) {
            uploadMsg.onReceiveValue(uri);
            uploadMsg = null;
        }
        if (uploadMsg5 != null) {
            uploadMsg5.onReceiveValue(uri == null ? new Uri[]{} : new Uri[]{uri});
            uploadMsg5 = null;
        }
    }

    /**
     * Copies the WebView's cookies for the portal into DefaultCookieJar so native requests share
     * the web session. The header string has its spaces removed and is split on ";", and each
     * piece is parsed as a cookie for the same URL. It runs in onCreate and after every page load.
     */
    private void syncCookie() {
        String cookieStr = android.webkit.CookieManager.getInstance().getCookie("https://portal.example/app");
        if (cookieStr != null) {
            List<Cookie> cookies = new ArrayList<>();
            cookieStr = cookieStr.replaceAll(" ", "");
            for (String cookie : cookieStr.split(";")) {
                cookies.add(Cookie.parse(HttpUrl.parse("https://portal.example/app"), cookie));
            }
            DefaultCookieJar.getInstance().saveFromResponse(HttpUrl.parse("https://portal.example/app"), cookies);
        }
    }

    private void checkUpdate() {
        // The update check waits for storage permission and then runs on a worker thread through
        // runOnWorkThread, off the main thread.
        new RxPermissions(this)
                .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (granted) {
                        runOnWorkThread(new Runnable() {
                            @Override
                            public void run() {
                                UpdateCenter.getInstance(WebViewActivity.this).checkUpdate();
                            }
                        });
                    } else {
                        Toast.makeText(this, "很遗憾您把权限禁用了", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void setStyle() {
    }

    private boolean loadFromURI() {
        boolean loaded = false;
        Uri uri = getIntent().getData();
        if (uri != null) {
            String baseUrl = "https://portal.example";
            if (Constants.hostMap.containsKey(uri.getHost())) {
                baseUrl = Constants.hostMap.get(uri.getHost());
            }
            String path = uri.getPath();
            if (path != null && !path.startsWith("/")) {
                path = "/" + path;
            }
            String loadUrl = baseUrl + path + (uri.getQuery() != null ? "?" + uri.getQuery() : "");
            webView.loadUrl(loadUrl);
            // Clears the data URI from the stored intent so later onResume calls do not load the
            // same link again; returning true tells startLoadURL to skip the start URL.
            setIntent(new Intent(getIntent()).setData(null));
            loaded = true;
        }
        return loaded;
    }

    private void registerBroadcastReceiver() {
        downloadCompleteReceiver = new DownloadCompleteBroadcastReceiver(this);
        // The receiver gets only broadcasts with this action string, and onDestroy unregisters it.
        registerReceiver(downloadCompleteReceiver, new IntentFilter("com.mitetia.mobile.constant.Intent.ACTION_DOWNLOAD_COMPLETE"));
    }
}
