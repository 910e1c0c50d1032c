package com.ixnonor.crafts.fragment.newHome;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;

import java.util.Random;

import gc.WebClient;
import height.increase.home.exercise.R;
import ob.JsonResponseHandler;
import app.shared.AnalyticsHelper;

import org.json.JSONArray;

import vc.HeaderField;

public class NewHome extends Fragment {

    WebView webView;
    WebClient webViewClient;
    AnalyticsHelper appConfig;
    public FloatingActionButton voiceFab;

    String url="file:///android_asset/onboarding/newhome.html";


    SharedPreferences prefs=null;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_home, container, false);
    }

    private AlertDialog createErrorDialog(final Context context, final View view) {
        AlertDialog dialog=null;
        try {
            dialog= new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(V(R.string.no_connection))
                    .setMessage(V(R.string.no_internet))
                    .setPositiveButton(V(R.string.retry), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if (isNetworkAvailable(context)) {
                                    loadWebView(view);
                                } else {
                                    createErrorDialog(context, view).show();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(V(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.dismiss();
                                try {
                                    ((MainActivity) m()).navController.m(R.id.newTrackHomeFragment,null);
                                    ((BottomNavigationView)((MainActivity) m()).findViewById(R.id.nav_view_keto)).setSelectedItemId(R.id.newTrackHomeFragment);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }).create();
        }catch (Exception e){
            e.printStackTrace();
        }
        return dialog;
    }

    private void loadWebView(View view){
        try {
            webView = view.findViewById(R.id.newHome_webView);

            // FAB Scroll based

            try {
                webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        if (scrollY > oldScrollY) {
                            Log.d("webscroll", "up");
                            try {
                                if(voiceFab!=null)
                                    voiceFab.l();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (scrollY < oldScrollY) {
                            Log.d("webscroll", "down");
                            try {
                                if(voiceFab!=null)
                                    voiceFab.t();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }catch (Exception e){e.printStackTrace();}

            try {
                appConfig = ((MainActivity)m()).adHelper;
                if(appConfig==null)
                    appConfig = new AnalyticsHelper(m(), null, null);
            } catch (Exception e) {
                appConfig = new AnalyticsHelper(m(), null, null);
            }

            url += appConfig.getHomeUrlParams(m());

            // For Dark Mode
            try {

                if((O().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) ==
                        Configuration.UI_MODE_NIGHT_YES)
                    url += "&dark";

            }catch (Exception e){e.printStackTrace();}

            prefs=t().getSharedPreferences(t().getPackageName(), 0);

            webViewClient = new WebClient(m(),m(),prefs);

            WebSettings webSettings = webView.getSettings();

            try {

                webSettings.setDomStorageEnabled(true);
                webSettings.setJavaScriptEnabled(true);
                webSettings.setAppCacheEnabled(true);

            }catch (Exception e){e.printStackTrace();}

            try {
                if (((MainActivity) m()).initialized) {
                    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                    ((MainActivity) m()).initialized = false;
                } else {
                    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                }
            }catch (Exception e){
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                e.printStackTrace();
            }

            if(!prefs.getString("prefsPlan","").trim().equals(""))
                url+="&prefs="+prefs.getString("prefsPlan","");

            Log.d("newhomeopen","url: "+ url);


            webView.getSettings().setAllowContentAccess(true);


            webView.loadUrl(url);
            webView.setWebViewClient(webViewClient);

            fetchRandomCategory(V(R.string.homeurl)+"?versionCode="+AnalyticsHelper.versionCode+appConfig.getUrlParams(m()));
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            Bundle params = new Bundle();
            params.putString("language", m().getSharedPreferences(m().getPackageName(), 0).getString("languageset", "en"));
            FirebaseAnalytics.getInstance(m()).logEvent("newHomeopened", params);
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void Q0() {
        super.Q0();
    }
    void fetchRandomCategory(String url){
        try {
            appConfig.getHttpClient().get(t(), url, new JsonResponseHandler() {

                @Override
                public void onSuccess(final int statusCode, HeaderField[] headers, final byte[] responseBody) {
                    try {
                        final SharedPreferences prefs=m().getSharedPreferences(m().getPackageName(), 0);
                        String jsonStr = new String(responseBody);
                        JSONArray jsonArray = new JSONArray(jsonStr);

                        try {

                            Random random = new Random();
                            int index = random.nextInt(jsonArray.length());

                            prefs.edit().putString("randomCategory", jsonArray.getJSONObject(index).getString("category")).apply();
                        }catch (Exception e){
                            prefs.edit().putString("randomCategory", jsonArray.getJSONObject(0).getString("category")).apply();
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(final int statusCode, HeaderField[] headers, final byte[] errorResponse, Throwable e) {

                }

            });

        }catch (Exception e){e.printStackTrace();}

    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Window window = m().getWindow();

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(Color.BLUE);


        try {
            voiceFab = view.findViewById(R.id.main_fab_voice);

            if(m().getPackageName().contains("kids"))
                voiceFab.l();
            else
                voiceFab.t();

            voiceFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Bundle extras = new Bundle();
                        extras.putString("language", t().getSharedPreferences(t().getPackageName(), 0).getString("languageset", "en"));
                        extras.putString("app_id", t().getPackageName());
                        FirebaseAnalytics.getInstance(t()).logEvent("searchButtonClickHome", extras);
                    }catch (Exception e){e.printStackTrace();}

                    try {
                        Intent intent = new Intent(m(), SecondMainActivity.class);
                        intent.putExtra("searchFragment", true);
                        m().startActivity(intent);
                    }catch (Exception e){e.printStackTrace();}
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }


        final View v=view;
        checkConnectionAndLoad(t(),v);
    }

    public boolean isNetworkAvailable(Context context) {
        boolean status=true;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected())
                status = true;
            else
                status = false;
        } catch (Exception e) {
            status = true;
            e.printStackTrace();
        }
        return status;
    }

    public void checkConnectionAndLoad(Context context, View view) {
        try {
            if (isNetworkAvailable(context)) {
                this.loadWebView(view);
            } else {
                createErrorDialog(context,view).show();
            }
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void v0(@Nullable Bundle savedInstanceState) {
        super.v0(savedInstanceState);
    }

}
