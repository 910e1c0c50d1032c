/*
 * Builds the settings screen. It inflates the layout, reads the purchase, notification, theme and
 * language flags from the app's private preferences file, and uses them to set labels, fonts and
 * which cards are visible. It then attaches click handlers that either write a preference back or
 * start another screen, a share sheet or a store page. The handlers share the prefs field and the
 * two status labels with onCreateView, so they depend on those fields having been assigned before
 * any tap. Everything is wired inside onCreateView; no other lifecycle method is involved.
 */
package com.ixnonor.crafts.fragment.settings;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.activity.SignupActivity;
import com.ixnonor.crafts.fragment.favorite.FavoriteActivity;
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;
import com.ixnonor.crafts.keto.KetoExplore;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms;

import height.increase.home.exercise.R;

/**
 * Most views are locals in onCreateView; only what the click handlers need after onCreateView
 * returns is kept in fields.
 */
public class SettingsFragment extends Fragment {

    /**
     * Inflated once per onCreateView call and returned to the host, which attaches it.
     */
    View rootView;
    /**
     * Opened on the preferences file named after the package, in private mode. The handlers read
     * and write this object directly instead of relying on the cached booleans below.
     */
    SharedPreferences prefs;
    /**
     * Snapshot taken when the view is created: true if any of the three purchase flags is set. It
     * is not refreshed by later purchases, whereas the theme handler re-reads the flags on every
     * tap.
     */
    boolean isPremium = false;
    /**
     * Default true matches the default used when the "notification" key is absent.
     */
    boolean notificationsOn = true;
    /**
     * Both are assigned inside the label-setup try block and later rewritten by the click
     * handlers, so each label tracks its stored value.
     */
    TextView notificationStatus,darkThemeStatus;
    /**
     * Hidden for premium users so the remove-ads card no longer looks tappable.
     */
    ImageView removeAdsArrow;

    /**
     * Builds a new Typeface from the bundled Roboto asset on each call. Every label below calls it
     * again, and a missing asset throws, which the enclosing try blocks catch.
     */
    public Typeface loadRobotoTypeface(Context mContext) {

        return Typeface.createFromAsset(mContext.getAssets(), "Roboto-Regular.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_settings2, container, false);

        // Obtain a share preferences
        prefs = requireActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);


        // To check if the device Premium.
        if (prefs.getBoolean("purchased", false) || prefs.getBoolean("monthlySubscribed", false) || prefs.getBoolean("sixMonthSubscribed", false))
            isPremium = true;
        else isPremium = false;

        // To check the notification setting .

        notificationsOn = prefs.getBoolean("notification", true);

        // Each of these is a tappable card. Each is assigned exactly once, so the anonymous
        // listeners below can capture them.
        CardView tellFriend, privacyPolicy, termsOfUse, rateApp, moreApps, removeAds, autoMay, changePrefs, favs, changeLanguage, needHelp, newCategory,darkTheme,ketoRecipe;

        tellFriend = rootView.findViewById(R.id.tellFriendRelative);
        privacyPolicy = rootView.findViewById(R.id.privacyPolicy);
        termsOfUse = rootView.findViewById(R.id.TermsOfUse);
        rateApp = rootView.findViewById(R.id.RateApp);
        moreApps = rootView.findViewById(R.id.moreappsRelative);
        removeAds = (CardView) rootView.findViewById(R.id.RemoveAds);
        autoMay = rootView.findViewById(R.id.autoMay);
        changePrefs = rootView.findViewById(R.id.changePrefs);
        favs = rootView.findViewById(R.id.favs);
        changeLanguage = rootView.findViewById(R.id.changelanguage);
        newCategory = rootView.findViewById(R.id.newCategory);
        darkTheme = rootView.findViewById(R.id.darkTheme);
        ketoRecipe = rootView.findViewById(R.id.ketoRecipe);

        // The keto card is always hidden here, so the click listener attached to it further down
        // cannot be reached while it stays hidden.
        ketoRecipe.setVisibility(View.GONE);

        needHelp = rootView.findViewById(R.id.NeedHelpRelative);
        removeAdsArrow = (ImageView) rootView.findViewById(R.id.RemoveAdsarrow);

        try {

            // The help card is hidden and its click listener does nothing.
            needHelp.setVisibility(View.GONE);

            needHelp.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });



        }

        catch (Exception e) {
            e.printStackTrace();}

        ScrollView scrollView = rootView.findViewById(R.id.scrollView);

       // Plain substring test on the package name: any package whose name contains "kids" hides
       // the request-category card, and every other package shows it.
       if(getActivity().getPackageName().contains("kids")){

           newCategory.setVisibility(View.GONE);

       }else {

           newCategory.setVisibility(View.VISIBLE);
       }

        try {
            // Reads versionName for this app's own package; for example, versionName 2.0 yields
            // the label "Version 2.0". NameNotFoundException is the only checked failure and
            // leaves the layout's default text in place.
            String version = "Version " + getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
            TextView versionText = rootView.findViewById(R.id.version);
            versionText.setText(version);
            versionText.setTypeface(loadRobotoTypeface(getContext()));
            Log.d("versionnum", "no: " + version);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("versionnum", "error: " + e.getMessage());

            e.printStackTrace();
        }

        try {
            // All label fonts are set in one try block. An exception at any step skips every later
            // step, so later labels keep their default font and notificationStatus may never be
            // assigned.
            TextView privacyPolicyText = rootView.findViewById(R.id.privacyPolicyText1);
            privacyPolicyText.setTypeface(loadRobotoTypeface(getContext()));

            TextView changeLanguageText = rootView.findViewById(R.id.changelanguageText);
            changeLanguageText.setTypeface(loadRobotoTypeface(getContext()));

            TextView termsOfUseText = rootView.findViewById(R.id.TermsOfUseText1);
            termsOfUseText.setTypeface(loadRobotoTypeface(getContext()));

            TextView tellYourFriendText = rootView.findViewById(R.id.text1);
            tellYourFriendText.setTypeface(loadRobotoTypeface(getContext()));

            TextView newCategoryText = rootView.findViewById(R.id.newCategoryText);
            newCategoryText.setTypeface(loadRobotoTypeface(getContext()));

            TextView ketoText = rootView.findViewById(R.id.ketoText);
            ketoText.setTypeface(loadRobotoTypeface(getContext()));


            // Kept in a field because the theme setup and the theme handler below both write to
            // it.
            darkThemeStatus = rootView.findViewById(R.id.darkThemearrow);
            darkThemeStatus.setTypeface(loadRobotoTypeface(getContext()));


            TextView rateAppText = rootView.findViewById(R.id.text4);
            rateAppText.setTypeface(loadRobotoTypeface(getContext()));

            TextView removeAdsText = (TextView) rootView.findViewById(R.id.RemoveAdsText);
            removeAdsText.setTypeface(loadRobotoTypeface(getContext()));

            // Premium users see the premium text in place of the remove-ads wording.
            if (isPremium) {
                removeAdsText.setText( getString(R.string.premium_user));
            }

            // Kept in a field so the notification handler can rewrite it after each toggle.
            notificationStatus = rootView.findViewById(R.id.autoMayarrow);
            notificationStatus.setTypeface(loadRobotoTypeface(getContext()));

            // The initial text reflects the value read from preferences above.
            if (notificationsOn) {
                notificationStatus.setText( getString(R.string.notify_on));
            }
            else {
                notificationStatus.setText( getString(R.string.notify_off));
            }

            TextView autoMayText = rootView.findViewById(R.id.autoMayText);
            autoMayText.setTypeface(loadRobotoTypeface(getContext()));

            TextView favsText = rootView.findViewById(R.id.favsText);
            favsText.setTypeface(loadRobotoTypeface(getContext()));

            TextView changePrefsText = rootView.findViewById(R.id.changePrefsText);
            changePrefsText.setTypeface(loadRobotoTypeface(getContext()));

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Disabling the card stops it from delivering clicks, so the remove-ads handler below is
        // not reached for premium users.
        if (isPremium) {

            removeAdsArrow.setVisibility(View.GONE);
            removeAds.setEnabled(false);
        }

        // For normal dark and ligt mode.

        try {

            // themeOfApp uses the AppCompatDelegate night-mode values: -1 follows the system
            // ("Auto"), 2 forces night ("Dark") and 1 forces day ("Light"). An absent key reads as
            // -1. Any other stored value matches no branch, and the label keeps its layout text.
            if (prefs.getInt("themeOfApp",-1) == -1) {

                darkThemeStatus.setText("Auto");

            }
            else if(prefs.getInt("themeOfApp",-1) == 2){

                darkThemeStatus.setText("Dark");

            }else  if(prefs.getInt("themeOfApp",-1) == 1){

                darkThemeStatus.setText("Light");

            }


        }catch (Exception e){

            e.printStackTrace();
        }

        // for dark and light mode.

        try {

            // Each tap either prompts free users to upgrade or advances the theme by one step.
            darkTheme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        // Theme switching is a premium feature; free users get an upgrade prompt.
                        if (!prefs.getBoolean("purchased", false) && !prefs.getBoolean("monthlySubscribed", false) && !prefs.getBoolean("sixMonthSubscribed", false)) {

                            // The three purchase flags are re-read at tap time rather than taken
                            // from isPremium, so a purchase made after the view was created is
                            // honoured.
                            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                            alertDialog.setTitle( getString(R.string.discovered_premium));
                            // The positive button dismisses the dialog first, then opens the
                            // onboarding screen with the same "fromCardView" extra that the
                            // remove-ads card uses.
                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.get_it_now), (dialog, which) -> {
                                dialog.dismiss();
                                try {
                                    Intent intent = new Intent(getContext(), OnBoardingMainActivity.class);
                                    intent.putExtra("fromCardView", "fromCardView");
                                    getContext().startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                            alertDialog.show();
                        }
                        else {

                            // Cycle Auto -> Dark -> Light -> Auto
                            if (prefs.getInt("themeOfApp",-1) == -1) {
                                // The new mode is saved before it is applied so the choice
                                // persists across restarts. Only one branch runs per tap; for
                                // example, a stored 2 becomes 1 and the label reads "Light".
                                // setDefaultNightMode can recreate running activities.
                                prefs.edit().putInt("themeOfApp", 2).apply();
                                AppCompatDelegate.setDefaultNightMode(2);
                                darkThemeStatus.setText("Dark");
                            }
                            else if(prefs.getInt("themeOfApp",-1) == 2){
                                prefs.edit().putInt("themeOfApp", 1).apply();
                                AppCompatDelegate.setDefaultNightMode(1);
                                darkThemeStatus.setText("Light");
                            }
                            else if(prefs.getInt("themeOfApp",-1) == 1){
                                // Writing -1 returns the app to following the system setting,
                                // which closes the cycle.
                                prefs.edit().putInt("themeOfApp", -1).apply();
                                AppCompatDelegate.setDefaultNightMode(-1);
                                darkThemeStatus.setText("Auto");
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }catch (Exception e){

            Log.d("settingstheme","error: "+e.getMessage());
            e.printStackTrace();
        }

        // Opens the keto screen and then, in a separate try block, logs an analytics event. A
        // logging failure therefore never undoes the navigation.
        ketoRecipe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    Intent intent = new Intent(getContext(), KetoExplore.class);
                    getContext().startActivity(intent);

                }catch (Exception e){

                    e.printStackTrace();
                }

                try {
                    Bundle bundle = new Bundle();
                    // The event carries the current language setting, falling back to "en" when
                    // none is stored.
                    bundle.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics.getInstance(getActivity()).logEvent("ketoRecipePage", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }



            }

        });

        // Sends non-premium users to the onboarding/premium screen, marked with the "fromCardView"
        // extra.
        removeAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                // To move to premium screen
                prefs.edit().putBoolean("premiumFromSettings", false).apply();
                try {
                    Intent i = new Intent(getContext(), OnBoardingMainActivity.class);
                    i.putExtra("fromCardView", "fromCardView");
                    getContext().startActivity(i);
                    Log.d("clickedcard", "ads");
                    // Nested inside the outer try block, so the event is logged only if
                    // startActivity returned without throwing.
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(getActivity()).logEvent("settingsPremiumButton", bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        });


        // Opens SignupActivity for category requests, followed by its own analytics event.
        newCategory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(getActivity(), SignupActivity.class);
                    startActivity(intent);


                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(getActivity()).logEvent("settingsRequestCategory", bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }


            }
        });




        // Flips the stored notification flag and its label. For example, an absent key reads as
        // true, takes the else branch, stores false and shows the "off" text. The next tap reads
        // false, stores true and shows "on".
        autoMay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (!prefs.getBoolean("notification", true)) {
                    notificationStatus.setText( getString(R.string.notify_on));
                    prefs.edit().putBoolean("notification", true).apply();
                    // apply() updates the in-memory preferences at once, so this read already
                    // returns the new value even though the disk write happens later.
                    Log.d("notificatonis", "f " + prefs.getBoolean("notification", true));
                } else {
                    if (prefs.getBoolean("notification", true)) {

                        notificationStatus.setText( getString(R.string.notify_off));
                        prefs.edit().putBoolean("notification", false).apply();
                        Log.d("notificatonis", "t " + prefs.getBoolean("notification", true));

                    }

                }
                Log.d("clickedcard", "notification");

            }
        });


        // Reopens onboarding with the "changePrefs" extra, which separates this entry from the
        // premium entries that pass "fromCardView".
        changePrefs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                try {
                    Intent i = new Intent(getContext(), OnBoardingMainActivity.class);
                    i.putExtra("changePrefs", "changePrefs");
                    getContext().startActivity(i);

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

        try {
            changeLanguage.setVisibility(View.VISIBLE);

        }catch (Exception e){

            e.printStackTrace();
        }
        Log.d("premiumidVals", "5 multiplelanguages: " + prefs.getBoolean("multiplelanguages", false));
        // The multiplelanguages flag decides the final visibility and overrides the VISIBLE set
        // just above. A missing flag defaults to false and hides the language card.
        if (prefs.getBoolean("multiplelanguages", false)) {
            changeLanguage.setVisibility(View.VISIBLE);
        } else {

            changeLanguage.setVisibility(View.GONE);
        }



        // Opens the language chooser and logs which language was active when it was opened.
        changeLanguage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                try {
                    Intent i = new Intent(getContext(), LanguageActivity.class);
                    startActivity(i);
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(getActivity()).logEvent("settingslanguageChoser", bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });


        // Privacy and terms both open PrivacyAndTerms. The extra key, "privacy" here or
        // "termsofuse" below, is what tells them apart.
        privacyPolicy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(getContext(), PrivacyAndTerms.class);
                    i.putExtra("privacy", "privacy");

                    startActivity(i);

                    Log.d("clickedcard", "pirvacy policy");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        termsOfUse.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(getContext(), PrivacyAndTerms.class);

                    i.putExtra("termsofuse", "termsofuse");
                    startActivity(i);
                    Log.d("clickedcard", "terms of use");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // Uses getActivity() as both the intent context and the launcher. The catch only prints
        // the stack trace.
        favs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(getActivity(), FavoriteActivity.class);
                  getActivity().startActivity(i);
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                }
            }
        });

        // Builds a plain-text share intent whose body is the store listing URL for this package,
        // shown through a chooser so the user picks the target app.
        tellFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.d("clickedcard", "tell friends");
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Enjoy this awesome app");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                    startActivity(Intent.createChooser(sendIntent, "Enjoy this awesome app"));

                } catch (Exception e) {

                    e.printStackTrace();
                }

            }
        });


        // Shows a toast, then tries the market: scheme first. If no app handles it,
        // ActivityNotFoundException triggers the fallback to the web listing URL. The flags open
        // the store in its own task and keep it out of this app's back stack.
        rateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Log.d("clickedcard", "rate app");
                    Toast.makeText(getContext(), "Please add review in Google Play.", Toast.LENGTH_SHORT).show();
                    Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // Opens the developer's store page through ACTION_VIEW. The log line runs whether or not
        // the launch succeeded.
        moreApps.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                try {
                    startActivity((new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"))));

                } catch (Exception e) {

                    e.printStackTrace();
                }

                Log.d("clickedcard", "more apps");

            }
        });


        // Set the ripple effect to the options in the settings page
        try {


            // Applies the same ripple drawable as the foreground of each card so taps give visual
            // feedback. A failure here stops the remaining cards from getting the ripple.
            privacyPolicy.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            termsOfUse.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            tellFriend.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            newCategory.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            moreApps.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            rateApp.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            removeAds.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            favs.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            darkTheme.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            ketoRecipe.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));

            try {

                // This inner try catches Resources.NotFoundException for the notification card
                // alone, so that failure never reaches the outer catch.
                autoMay.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));

            }catch (Resources.NotFoundException e){

                e.printStackTrace();
            }



        }catch (Exception e){

            e.printStackTrace();
        }

        // Returned to the fragment machinery, which attaches it to the container.
        return rootView;
    }





}
