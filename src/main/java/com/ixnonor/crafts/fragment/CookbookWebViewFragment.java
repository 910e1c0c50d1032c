/*
 * Hosts a WebView page inside a fragment. It loads a URL passed in the fragment arguments after
 * adding tracking and app-name query parameters to it. onCreate registers a back-press callback,
 * onCreateView inflates the layout, and onViewCreated reads the arguments, builds the final url,
 * configures the WebView and either loads the page or shows a retry dialog when there is no
 * connection. The fields url, webView, title, tabbed and backStackEnabled are set during view
 * creation and read later by the dialog, the lifecycle callbacks and the back handler. Public
 * methods call JavaScript functions on the page (stop, speechComplete, shortLinkCreated) and share
 * a screenshot of the page.
 */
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
    /**
     * Assigned in onViewCreated and set to null in onDestroy. The methods that post to it catch
     * the resulting exception, so calls before the view exists or after it is destroyed only log.
     */
    WebView webView;
    /**
     * Set true only when the url contains "backstack=true". It decides whether Back first steps
     * through the page's own history.
     */
    public boolean backStackEnabled = false;

    public CookbookWebViewFragment() {
    }

    /**
     * Holds the fully built url. The retry button in createErrorDialog reloads it, so it keeps
     * every parameter appended in onViewCreated.
     */
    String url;
    ProgressWheel progressWheel;
    /**
     * When true, the network check is skipped both at first load and on retry. It is also handed
     * to the web view client.
     */
    boolean offlineAllowed = false;
    String title;
    /**
     * Both are read from the arguments only when their keys exist. A true tabbed value stops the
     * no-connection dialog from being shown.
     */
    Boolean video = Boolean.FALSE, tabbed = Boolean.FALSE;

    /**
     * Back handling runs in a fixed order. The WebView may consume the press by going back in its
     * history. Otherwise speech stops, then the nav host pops one entry or, with an empty back
     * stack, the activity finishes.
     */
    private void handleBackPress() {
        try {
            Log.e("webviewbackpress", "backpress start");
            if (!webViewPassesBackPress()) return;
            Log.e("webviewbackpress", "backpress 1");
            try {
                // The casts assume the host is SecondMainActivity with this nav host fragment. A
                // failure here reaches the catch below, which finishes the activity instead.
                NavHostFragment navHostFragment = ((NavHostFragment) getActivity().getSupportFragmentManager()
                        .findFragmentById(height.increase.home.exercise.R.id.main_content_fragment2));
                // Speech is stopped in its own try, so a missing tts object never blocks
                // navigation.
                try {
                    ((SecondMainActivity) getActivity()).tts.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // pop the navigation stack when the nav host has entries, otherwise close the activity
                if (navHostFragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                    ((SecondMainActivity) getActivity()).navController.popBackStack();
                } else {
                    getActivity().finish();
                }
            } catch (Exception e) {
                // If navigation fails, closing the activity keeps the press from doing nothing.
                e.printStackTrace();
                getActivity().finish();
            }
        } catch (Exception ex) {
            Log.e("webviewbackpress", "error is : " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Turns on DOM storage, file and content access, and default cache mode. Exceptions are
     * swallowed, so the page still loads with whatever settings applied.
     */
    private void configureWebSettings(WebView webView) {
        try {
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.getSettings().setAllowContentAccess(true);
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds a non-cancelable dialog, so the user must choose Retry or Cancel. Retry checks the
     * network again. If it is still down and offline use is not allowed, it shows a fresh dialog
     * of the same kind rather than loading.
     */
    private AlertDialog createErrorDialog(String message) {
        return new AlertDialog.Builder(
                getActivity()).setCancelable(false)
                .setTitle(getString(height.increase.home.exercise.R.string.no_connection))
                .setMessage(message)
                .setPositiveButton(
                        getString(height.increase.home.exercise.R.string.retry),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                try {
                                    if (!AnalyticsHelper.isNetworkAvailable(getActivity(), true)) {
                                        if (!offlineAllowed) {
                                            createErrorDialog(getString(height.increase.home.exercise.R.string.no_internet)).show();
                                            return;
                                        }
                                    }
                                    // Shows the WebView again and reloads the same url built in
                                    // onViewCreated.
                                    webView.setVisibility(View.VISIBLE);
                                    webView.loadUrl(url);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                .setNegativeButton(
                        getString(height.increase.home.exercise.R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Goes through the activity's back dispatcher, so the callback
                                    // registered in onCreate runs handleBackPress.
                                    getActivity().onBackPressed();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        })
                .create();
    }

    AnalyticsHelper analyticsHelper;

    /**
     * Builds the drawing cache, takes a bitmap from it with createBitmap, then switches the cache
     * off again before returning.
     */
    private Bitmap captureWebView(WebView webView) {
        webView.setDrawingCacheEnabled(true);
        webView.buildDrawingCache(true);
        Bitmap bitmap = Bitmap.createBitmap(webView.getDrawingCache());
        webView.setDrawingCacheEnabled(false);

        return bitmap;
    }

    @Override
    public void onDestroy() {
        // Stops speech both in the activity and on the page before the WebView is torn down.
        try {
            ((SecondMainActivity) getActivity()).stopSpeech();
            stopSpeech();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The WebView is destroyed and the field cleared, so later posts from the notify
            // methods fail inside their own catch blocks.
            webView.destroy();
            webView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Stops speech whenever the fragment leaves the foreground, not only when it is destroyed.
        try {
            ((SecondMainActivity) getActivity()).stopSpeech();
            stopSpeech();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            // Resumes the WebView's processing when the fragment comes back.
            webView.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // onViewCreated runs before the first onResume, so the title from the arguments, or
            // app_name, is already set here.
            getActivity().setTitle((title));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (video) {
        }
        super.onResume();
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
            ((SecondMainActivity) getActivity()).initTextToSpeech();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Reuses the host activity's helper when the host is SecondMainActivity. Otherwise it
            // builds a new one; the catch also builds one if the check itself throws.
            analyticsHelper = getActivity() instanceof SecondMainActivity ? ((SecondMainActivity) getActivity()).analyticsHelper : new AnalyticsHelper(getActivity(), null, null);
        } catch (Exception ignored) {
            analyticsHelper = new AnalyticsHelper(getActivity(), null, null);
        }
        try {
            // Without arguments url stays null. The later url.contains calls then throw inside
            // their surrounding catch blocks.
            url = getArguments().getString("url");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (getArguments().getBoolean("cookingmode")) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Analytics parameters are added only when the "params" flag is set and the package
            // name does not contain "thaiRecipesNew".
            boolean params = getArguments().getBoolean("params");
            if (!getContext().getPackageName().contains("thaiRecipesNew")) {
                if (params) {
                    if ((url.contains("?"))) {
                        url = (url + analyticsHelper.getUrlParameters(getActivity()));
                    } else {
                        url = (url + analyticsHelper.getQueryString(getActivity()));
                    }
                }
            }
            try {
                // Each marker is checked on its own, so a url holding several markers gets several
                // appname parameters.
                if (url.contains("&aerobicdanceforlearn")) {
                    url = (url + "&appname=" + "aerobics.workout.weightloss");
                }
                if (url.contains("&babyLedRecipeVideo")) {
                    url = (url + "&appname=" + "baby.led.weaning.cookbook_ingredients");
                }
                if (url.contains("fromVideoPlan")) {
                    // Appends the stored currentAppName, falling back to the default passed to
                    // getString when nothing is stored.
                    url = (url + "&appname=" + getActivity().getSharedPreferences(getActivity().getPackageName(), Activity.MODE_PRIVATE).getString("currentAppName", "")
                    );
                }
                if (url.contains("fromLessonModule")) {
                    // Unlike the video plan case, the course id is appended only when the stored
                    // value is not empty.
                    if (!getActivity().getSharedPreferences(getActivity().getPackageName(), Activity.MODE_PRIVATE).getString("currentCourseId", "").equals("")) {
                        url = (url + "&appname=" + getActivity().getSharedPreferences(getActivity().getPackageName(), Activity.MODE_PRIVATE).getString("currentCourseId", "")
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
        webView = view.findViewById(height.increase.home.exercise.R.id.webView_main);

        try {
            // Night runs from hour 19 through hour 5. At 18 the default background stays, while at
            // 19, 23, 0 and 5 the night colour is used, and at 6 it is not.
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if (hour >= 19 || hour < 6) {
                webView.setBackgroundColor(getResources().getColor(height.increase.home.exercise.R.color.night_webview_bg));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        progressWheel = view.findViewById(height.increase.home.exercise.R.id.progress_wheel);

        try {
            getActivity().getSharedPreferences(getActivity().getPackageName(), Activity.MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // JavaScript is required for the page functions called by stopSpeech and the notify
            // methods. This chrome client discards console messages by returning true, and it is
            // replaced below on API 17 and newer.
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
            // Falls back to the app_name string when no title argument is given. onResume shows
            // this value as the activity title.
            title = getArguments().containsKey("title") ? getArguments().getString("title") : getString(height.increase.home.exercise.R.string.app_name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (getArguments().containsKey("video")) {
                video = getArguments().getBoolean("video");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (getArguments().containsKey("tabbed")) {
                tabbed = getArguments().getBoolean("tabbed");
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
                // Only this url flag changes behaviour, by letting Back walk the page history.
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


            // The client receives the url before "nameinapp" is appended below, together with the
            // progress wheel and the offline flag.
            webView.setWebViewClient(new DeepLinkWebViewClient(getActivity(), getActivity(), url, webView, progressWheel, offlineAllowed, analyticsHelper));
            try {
                // On API 17 (JELLY_BEAN_MR1) and newer, media may start playing without a user
                // gesture.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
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
            // Loads when the network is up or offline use is allowed. Offline, a tabbed fragment
            // returns without hiding the progress wheel or showing a dialog. Otherwise the wheel
            // is hidden and the retry dialog is shown.
            if (AnalyticsHelper.isNetworkAvailable(getActivity(), true) || offlineAllowed) {
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl((url));
            } else {
                if (tabbed) {
                    return;
                }
                progressWheel.setVisibility(View.INVISIBLE);
                createErrorDialog(getString(height.increase.home.exercise.R.string.no_internet)).show();
            }

        } catch (Exception e) {
            try {
                // Any failure while preparing or loading the page backs out of the screen through
                // the back dispatcher.
                getActivity().onBackPressed();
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
                File imagesFolder = new File(getContext().getExternalCacheDir(), "my_images/");
                imagesFolder.mkdirs();
                File file = new File(imagesFolder, "Image_123.png");
                FileOutputStream out = new FileOutputStream(file); // overwrites this image every time

                // PNG is lossless, so Android ignores the quality value 90 here.
                if (bitmap != null) bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
                out.close();
                file.setReadable(true, false);
                // The authority is the package name plus a fixed suffix, and it must match a
                // FileProvider declared for the app, or getUriForFile throws into the catch below.
                Uri imageUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".my.package.name.provider", file);

                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The read grant lets the receiving app open the content URI without storage
                // permission.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                startActivity(Intent.createChooser(intent, "Share via"));
            } catch (Exception e) {
                android.util.Log.d("aewfca", "errorshare : " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public void notifyShortLinkCreated(Uri link) {
        // notifies the web view that a short link was created

        try {
            // Posting runs the script call on the WebView's thread, so callers on any thread may
            // use it. The null callback discards any return value.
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

    /**
     * Tells the page that speech has finished by calling its speechComplete function on the
     * WebView's thread.
     */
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
        // Inflates without attaching, since the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(height.increase.home.exercise.R.layout.webview_fragment, container, false);
    }

    /**
     * Asks the page to stop its speech by calling its stop function. onPause and onDestroy call
     * it, and it runs on the WebView's thread through post.
     */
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

    /**
     * Returns false when it consumed the press by going back one page, and true when the caller
     * should go on to normal navigation. That needs backstack=true, a visible WebView and history
     * to return to.
     */
    public boolean webViewPassesBackPress() {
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // An enabled callback takes Back away from the activity while this fragment is active.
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
                // Passing the fragment as lifecycle owner makes the callback active only while the
                // fragment is started and removes it when the fragment is destroyed.
                requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
            } catch (Exception e) {
                e.printStackTrace();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
