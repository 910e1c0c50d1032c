package com.ixnonor.crafts.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.ixnonor.crafts.activity.SecondMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.Calendar;

import app.shared.AnalyticsHelper;
import app.shared.DeepLinkWebViewClient;

public class CookbookWebViewFragment extends Fragment {
    WebView webView;
    public boolean backStackEnabled = false;

    public CookbookWebViewFragment() {
    }

    String url;
    ProgressWheel progressWheel;
    boolean offlineAllowed = false;
    String title;
    Boolean video = Boolean.FALSE, tabbed = Boolean.FALSE;

    private void handleBackPress() {
        try {
            Log.e("webviewbackpress", "backpress start");
            if (!tryWebViewGoBack()) return;
            Log.e("webviewbackpress", "backpress 1");
            try {
                NavHostFragment navHostFragment = ((NavHostFragment) m().x()
                        .h0(height.increase.home.exercise.R.id.main_content_fragment2));
                try {
                    ((SecondMainActivity) m()).tts.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // pop the navigation stack when the nav host has entries, otherwise close the activity
                if (navHostFragment.s().m0() > 0) {
                    ((SecondMainActivity) m()).navController.r();
                } else {
                    m().finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                m().finish();
            }
        } catch (Exception ex) {
            Log.e("webviewbackpress", "error is : " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    private void configureWebSettings(WebView webView) {
        try {
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 16);
            webView.getSettings().setAppCachePath(
                    "/data/data/" + t().getPackageName() + "/cache");
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.getSettings().setAllowContentAccess(true);
        } catch (Exception ignored) {
        }
    }

    private AlertDialog createErrorDialog(String message) {
        return new AlertDialog.Builder(
                m()).setCancelable(false)
                .setTitle(V(height.increase.home.exercise.R.string.no_connection))
                .setMessage(message)
                .setPositiveButton(
                        V(height.increase.home.exercise.R.string.retry),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                try {
                                    if (!AnalyticsHelper.isConnected(m(), true)) {
                                        if (!offlineAllowed) {
                                            createErrorDialog(V(height.increase.home.exercise.R.string.no_internet)).show();
                                            return;
                                        }
                                    }
                                    webView.setVisibility(View.VISIBLE);
                                    webView.loadUrl(url);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                .setNegativeButton(
                        V(height.increase.home.exercise.R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    m().onBackPressed();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        })
                .create();
    }

    AnalyticsHelper analyticsHelper;

    private Bitmap captureWebView(WebView webView) {
        webView.setDrawingCacheEnabled(true);
        webView.buildDrawingCache(true);
        Bitmap bitmap = Bitmap.createBitmap(webView.getDrawingCache());
        webView.setDrawingCacheEnabled(false);

        return bitmap;
    }

    @Override
    public void A0() {
        try {
            ((SecondMainActivity) m()).stopSpeech();
            stopSpeech();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            webView.destroy();
            webView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.A0();
    }

    @Override
    public void L0() {
        try {
            ((SecondMainActivity) m()).stopSpeech();
            stopSpeech();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.L0();
    }

    @Override
    public void Q0() {
        try {
            webView.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            m().setTitle((title));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (video) {
        }
        super.Q0();
        try {
            Log.e("onResume", "webviewfragment");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            ((SecondMainActivity) m()).initTextToSpeech();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            analyticsHelper = m() instanceof SecondMainActivity ? ((SecondMainActivity) m()).analyticsHelper : new AnalyticsHelper(m(), null, null);
        } catch (Exception ignored) {
            analyticsHelper = new AnalyticsHelper(m(), null, null);
        }
        try {
            url = r().getString("url");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (r().getBoolean("cookingmode")) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            boolean params = r().getBoolean("params");
            if (!t().getPackageName().contains("thaiRecipesNew")) {
                if (params) {
                    if ((url.contains("?"))) {
                        url = (url + analyticsHelper.getAppendedParams(m()));
                    } else {
                        url = (url + analyticsHelper.getQueryParams(m()));
                    }
                }
            }
            try {
                if (url.contains("&aerobicdanceforlearn")) {
                    url = (url + "&appname=" + "aerobics.workout.weightloss");
                }
                if (url.contains("&babyLedRecipeVideo")) {
                    url = (url + "&appname=" + "baby.led.weaning.cookbook_ingredients");
                }
                if (url.contains("fromVideoPlan")) {
                    url = (url + "&appname=" + m().getSharedPreferences(m().getPackageName(), Activity.MODE_PRIVATE).getString("currentAppName", "")
                    );
                }
                if (url.contains("fromLessonModule")) {
                    if (!m().getSharedPreferences(m().getPackageName(), Activity.MODE_PRIVATE).getString("currentCourseId", "").equals("")) {
                        url = (url + "&appname=" + m().getSharedPreferences(m().getPackageName(), Activity.MODE_PRIVATE).getString("currentCourseId", "")
                        );
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                android.util.Log.d("afewfawaw", "url_passed: " + (url));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        webView = (WebView) view.findViewById(height.increase.home.exercise.R.id.webView_main);

        try {
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if (hour >= 19 || hour < 6) {
                webView.setBackgroundColor(O().getColor(height.increase.home.exercise.R.color.night_webview_bg));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        progressWheel = (ProgressWheel) view.findViewById(height.increase.home.exercise.R.id.progress_wheel);

        try {
            m().getSharedPreferences(m().getPackageName(), Activity.MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                }

                @Override
                public boolean onConsoleMessage(android.webkit.ConsoleMessage consoleMessage) {

                    return true;
                }
            });
            configureWebSettings(webView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            title = r().containsKey("title") ? r().getString("title") : V(height.increase.home.exercise.R.string.app_name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (r().containsKey("video")) {
                video = r().getBoolean("video");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (r().containsKey("tabbed")) {
                tabbed = r().getBoolean("tabbed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            try {
                if (url.contains("saveinstance=true")) {
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (url.contains("hidetoolbar=true")) {
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (url.contains("backstack=true")) {
                    backStackEnabled = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (url.contains("bannerad=true")) {
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            webView.setWebViewClient(new DeepLinkWebViewClient(m(), m(), url, webView, progressWheel, offlineAllowed, analyticsHelper));
            try {
                if (Build.VERSION.SDK_INT >= 17) {
                    webView.setWebChromeClient(new WebChromeClient() {

                        @Override
                        public boolean onConsoleMessage(android.webkit.ConsoleMessage consoleMessage) {

                            return true;
                        }
                    });
                    webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try{
                String name = "&nameinapp="+ URLEncoder.encode(title);
                if (url.contains("&")){
                    url = (url+name);

                }

            }catch (Exception e){e.printStackTrace();}
            if (AnalyticsHelper.isConnected(m(), true) || offlineAllowed) {
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl((url));
            } else {
                if (tabbed) {
                    return;
                }
                progressWheel.setVisibility(View.INVISIBLE);
                createErrorDialog(V(height.increase.home.exercise.R.string.no_internet)).show();
            }

        } catch (Exception e) {
            try {
                m().onBackPressed();
            } catch (Exception es) {
                es.printStackTrace();
            }
            e.printStackTrace();
        }


    }

    @SuppressLint("SetWorldReadable")
    public void shareImage() {
        if (captureWebView(webView) != null) {
            try {
                Bitmap bitmap = captureWebView(webView);
                File imagesFolder = new File(t().getExternalCacheDir(), "my_images/");
                imagesFolder.mkdirs();
                String filename = "Image_123.png";
                File file = new File(imagesFolder, filename);
                FileOutputStream out = new FileOutputStream(file); // overwrites this image every time

                if (bitmap != null) bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
                out.close();
                file.setReadable(true, false);
                Uri imageUri = FileProvider.getUriForFile(t(), t().getPackageName() + ".my.package.name.provider", file);

                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                N1(Intent.createChooser(intent, "Share via"));
            } catch (Exception e) {
                android.util.Log.d("aewfca", "errorshare : " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public void notifyShortLinkCreated(Uri link) {
        // notifies the web view that a short link was created

        try {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        webView.evaluateJavascript("javascript:shortLinkCreated()", null);
                    } catch (Exception e) {
                        android.util.Log.d("fewafew", "webview error:" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void notifySpeechComplete() {
        try {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        webView.evaluateJavascript("javascript:speechComplete()", null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(height.increase.home.exercise.R.layout.webview_fragment, container, false);
    }

    public void stopSpeech() {

        try {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        webView.evaluateJavascript("javascript:stop()", null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public boolean tryWebViewGoBack() {
        try {
            // override the browser's back event
            if (backStackEnabled && webView != null && webView.isShown() && webView.canGoBack()) {
                webView.goBack();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return true;
    }

    @Override
    public void v0(Bundle savedInstanceState) {
        super.v0(savedInstanceState);
        try {
            OnBackPressedCallback callback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    try {
                        handleBackPress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            try {
                u1().d().a(this, callback);
            } catch (Exception e) {
                e.printStackTrace();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
