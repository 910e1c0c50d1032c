/*
 * Hosts a navigation container whose first page is picked from the launch intent's extras, and
 * handles link clicks from web pages, sharing, text-to-speech and a premium upsell dialog.
 * onCreate applies the stored theme and language, builds the analytics helper and finds the
 * NavController, then calls one of the open methods. Each open method posts a short delayed task
 * that either installs the nav2 graph with the wanted start page (first time, tracked by
 * firstNavigation) or navigates to that page. handleDeepLink rewrites link schemes to one host
 * string and dispatches by substring; several callbacks reach the page on top by taking the last
 * child fragment of the navigation host.
 */
package com.ixnonor.crafts.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.NavGraph;
import androidx.navigation.Navigation;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.ixnonor.crafts.AnalyticsApplication;
import com.ixnonor.crafts.fragment.CookbookWebViewFragment;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import height.increase.home.exercise.R;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

import app.shared.AnalyticsHelper;
import app.shared.UrlPatterns;

/**
 * Navigation, sharing and speech all run on the activity's main-thread looper through Handler
 * posts and library callbacks, so the shared fields below are read and written only from those
 * tasks.
 */
public class SecondMainActivity extends AppCompatActivity {

    /**
     * Set once in onCreate from the main_content_fragment2 host; every open method's delayed task
     * uses it, so it must be set before any of them runs.
     */
    public NavController navController;

    /**
     * Created in onCreate and used by openPlayerPage and the search branch of onCreate to build
     * URL parameters and query strings.
     */
    public AnalyticsHelper analyticsHelper=null;
    /**
     * True until the first open method installs the nav2 graph; later calls navigate inside the
     * installed graph instead of replacing it.
     */
    private boolean firstNavigation = true;

    /**
     * Returns the primary locale, the first entry of the locale list on API 24 and up and the
     * single legacy field below that, or null if reading fails, in which case setAppLocale changes
     * nothing.
     */
    private Locale getConfiguredLocale(Configuration config) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return config.getLocales().get(0);
            } else {
                return config.locale;
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }

        return null;
    }

    public static void openUrl(String url,Context context){
        if(!url.contains("deeplink://app"))
        {
            try {
                if(!url.startsWith("http://") && !url.startsWith("https://")){
                    url="http://"+url;
                }

                Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_TASK lets this static helper start an activity from any Context, including a
                // non-activity one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sends plain text straight to one app by package name, or to the system chooser when the name
     * is the literal "share"; an app that is not installed raises ActivityNotFoundException, which
     * is only logged.
     */
    public static void shareToPackage(Context context,String packageName,String message){

        try {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.setType("text/plain");
        try {
            if(packageName.equals("share")){
                context.startActivity(Intent.createChooser(intent, "Share Lune"));
            }
            else {
                // With setPackage the intent is explicit to that one app, so only that app can
                // receive it.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setPackage(packageName);

                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }


        }
        catch(Exception ex){
            ex.printStackTrace();
        }

    }
    /**
     * Builds a custom share sheet by listing every activity that accepts plain-text ACTION_SEND
     * and wrapping each in a LabeledIntent with its own label and icon, so per-app extras and
     * ordering can differ from the stock chooser.
     */
    public static void showShareChooser(Context context,String inputText){
        try {
            Resources res = context.getResources();

            // Create the ACTION_SEND intent with the appropriate type
            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            // Get all apps that resolve the given shareIntent
            PackageManager pm = context.getPackageManager();
            // Flags 0 returns all matching activities, not only default ones.
            List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent,0);
            List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();

            for (int i = 0; i < resInfo.size(); i++) {
                // Extract the label and repackage it in a LabeledIntent
                ResolveInfo ri = resInfo.get(i);
                String packageName = ri.activityInfo.packageName;
                // Packages whose names contain any of these three substrings are left out of the
                // sheet.
                if( packageName.contains("riatech") || packageName.contains("translate") ||  packageName.contains("nfc"))
                    continue;

                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);

                // Every target gets the text in EXTRA_TEXT; only mail-type packages also get a
                // subject and the message/rfc822 type.
                if( packageName.contains("facebook") || packageName.contains("twitter") ){
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, inputText);
                }
                else if( packageName.contains("android.apps.inbox") || packageName.contains("android.gm") ){
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, inputText);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Check out this app");
                    intent.setType("message/rfc822");
                } else{
                    try{
                        intent.setType("text/plain");
                    }
                    catch (Exception ex){
                        intent.setType("text/plain");
                        ex.printStackTrace();
                    }
                    intent.putExtra(Intent.EXTRA_TEXT, inputText);
                }

                // Ordering rule: a bluetooth target goes to the front, messaging targets go to
                // index 1 once the list has at least one entry, and all others are appended.
                // Example: list [A, B], then a bluetooth target gives [BT, A, B], then a messaging
                // target M gives [BT, M, A, B].
                if ( packageName.contains("bluetooth") )
                    intentList.add(0, new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
                else if( intentList.size() > 0 && (packageName.contains("messaging") ||  packageName.contains("whatsapp")  || packageName.contains("android.talk") || packageName.contains("com.facebook.orca")
                        || packageName.contains("telegram.messenger") ||  packageName.contains("com.bsb.hike") || packageName.contains("viber.voip")
                        || packageName.contains("com.tencent.mm") || packageName.contains("line.android")
                        || packageName.contains(".android.talk"))){
                    intentList.add(1,new LabeledIntent(intent, packageName,ri.loadLabel(pm), ri.icon));
                }
                else
                    intentList.add(new LabeledIntent(intent, packageName,ri.loadLabel(pm), ri.icon));
            }

            // The first entry becomes the chooser's main intent and the rest are offered as
            // EXTRA_INITIAL_INTENTS; with no matching apps the list is empty, get(0) throws and
            // the outer catch only logs, so no sheet appears.
            Intent openInChooser = Intent.createChooser(intentList.get(0), res.getString(R.string.share_with_friends));
            // Removing the main intent stops it from being listed twice.
            intentList.remove(0);
            // Add the rest of the intentList to the chooser
            openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()]));

            context.startActivity(openInChooser);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Maps a short app key from a link to a fixed package name and shares the text there; "all"
     * and any unknown key, including the empty string used by the newshare link, fall back to the
     * custom share sheet. A Referral analytics event is logged after the share attempt.
     */
    public  static void shareToApp(Context context,String type,String inputText){
        Log.e("webview here ",type);
        try {
        switch(type){
            case "whatsapp":
                shareToPackage(context,"com.whatsapp",inputText);
                break;
            case "facebook":
                shareToPackage(context,"com.facebook.katana",inputText);
                break;
            case "instagram":
                shareToPackage(context,"com.instagram.android",inputText);
                break;
            case "messenger":
                shareToPackage(context,"com.facebook.orca",inputText);
                break;
            case "line":
                shareToPackage(context,"jp.naver.line.android",inputText);
                break;
            case "wechat":
                shareToPackage(context,"com.tencent.mm",inputText);
                break;
            case "telegram":
                shareToPackage(context,"org.telegram.messenger",inputText);
                break;
            case "viber":
                shareToPackage(context,"com.viber.voip",inputText);
                break;
            case "imo":
                shareToPackage(context,"com.imo.android.imoim",inputText);
                break;
            case "snapchat":
                shareToPackage(context,"com.snapchat.android",inputText);
                break;
            case "hangout":
                shareToPackage(context,"com.google.android.talk",inputText);
                break;
            case "skype":
                shareToPackage(context,"com.skype.raider",inputText);
                break;
            case "BBM":
                shareToPackage(context,"com.bbm",inputText);
                break;

            case "tumbler":
                shareToPackage(context,"com.tumblr",inputText);
                break;
            case "twitter":
                shareToPackage(context,"com.twitter.android",inputText);
                break;
            case "kick":
                shareToPackage(context,"kik.android",inputText);
                break;
            case "pinterest":
                shareToPackage(context,"com.pinterest",inputText);
                break;
            case "vk":
                shareToPackage(context,"com.vkontakte.android",inputText);
                break;
            case "flicker":
                shareToPackage(context,"com.yahoo.mobile.client.android.flickr",inputText);
                break;
            case "plus":
                shareToPackage(context,"com.google.android.apps.plus",inputText);
                break;
            case "gmail":
                shareToPackage(context,"com.google.android.gm",inputText);
                break;
            case "all":
                showShareChooser(context,inputText);
                break;
            default:
                showShareChooser(context,inputText);
                break;

        }

            // Logged whether or not the target app was found, since shareToPackage swallows its
            // own failures.
            try{
                AnalyticsHelper.logEvent("Referral","User shared referal url",type,false);
            }
            catch (Exception ex){
                ex.printStackTrace();
            }

        }
        catch(Exception ex){
            ex.printStackTrace();
        }

    }
    /**
     * Static, so the count is kept across every instance of this activity in the process;
     * openVideoSliding uses its parity to pick the delay and whether an upsell may appear.
     */
    static int videoOpenCount=0;

    /**
     * Speaks one text, dropping anything still queued because of QUEUE_FLUSH; the utterance id
     * lets the progress listener's onDone run and tell the page speech ended.
     */
    private void speakText(String text) {
        try {

            Log.e("tts callback text", text);
            // Null or empty text, or an engine not yet created, only logs, so no completion
            // callback fires for that request.
            if (tts != null && text != null && !text.isEmpty()) {
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "article_speak");
            } else {
                Log.e("tts", "tts is null");
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }




    /**
     * Starts the onboarding screen with the fromCardView extra; every premium entry point in this
     * activity goes through here.
     */
    void openOnboarding(String from){
        try {
            Intent intent = new Intent(this, OnBoardingMainActivity.class);
            intent.putExtra("fromCardView", "fromCardView");
            startActivity(intent);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Switches the default locale and the resources' configuration only when the language part
     * differs. Example: current en_US and target en are unequal locales but share language en, so
     * nothing changes; current en_US and target fr update both.
     */
    public void setAppLocale(Context context,Locale locale){
        try {
            Resources resources = context.getResources();


            Configuration config = resources.getConfiguration();
            Locale currentLocale=getConfiguredLocale(config);
            if(currentLocale!=null) {
                if (!(currentLocale.equals(locale))) {
                    if (!currentLocale.getLanguage().equals(locale.getLanguage())) {
                        Locale.setDefault(locale);
                        Configuration conf = new Configuration(config);
                        // setLocale exists from API 17; on older versions only the default locale
                        // is changed here.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            conf.setLocale(locale);
                        }

                        // Updating the resources in place makes strings loaded afterwards use the
                        // new language, which is why onCreate calls this before super.onCreate and
                        // setContentView.
                        resources.updateConfiguration(conf, resources.getDisplayMetrics());
                    }
                }
            }
        }

        catch(Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Speech engine shared by speakText, stopSpeech and onDestroy; null until initTextToSpeech
     * creates it and again after onDestroy releases it.
     */
    public TextToSpeech tts=null;


    /**
     * Creates the engine asynchronously; language selection and the completion listener are set up
     * only in onInit, so speech requests before that point may not be honoured by the engine.
     */
    public void initTextToSpeech(){

          try {
              tts=new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                  @Override
                  public void onInit(int status) {
                      try {
                          if (status == TextToSpeech.SUCCESS) {
                              int result=0;
                              try {
                                  // The stored language code picks the voice: "en" uses the device
                                  // default locale, any other code is lowercased and used as a
                                  // language-only locale.
                                  if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("en")) {
                                      result = tts.setLanguage(Locale.getDefault());
                                  } else {
                                      result = tts.setLanguage(new Locale(getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en").toLowerCase()));
                                  }
                              }
                              catch(Exception ex){
                                  ex.printStackTrace();
                              }
                              try {
                                  // result stays 0 if setLanguage threw, which is treated as
                                  // success here; a missing or unsupported language only logs and
                                  // the listener is still attached.
                                  if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                      Log.e("TTS", "This Language is not supported");
                                  } else {
                                      Log.e("TTS", "Initilization Success!");
                                  }

                                  tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                                      @Override
                                      public void onStart(String utteranceId) {

                                      }

                                      @Override
                                      public void onDone(String utteranceId) {
                                          try {
                                              // The navigation host's last child fragment is the
                                              // page currently shown; an empty list makes count
                                              // -1, get throws and the catch only logs.
                                              Fragment fragmentSec = getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2);

                                              int count = fragmentSec.getChildFragmentManager().getFragments().size()-1;

                                              Fragment fragment=fragmentSec.getChildFragmentManager().getFragments().get(count);
                                              if (fragment != null) {
                                                  if(fragment instanceof CookbookWebViewFragment){
                                                      ((CookbookWebViewFragment) fragment).notifySpeechComplete();
                                                  }
                                              }
                                          }
                                          catch(Exception ex){
                                              ex.printStackTrace();
                                          }
                                      }

                                      @Override
                                      public void onError(String utteranceId) {

                                      }
                                  });
                              }
                              catch(Exception ex){
                                  ex.printStackTrace();
                              }
                          } else {
                              Log.e("TTS", "Initilization Failed!");
                          }
                      }
                      catch(Exception ex){
                          ex.printStackTrace();
                      }

                  }
              });

          }
          catch(Exception ex){
              ex.printStackTrace();
          }


    }

    /**
     * Last link produced by the generateshortlink branch, short or long; the newshare branch
     * appends it to the shared text and it stays empty until a link has been made.
     */
    String sharedLink="";
    /**
     * Entry point for link clicks coming from web pages. The three known prefixes are rewritten to
     * one host string so that the else-if chain below can match by substring; the first matching
     * branch wins, so more specific strings must stay ahead of broader ones. Errors thrown in a
     * branch reach the outer catch and are only logged.
     */
    public void handleDeepLink(String clickedUrl,String tagValue,Context context){

        try {
            if(clickedUrl.contains("http://recipes.example/")){
                clickedUrl=clickedUrl.replace("http://recipes.example/","deeplink.example");
            }
            if(clickedUrl.contains("deeplink://app")){
                clickedUrl=clickedUrl.replace("deeplink://app","deeplink.example");
            }
            // the web pages' links (DeepLinkWebViewClient) use the deeplink://open scheme
            if(clickedUrl.contains("deeplink://open")){
                clickedUrl=clickedUrl.replace("deeplink://open","deeplink.example");
            }

            // The title defaults to the caller's tag value and is replaced by a catdisplayname
            // query value when present.
            String catDisplayName=tagValue;
            Log.d("shareitems", clickedUrl + " -url " + tagValue);

            try {
                // Everything after catdisplayname= is decoded, so any parameters that follow it
                // become part of the title.
                if (clickedUrl.contains("catdisplayname=")) {
                    catDisplayName=URLDecoder.decode(clickedUrl.split("catdisplayname=")[1]);
                }
            }
            catch(Exception ex){
                ex.printStackTrace();
            }

            // Every click is logged with the SIM country, including links that end up opened
            // externally.
            try{
                AnalyticsHelper.logEvent("Deeplink",clickedUrl,AnalyticsHelper.simCountry,false);
            }
            catch (Exception ex){
                ex.printStackTrace();
            }

            // Links without the normalized host are not app links and go straight to openUrl in
            // the final else.
            if(clickedUrl.contains("deeplink.example")){
                    if (clickedUrl.contains("deeplink.example/referralurl/")) {
                        // Splitting on the pattern leaves the text after the first match in
                        // element 1; fewer than two pieces throws to the outer catch.
                        String [] urlresult = UrlPatterns.referralPattern.split(clickedUrl);
                        if(urlresult!=null && urlresult.length>1){
                            Intent intent=new Intent(context, MainActivity.class);
                            intent.putExtra("fragment","webview");
                            Bundle bundle=new Bundle();
                            bundle.putString("url",urlresult[1]);
                            try{
                                bundle.putString("title",context.getString(R.string.referFriendsTitle));
                            }
                            catch(Exception ex){
                                ex.printStackTrace();
                            }
                            // A #noparams marker tells the web page not to add app parameters to
                            // the URL.
                            if(urlresult[1].contains("#noparams")){
                                bundle.putBoolean("params",false);
                            }
                            else{
                                bundle.putBoolean("params",true);
                            }
                            bundle.putBoolean("referal",true);

                            // Overwrites the referFriendsTitle set above with the link's title, or
                            // the default title when none is given.
                            bundle.putString("title",catDisplayName!=null && !catDisplayName.isEmpty() ? catDisplayName:AnalyticsHelper.defaultTitle);

                            intent.putExtra("args",bundle);
                            context.startActivity(intent);
                        }
                        else{
                            throw new Exception();
                        }
                    } else if (clickedUrl.contains("deeplink.example/share/")) {

                        String [] urlresult = UrlPatterns.sharePattern.split(clickedUrl);

                        if(urlresult!=null && urlresult.length>1){
                        // Expects key/message. Example: whatsapp/Hello%20there gives key whatsapp
                        // and decoded message Hello there; with no slash there is one piece and
                        // nothing is shared.
                        String [] subitems=urlresult[1].split("/");

                        if(subitems!=null && subitems.length>1){
                            shareToApp(context,subitems[0],URLDecoder.decode(urlresult[1].replace(subitems[0]+"/","")));
                        }

                        }
                        else{
                            throw new Exception();
                        }

                    } else if(clickedUrl.contains("deeplink.examplescreenshotshare")){
                        try {
                            // Asks the page on top to share an image of itself; other page types
                            // are ignored.
                            Fragment fragmentSec = getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2);
                            int count = fragmentSec.getChildFragmentManager().getFragments().size() - 1;

                            Fragment fragment = fragmentSec.getChildFragmentManager().getFragments().get(count);
                            if (fragment != null) {
                                if (fragment instanceof CookbookWebViewFragment) {
                                    ((CookbookWebViewFragment) fragment).shareImage();
                                }
                            }
                        }
                        catch(Exception ex){
                            ex.printStackTrace();
                        }

                    }

                    else if(clickedUrl.contains("deeplink.examplegenerateshortlink")){
                        try {
                            // The target URL is everything after generateshortlink/, decoded as
                            // UTF-8; a link with no such segment throws and the catch only logs.
                            String targetUrl = URLDecoder.decode(clickedUrl.split("generateshortlink/")[1], StandardCharsets.UTF_8.name());
                            String urlprefix = "https://links.example";

                            try {
                                // The resource prefix replaces the built-in one when it can be
                                // read.
                                urlprefix = getString(R.string.prefixurl);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Dynamic Links is shut down: when no short link comes back, the long link is shared
                            final Uri longLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                                    .setLink(Uri.parse(targetUrl)).setDomainUriPrefix(urlprefix)
                                    .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build())
                                    .buildDynamicLink().getUri();
                            FirebaseDynamicLinks.getInstance().createDynamicLink()
                                    .setLink(Uri.parse(targetUrl))
                                    .setDomainUriPrefix(urlprefix)
                                    .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build())
                                    .buildShortDynamicLink()
                                    .addOnCompleteListener(this, new OnCompleteListener<ShortDynamicLink>() {
                                        @Override
                                        public void onComplete(Task<ShortDynamicLink> task) {
                                            try {
                                                if (task.isSuccessful()) {
                                                    if (task.getResult() != null) {
                                                        // The short link is kept in sharedLink for a later
                                                        // newshare link and handed to the page on top.
                                                        sharedLink=task.getResult().getShortLink().toString();
                                                        Fragment fragmentSec = getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2);
                                                        int count = fragmentSec.getChildFragmentManager().getFragments().size() - 1;

                                                        Fragment fragment = fragmentSec.getChildFragmentManager().getFragments().get(count);
                                                        if (fragment != null) {
                                                            if (fragment instanceof CookbookWebViewFragment) {
                                                                ((CookbookWebViewFragment) fragment).notifyShortLinkCreated(task.getResult().getShortLink());
                                                            }
                                                        }
                                                    }

                                                } else {
                                                    Log.d("fewafew", "task error ");
                                                    // On failure the long link built above is used
                                                    // instead, so the page and sharedLink still receive
                                                    // a usable URL.
                                                    sharedLink=longLink.toString();
                                                    Fragment fragmentSec = getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2);
                                                    int count = fragmentSec.getChildFragmentManager().getFragments().size() - 1;

                                                    Fragment fragment = fragmentSec.getChildFragmentManager().getFragments().get(count);
                                                    if (fragment instanceof CookbookWebViewFragment) {
                                                        ((CookbookWebViewFragment) fragment).notifyShortLinkCreated(longLink);
                                                    }
                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    });

                        }
                        catch(Exception ex){
                            ex.printStackTrace();
                        }
                    }
                    else if(clickedUrl.contains("deeplink.examplestopspeak")){
                        try {
                            // Stops current speech; the page gets no completion callback from this
                            // path.
                            stopSpeech();
                        }
                        catch(Exception ex){
                            ex.printStackTrace();
                        }
                    }
                    else if(clickedUrl.contains("deeplink.examplespeakwithcallback/")){
                        try {
                            // The decoded text after the pattern is spoken; if parsing fails the
                            // catch below still notifies the page so it does not wait for a
                            // completion that will not come.
                            String[] urlresult = UrlPatterns.speakPattern.split(clickedUrl);
                            if(urlresult!=null && urlresult.length>1){
                                try {
                                    speakText(URLDecoder.decode(urlresult[1]));
                                }
                                catch (Exception ex){
                                    ex.printStackTrace();
                                }
                            }
                            else{
                                throw new Exception();
                            }
                        }
                        catch(Exception ex){
                            // Calls notifySpeechComplete directly on the page on top, as onDone
                            // would after real speech.
                            Log.d("deeplink","error is "+ex.getMessage());
                            try {
                                Fragment fragmentSec = getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2);
                                int count = fragmentSec.getChildFragmentManager().getFragments().size() - 1;

                                Fragment fragment = fragmentSec.getChildFragmentManager().getFragments().get(count);
                                if (fragment != null) {
                                    if (fragment instanceof CookbookWebViewFragment) {
                                        ((CookbookWebViewFragment) fragment).notifySpeechComplete();
                                    }
                                }
                            }
                            catch(Exception ex2){
                                ex2.printStackTrace();
                            }
                        }
                    }
                else if(clickedUrl.contains("deeplink.examplebuypremiumannual")) {
                    try {
                        // The SKU argument is passed through; openOnboarding starts the same
                        // screen for every premium link.
                        openOnboarding(AnalyticsHelper.premiumSkuId);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                else if(clickedUrl.contains("deeplink.examplenewshare/")){

                    UrlPatterns.newSharePattern.split(clickedUrl);
                    // The payload after newshare/ is decoded as UTF-8 JSON; a missing segment
                    // throws to the outer catch.
                    String catresults = URLDecoder.decode(clickedUrl.split("newshare/")[1], StandardCharsets.UTF_8.name());


                    if(catresults!=null) {
                        try {
                            JSONObject jsonObject = new JSONObject(catresults);
                            if (jsonObject.has("text")) {
                                // The text field is joined with a newline and the last generated
                                // link, then sent through the share sheet because the key is
                                // empty; a payload without text shares nothing.
                                shareToApp(SecondMainActivity.this, "", jsonObject.getString("text")+"\n"+sharedLink);
                            }
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }

                    }
                    else{
                        throw new Exception();
                    }
                }

                else if(clickedUrl.contains("deeplink.example/category/")){

                        // Requires at least two path pieces after the pattern; the first, decoded,
                        // is passed to openVideoSliding with tag false and push true.
                        String [] urlresult = UrlPatterns.categoryPattern.split(clickedUrl);

                        if(urlresult!=null && urlresult.length>1){
                        String [] subitems=urlresult[1].split("/");

                        if(subitems!=null && subitems.length>1){
                            openVideoSliding(URLDecoder.decode(subitems[0]), URLDecoder.decode(subitems[0]),false,true);
                        }
                    }
                    else{
                        throw new Exception();
                    }

                    }

                    else if(clickedUrl.contains("deeplink.example/article/")){

                        // Opens an article by its first path piece; push false means a non-premium
                        // user gets the short delay and no upsell.
                        String [] urlresult=UrlPatterns.articlePattern.split(clickedUrl);
                        if(urlresult!=null && urlresult.length>1){
                            String[] subitems = urlresult[1].split("/");
                            if(subitems!=null && subitems.length>1){
                                openArticle(subitems[0],false);
                            }
                        }
                        else{
                            throw new Exception();
                        }
                    }
                    else if(clickedUrl.contains("deeplink.example/articles")){
                        // An empty id opens the article page without a specific article.
                        try {
                            openArticle("", false);
                        }
                        catch(Exception ex){
                            ex.printStackTrace();
                        }

                    }
                    else if(clickedUrl.contains("deeplink.example/buypremium") || clickedUrl.contains("deeplink.example/premium") ) {
                        try {
                            openOnboarding(AnalyticsHelper.premiumSkuId);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    else if(clickedUrl.contains("deeplink.example/openurl/")){
                        String [] urlresult=UrlPatterns.openUrlPattern.split(clickedUrl);
                        if(urlresult!=null && urlresult.length>1){

                            Bundle bundle=new Bundle();
                            bundle.putString("url",urlresult[1]);

                            // isParams is false when the URL carries #noparams, and also if the
                            // check itself fails.
                            boolean isParams=true;
                            try {
                                isParams=!urlresult[1].contains("#noparams");
                            }
                            catch(Exception ex){
                                ex.printStackTrace();
                                isParams=false;
                            }

                            // The title falls back to the default when neither the caller nor
                            // catdisplayname supplied one.
                            if(catDisplayName==null || catDisplayName.isEmpty()){
                                catDisplayName=AnalyticsHelper.defaultTitle;
                            }
                            bundle.putString("title",catDisplayName);

                            // Opens the URL inside the in-app web player rather than an external
                            // app.
                            openVideoPlayer(urlresult[1],catDisplayName,isParams);
                        }
                        else{
                            throw new Exception();
                        }
                    }

                    else if(clickedUrl.contains("deeplink.example/openurl2/")){
                        String [] urlresult=UrlPatterns.openUrl2Pattern.split(clickedUrl);
                        if(urlresult!=null && urlresult.length>1){
                            Bundle bundle=new Bundle();
                            bundle.putString("url",urlresult[1]);
                            boolean isParams=true;
                            try {
                                isParams=!urlresult[1].contains("#noparams");
                            }
                            catch(Exception ex){
                                ex.printStackTrace();
                                isParams=false;
                            }

                            if(catDisplayName==null || catDisplayName.isEmpty()){
                                catDisplayName=AnalyticsHelper.defaultTitle;
                            }
                            bundle.putString("title",catDisplayName);

                            openVideoPlayer(urlresult[1],catDisplayName,isParams);
                        }
                        else{
                            throw new Exception();
                        }
                    }

                    else if(clickedUrl.contains("deeplink.example/openurlexternally/")){
                        String [] urlresult=UrlPatterns.openUrlExternallyPattern.split(clickedUrl);
                        Log.d("efawf","" + urlresult.length);
                        if(urlresult.length>1){
                            Log.d("efawf","" + urlresult[1]);
                            openUrl(urlresult[1],context);
                        }
                        else{
                            throw new Exception();
                        }
                    }

                    else if(clickedUrl.contains("deeplink.exampleopenurlexternally/")){
                        String [] urlresult=UrlPatterns.openUrlExternallyPattern.split(clickedUrl);
                        if(urlresult!=null && urlresult.length>1){
                            openUrl(urlresult[1],context);
                        }
                        else{
                            throw new Exception();
                        }
                    }
                    else if(clickedUrl.contains("deeplink.example/review")){
                        try {

                            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            // A failure to launch the store is silently ignored, leaving only the
                            // toast.
                            Toast.makeText(context, context.getString(R.string.review_on_play),
                                    Toast.LENGTH_LONG).show();

                            try{
                                context.startActivity(goToMarket);

                            }
                            catch(Exception ex){

                            }
                        }
                        catch(Exception ex){
                            ex.printStackTrace();
                        }
                    }
                    else if(clickedUrl.contains("deeplink.example/feedback")){
                        // Opens MainActivity's web view in feedback mode with an empty URL and a
                        // fixed title.
                        Intent intent=new Intent(context, MainActivity.class);
                        intent.putExtra("fragment","webview");
                        Bundle bundle=new Bundle();
                        bundle.putBoolean("feedback",true);
                        bundle.putString("url","");
                        bundle.putString("title","Feedback");
                        intent.putExtra("args",bundle);
                        context.startActivity(intent);

                    }
                    else if(clickedUrl.contains("deeplink.example/goback")){
                        // Works only when the given context is an Activity; otherwise the cast
                        // throws and the catch only logs.
                        try {
                            ((Activity)context).onBackPressed();
                        }
                        catch(Exception ex){
                            ex.printStackTrace();

                        }
                    }

                    else{
                        // Host-matched links that fit no branch are still handed to openUrl.
                        openUrl(clickedUrl, context);
                    }
                }
                else{

                    openUrl(clickedUrl,context);
                }
            }
        catch(Exception ex){
            ex.printStackTrace();

        }

    }

    /**
     * Opens an article page after a short delay. Non-premium users get 10 ms when push is false;
     * for push opens, 30 ms and a one-in-three chance of the upsell dialog if
     * MainActivity.randomFlag is set; premium users always get 30 ms.
     */
    public void openArticle(String articleid,boolean push) {
        try {
            int delay=30;
            try {
                if (!AnalyticsHelper.isPremium) {
                    if (!push) {
                        delay = 10;
                    } else {
                        try {
                            // nextInt(3) returns 0, 1 or 2, so val equals 1 about one time in
                            // three.
                            int val = new Random().nextInt(3);
                            if (val == 1) {
                                if(MainActivity.randomFlag) {
                                    showPremiumDialog();
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
            catch(Exception ex){
                ex.printStackTrace();
            }

            // Posting defers navigation to a later message on this thread, so a call made from
            // onCreate runs after the navigation host is ready.
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            try{

                                Bundle bundle=new Bundle();
                                bundle.putString("id",articleid);

                                // First navigation inflates nav2, makes the article page its start
                                // destination and installs it with the id bundle, replacing
                                // whatever start page the host had; later calls push the article
                                // on top.
                                if(firstNavigation){
                                    NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2);

                                    NavGraph graph = navHostFragment.getNavController().getNavInflater().inflate(R.navigation.nav2);

                                    navHostFragment.setArguments(bundle);

                                    graph.setStartDestination(R.id.articleSlidingFragment);

                                    navController.setGraph(graph,bundle);

                                    firstNavigation = false;
                                }
                                else{
                                    navController.navigate(R.id.articleSlidingFragment,bundle);
                                }
                            }
                            catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    },
                    delay);
        } catch (Exception ex) {

            ex.printStackTrace();
        }

        try {
            // Logged right away, before the delayed navigation runs or fails.
            AnalyticsHelper.logEvent("Article page opened", articleid, "category page", false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Opens a URL in the in-app web page after appending app parameters, a dark flag when night
     * mode is on, and fixed player flags.
     */
    public void openPlayerPage(String url, boolean replace) {
        try {

            try {
                Handler handler = new Handler();
                // getUrlParameters comes from the analytics helper, so this throws if onCreate
                // could not create it, skipping the page.
                url += analyticsHelper.getUrlParameters(SecondMainActivity.this);

                try {
                    // Masking uiMode keeps only the night bits. Example: in night mode a URL
                    // ending ?a=1 gets &android&dark and then &rstream&videos&backstack=true.
                    int mode = SecondMainActivity.this.getResources().getConfiguration().uiMode
                            & Configuration.UI_MODE_NIGHT_MASK;
                    switch (mode) {
                        case Configuration.UI_MODE_NIGHT_YES:
                            url += "&android&dark";
                            break;
                        case Configuration.UI_MODE_NIGHT_NO:
                            break;
                        case Configuration.UI_MODE_NIGHT_UNDEFINED:
                            break;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


                url += "&rstream&videos&backstack=true";
                Log.d("finalurl", "url : " + url);
                final String finalUrl = url;
                // for open page
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            Bundle bundle=new Bundle();
                            bundle.putString("url",finalUrl);
                            // Same first-time graph install as openArticle, but with the web page
                            // as start destination and only the url argument.
                            if(firstNavigation){

                                NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2);

                                NavGraph graph = navHostFragment.getNavController().getNavInflater().inflate(R.navigation.nav2);

                                navHostFragment.setArguments(bundle);

                                graph.setStartDestination(R.id.webviewSecondMainactivityFragment);

                                navController.setGraph(graph,bundle);

                                firstNavigation=false;
                            }
                            else {
                                navController.navigate(R.id.webviewSecondMainactivityFragment, bundle);
                            }
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                }, 30);


            } catch (Exception ex) {

                ex.printStackTrace();

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Logs the URL with all appended flags, or the raw URL if appending failed.
            AnalyticsHelper.logEvent("Player page opened", url, "category page", false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Like openPlayerPage but without the analytics parameters, and it passes a title and the
     * params flag to the web page.
     */
    public void openVideoPlayer(String url, String title, boolean isParams) {
        Log.d("afewfawaw","openFragmentVideoPlayer");
        try {

            Handler handler = new Handler();


            try {
                int mode = SecondMainActivity.this.getResources().getConfiguration().uiMode
                        & Configuration.UI_MODE_NIGHT_MASK;
                switch (mode) {
                    case Configuration.UI_MODE_NIGHT_YES:
                        url+= "&android&dark";
                        break;
                    case Configuration.UI_MODE_NIGHT_NO:
                        break;
                    case Configuration.UI_MODE_NIGHT_UNDEFINED:
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }


            // The flags are appended even when the URL already ends in a fragment such as
            // #noparams, so they follow that marker.
            url+="&rstream&videos&backstack=true";
            Log.d("afewfawaw","url: " + url);
            final String finalUrl=url;
            // for open page
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try{
                        Bundle bundle=new Bundle();
                        bundle.putString("url",finalUrl);
                        bundle.putString("title",title);
                        bundle.putBoolean("params",isParams);
                        // The bundle carries url, title and params; on first use it becomes the
                        // graph's start arguments.
                        if(firstNavigation){

                            NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2);

                            NavGraph graph = navHostFragment.getNavController().getNavInflater().inflate(R.navigation.nav2);

                            navHostFragment.setArguments(bundle);

                            graph.setStartDestination(R.id.webviewSecondMainactivityFragment);

                            navController.setGraph(graph,bundle);

                            firstNavigation=false;
                        }
                        else {
                            navController.navigate(R.id.webviewSecondMainactivityFragment, bundle);
                        }
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }, 30);



        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            AnalyticsHelper.logEvent("Player page opened", url, "category page", false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the video page after a delay that alternates by call count: even counts use 10 ms, odd
     * counts 50 ms with a one-in-three chance of the upsell dialog if MainActivity.randomFlag is
     * set. Example: first call (count 0) waits 10 ms, second (count 1) waits 50 ms and may show
     * the dialog.
     */
    public void openVideoSliding(String code,String name,boolean tag,boolean push) {
        try {
            Log.e("secondmain","openFragmentVideos");
            int delay=50;
            try {
                if(videoOpenCount%2==0){
                    delay=10;

                    Log.e("secondmain","showinginter");

                }
                else{
                    try {
                        Random random=new Random ();
                        Log.e("secondmain","else");

                        int val = random.nextInt(3);
                        if (val == 1) {
                            if(MainActivity.randomFlag) {
                                showPremiumDialog();
                            }
                        }
                    }
                    catch (Exception ex){
                        ex.printStackTrace();;
                    }
                }

                // Incremented on every call, so the parity alternates across all callers of this
                // method in the process.
                videoOpenCount++;

            }
            catch(Exception ex){
                ex.printStackTrace();
            }

            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            try {
                                Bundle bundle = new Bundle();
                                bundle.putString("code", code);
                                bundle.putString("name", name);
                                bundle.putString("sliding", "true");
                                bundle.putBoolean("tag", tag);

                                // First use installs nav2 with the video page as start
                                // destination; the code, name, sliding and tag values reach it as
                                // arguments either way.
                                if (firstNavigation) {
                                    NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2);

                                    NavGraph graph = navHostFragment.getNavController().getNavInflater().inflate(R.navigation.nav2);

                                    navHostFragment.setArguments(bundle);

                                    graph.setStartDestination(R.id.videoSlidingFragment);

                                    navController.setGraph(graph, bundle);

                                    firstNavigation = false;
                                } else {
                                    navController.navigate(R.id.videoSlidingFragment, bundle);
                                }

                                try {
                                    AnalyticsHelper.logEvent("Video page opened", code, "category page", false);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            catch(Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    },
                    delay);
        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    /**
     * Opens a search result page in the web view with a fromSearch flag, using the same dark-mode
     * and player flags as openPlayerPage but no analytics parameters.
     */
    public void openSearchResults(String url, boolean replace) {
        try {

            try {
                Handler handler = new Handler();


                try {
                    int mode = SecondMainActivity.this.getResources().getConfiguration().uiMode
                            & Configuration.UI_MODE_NIGHT_MASK;
                    switch (mode) {
                        case Configuration.UI_MODE_NIGHT_YES:
                            url += "&android&dark";
                            break;
                        case Configuration.UI_MODE_NIGHT_NO:
                            break;
                        case Configuration.UI_MODE_NIGHT_UNDEFINED:
                            break;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


                url += "&rstream&videos&backstack=true";
                final String finalUrl = url;
                // for open page
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            Bundle bundle=new Bundle();
                            bundle.putString("url",finalUrl);
                            // fromSearch lets the web page tell search-launched pages apart from
                            // other uses of the same destination.
                            bundle.putBoolean("fromSearch",true);
                            if(firstNavigation){

                                NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2);

                                NavGraph graph = navHostFragment.getNavController().getNavInflater().inflate(R.navigation.nav2);

                                navHostFragment.setArguments(bundle);

                                graph.setStartDestination(R.id.webviewSecondMainactivityFragment);

                                navController.setGraph(graph,bundle);

                                firstNavigation=false;
                            }
                            else {
                                navController.navigate(R.id.webviewSecondMainactivityFragment, bundle);
                            }
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                }, 30);


            } catch (Exception ex) {

                ex.printStackTrace();

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            AnalyticsHelper.logEvent("Player page opened", url, "category page", false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Creates a new Typeface from the asset on each call; a missing asset throws, which the
     * dialog's catch turns into no dialog.
     */
    public Typeface loadTypeface(Context context) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
        return typeface;
    }


    /**
     * Shows the premium offer only to non-premium users and only once a store price is known;
     * analytics events are logged even when the dialog ends up not shown.
     */
    public void showPremiumDialog(){
        Log.e("secondmain","showing premium options");
        if(!AnalyticsHelper.isPremium) {

            try {
                Bundle params = new Bundle();
                String langu = getSharedPreferences(getPackageName(), 0).getString("languageset", "en");
                params.putString("language", langu);
                FirebaseAnalytics.getInstance(this).logEvent("premiumDialogSecondMainActivity", params);
            } catch (Exception ex) {

                ex.printStackTrace();
            }

            try {
                try{
                    String countryName="";
                    try {
                        countryName=AnalyticsHelper.simCountry;
                    }
                    catch(Exception ex){
                        ex.printStackTrace();
                    }
                    AnalyticsHelper.logEvent("premium_iap", "premium dialog shown", " Country- "+countryName, true);

                }
                catch (Exception ex){
                    ex.printStackTrace();
                }


                // Cancelable, so back or an outside touch closes it without opening onboarding.
                final Dialog dialog = new Dialog(this);
                dialog.setCancelable(true);
                try {
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }
                int id = R.layout.flash_dialog_premium;
                dialog.setContentView(id);
                CardView premiumCard = dialog.findViewById(R.id.premiumcardview);
                CardView premiumCardImage = dialog.findViewById(R.id.premiumcardImage);
                CardView maincard = dialog.findViewById(R.id.maincardview);

                final TextView textFlash = dialog.findViewById(R.id.textFlash);
                textFlash.setTypeface(loadTypeface(this));

                TextView textFlash2 = dialog.findViewById(R.id.textFlash2);
                textFlash2.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf"));

                TextView textView = dialog.findViewById(R.id.textView);
                textView.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));

                textView.setText("Get " + getString(R.string.app_name_new) + " Gold");

                TextView topchiptext = dialog.findViewById(R.id.topchiptext);
                topchiptext.setTypeface(loadTypeface(this));

                TextView textPrice = dialog.findViewById(R.id.textPrice);
                textPrice.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Black_2.ttf"));

                TextView textPriceOFF = dialog.findViewById(R.id.textPriceOFF);
                textPriceOFF.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf"));
                textPriceOFF.setPaintFlags(textPriceOFF.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                TextView textPriceOFFpercentage = dialog.findViewById(R.id.textPriceOFFpercentage);
                textPriceOFFpercentage.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));

                String priceText = null;

                try {
                    priceText = AnalyticsHelper.premiumPrice;
                    // Trailing .00 is dropped unless the price uses a comma decimal. Example: 5.00
                    // with a currency sign becomes the same sign followed by 5.
                    if (priceText!=null && priceText.contains(".00") &&  !priceText.contains(",00")){
                        priceText = priceText.replace(".00","");
                    }
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }


                textPrice.setText(priceText);
                // Micros are millionths of the price unit, e.g. 4990000 gives 4.99; a missing or
                // non-numeric value throws and the catch skips the dialog.
                float originalPrice = Float.parseFloat(AnalyticsHelper.premiumPriceMicros) / 1000000;
                float percentageText = Float.parseFloat("50");
                String actualPriceOFF = "";
                // With the fixed 50 percent, the crossed-out price is twice the real one: 4.99 /
                // (1 - 0.5) = 9.98. For a price of 0 the two are equal and the OFF label is
                // hidden.
                float oldPrice = originalPrice / (1- (percentageText / 100f));
                if (oldPrice > originalPrice) {
                    textPriceOFFpercentage.setText(String.format("%.0f", percentageText) + "% OFF");
                    // Removing dots and then all digits leaves only the currency symbol and other
                    // text from the store price, to which the computed old price is appended, e.g.
                    // a sign plus 9.98.
                    actualPriceOFF = AnalyticsHelper.premiumPrice.replace(".", "").replaceAll("\\d", "");
                    actualPriceOFF = actualPriceOFF + String.format("%.2f", oldPrice);
                    if (actualPriceOFF.contains(".00") && !actualPriceOFF.contains(",00")) {
                        actualPriceOFF = actualPriceOFF.replace(".00", "");
                    }
                    textPriceOFF.setText(actualPriceOFF);
                } else {
                    textPriceOFFpercentage.setVisibility(View.GONE);

                }



                // Both cards act alike: log the purchase intent, open onboarding, then close the
                // dialog.
                premiumCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            AnalyticsHelper.logEvent("premium_iap", "buy premium from dialog", " Country- "+AnalyticsHelper.simCountry, false);
                        }
                        catch(Exception ex){
                            ex.printStackTrace();
                        }

                        try {
                            new Random().nextInt(3);
                            openOnboarding(AnalyticsHelper.premiumSkuId);

                            try {
                                dialog.dismiss();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

                maincard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            AnalyticsHelper.logEvent("premium_iap", "buy premium from dialog", " Country- "+AnalyticsHelper.simCountry, false);
                        }
                        catch(Exception ex){
                            ex.printStackTrace();
                        }
                        try {
                            new Random().nextInt(3);
                            openOnboarding(AnalyticsHelper.premiumSkuId);

                            try {
                                dialog.dismiss();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

                // A null, empty or "0" store price means billing data has not loaded, so the
                // dialog is built but not shown.
                boolean isInitialised = true;

                if (AnalyticsHelper.premiumPrice == null || AnalyticsHelper.premiumPrice.isEmpty() || AnalyticsHelper.premiumPrice.equals("0")) {
                    isInitialised = false;
                }
                if (isInitialised) {
                    dialog.show();

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Stops current and queued speech without releasing the engine, so later speakText calls still
     * work.
     */
    public void stopSpeech(){
        try {
            if (tts != null) {
                tts.stop();
            }
            else{
                Log.e("ttsval","tts is null");
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Only logs; the base class handles the change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {

            Log.e("changed","config changed");

        }
        catch(Exception ex){
            ex.printStackTrace();
        }

    }
    /**
     * Startup order matters: theme and language are applied before super.onCreate and
     * setContentView so the layout inflates with them, the nav controller is looked up after the
     * layout exists, and the page to open is chosen last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            // Premium users get the premium theme; setTheme has effect only before views are
            // created.
            SharedPreferences sharedPrefs=getSharedPreferences(getPackageName(), 0);
            boolean premium=sharedPrefs.getBoolean("premiumapp",false);
            if(premium){
                setTheme(R.style.Base_Theme_JuneDesignPremium);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }

        try {
            // English is the default and skips the locale change; any other stored code is applied
            // through setAppLocale.
            String languageToLoad = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en");
            Locale locale = new Locale(languageToLoad);

            if (!languageToLoad.equals("en")) {
                setAppLocale(this, locale);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }


        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_secondmain_fragmented);


        try{
            // If building the helper with the application's tracker fails, a helper with null
            // tracker and analytics is tried instead so URL helpers still work.
            if(analyticsHelper==null){
                analyticsHelper=new AnalyticsHelper(this,((AnalyticsApplication) getApplication()).getDefaultTracker(),FirebaseAnalytics.getInstance(this));

            }
        }
        catch(Exception ex){
            ex.printStackTrace();;
            try {
                analyticsHelper = new AnalyticsHelper(this, null, null);
            }
            catch(Exception ex2){
                ex2.printStackTrace();
            }
        }

        try {
            // Finds the controller of the navigation host in the layout just set; the open methods
            // rely on it.
            navController = Navigation.findNavController(this,R.id.main_content_fragment2);
        }
        catch(Exception ex){
            ex.printStackTrace();;
        }

        try {
            Bundle bundle = new Bundle();
            String languageSet = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en");
            bundle.putString("language", languageSet);
            FirebaseAnalytics.getInstance(this).logEvent("secondMainActivityOpened", bundle);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

       try {

           // Launch extras are tested in order and the first true one wins; a required string
           // extra that is missing makes URLEncoder.encode throw, the catch logs it and no page
           // opens.
           if(getIntent().getBooleanExtra("videofragment",false)){
               openVideoSliding(getIntent().getStringExtra("code"),getIntent().getStringExtra("name"),getIntent().getBooleanExtra("tag",true),true);
           }
           else if(getIntent().getBooleanExtra("articlefragment",false)){
               openArticle(getIntent().getStringExtra("id"), getIntent().getBooleanExtra("push", false));
           }
           else if(getIntent().getBooleanExtra("playerfragment",false)){
               // Builds a player page URL from the stored random category plus the encoded code,
               // title and channel extras, with an empty title and params on.
               openVideoPlayer("file:///android_asset/player/playUnified.html?lurl="+getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("randomCategory","")+"&ycode="+ URLEncoder.encode(getIntent().getStringExtra("code"),"UTF-8"     )+"&ytitle="+ URLEncoder.encode(getIntent().getStringExtra("title"),"UTF-8"     )+"&ypub="+ URLEncoder.encode(getIntent().getStringExtra("channel"),"UTF-8"),"",true);
           }

           else if(getIntent().getBooleanExtra("playerAerobicfragment",false)){
               openVideoPlayer("file:///android_asset/player/playUnified.html?lurl="+ URLEncoder.encode(getIntent().getStringExtra("category"),"UTF-8")+"&aerobicdanceforlearn","",true);
           }
           else if(getIntent().getBooleanExtra("playerBabyLedfragment",false)){
               openVideoPlayer("file:///android_asset/player/playUnified.html?lurl="+ URLEncoder.encode(getIntent().getStringExtra("category"),"UTF-8")+"&babyLedRecipeVideo","",true);
           }
           else if(getIntent().getBooleanExtra("playercategoryfragment",false)){
               openVideoPlayer("file:///android_asset/player/playUnified.html?lurl="+ URLEncoder.encode(getIntent().getStringExtra("category"),"UTF-8")+"","",true);
           }
           else if (getIntent().getBooleanExtra("playerLearningfragment", false)) {
               openVideoPlayer("file:///android_asset/player/playUnified.html?lurl=" + URLEncoder.encode(getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("currentPlanName", ""), "UTF-8") + "&ycode=" + URLEncoder.encode(getIntent().getStringExtra("code"), "UTF-8") + "&ytitle=" + URLEncoder.encode(getIntent().getStringExtra("title"), "UTF-8") + "&ypos=" + getIntent().getIntExtra("videoPos", 0) + "&learnSeries&autoPlay&fromLessonModule", "", true);
           }else if (getIntent().getBooleanExtra("playerYogafragment", false)) {
               openVideoPlayer("file:///android_asset/player/playLoop.html?lurl=" + URLEncoder.encode(getIntent().getStringExtra("category"), "UTF-8") + "&workoutSeries&learnSeries&autoPlay&noCalories", "", true);
           }
           else if(getIntent().getBooleanExtra("readerfragment",false)){
               openPlayerPage(getIntent().getStringExtra("articlereader"),true);
           }
           else if(getIntent().getBooleanExtra("babyLedDetails",false)){
               String url = "file:///android_asset/babyled/babyLedDetails.html?";
               openPlayerPage(url,true);
           }
           else if (getIntent().getBooleanExtra("searchFragment", false)) {
               // The search page gets its query string from the analytics helper.
               String url = "file:///android_asset/player/searchUniversal.html" + analyticsHelper.getQueryString(this);
               openSearchResults(url, true);
           }
           else if (getIntent().getBooleanExtra("botArticles", false)) {
               String url = getIntent().getStringExtra("botArticleUrl");
               openSearchResults(url, true);
           }
       }
       catch(Exception ex2){
           Log.d("afewfawaw","openFragmentVideoPlayer error: " + ex2.getMessage());

           ex2.printStackTrace();
       }
    }

    /**
     * Releases the speech engine before the activity is destroyed; clearing the field makes later
     * speakText or stopSpeech calls log instead of using a released engine.
     */
    @Override
    protected void onDestroy() {

        try {
            if (tts != null) {
                tts.stop();
                tts.shutdown();
                tts = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }




}
