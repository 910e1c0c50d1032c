/*
 * Builds the picker from the JSON held in the shared prefs. A listener registered in onCreate and
 * removed in onDestroy rebuilds the list whenever that pref changes while the screen is open.
 * codes and the adapter's display names are filled in the same order, so a tapped row's position
 * maps straight to its language code. Choosing a language stores it and moves on.
 */
package com.ixnonor.crafts.fragment.lanugage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

import base.BaseActivity;
import height.increase.home.exercise.R;

// Language picker: lists the languages in prefs `appLanguages` ({"languages":["en","es",...]}; English when none),
// stores the pick as `languageset`, then goes on to onboarding (extra fromOnBoarding) or restarts the main screen.
public class LanguageActivity extends BaseActivity {
    SharedPreferences prefs;
    ArrayList<String> codes = new ArrayList<>();
    ArrayAdapter<String> adapter;

    // the fetch of appLanguages may still be running when this screen opens
    SharedPreferences.OnSharedPreferenceChangeListener languagesListener = (sharedPreferences, key) -> {
        if ("appLanguages".equals(key)) {
            loadLanguages();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        ListView languageList = findViewById(R.id.languageList);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        languageList.setAdapter(adapter);
        // position indexes codes, which loadLanguages keeps aligned one to one with the adapter
        // rows.
        languageList.setOnItemClickListener((parent, view, position, id) -> chooseLanguage(codes.get(position)));
        loadLanguages();
        prefs.registerOnSharedPreferenceChangeListener(languagesListener);
    }

    void loadLanguages() {
        // Cleared first so a reload triggered by the listener replaces the list instead of
        // appending to it.
        codes.clear();
        try {
            // Several cases end in the catch: a missing pref falls back to a value that is not a
            // JSON object, the JSON may be malformed, or the "languages" array may be absent.
            // Codes read before a failing entry are kept.
            JSONArray languages = new JSONObject(prefs.getString("appLanguages", "")).getJSONArray("languages");
            for (int i = 0; i < languages.length(); i++) {
                Object language = languages.get(i);
                // Entries may be plain strings or objects with a "code" field, so {"code":"es"}
                // and "es" both yield "es".
                codes.add(language instanceof JSONObject ? ((JSONObject) language).getString("code") : language.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (codes.isEmpty()) {
            codes.add("en");
        }
        adapter.clear();
        for (String code : codes) {
            // Each row names the language in that language itself; for example, "es" is shown as
            // "español".
            Locale locale = Locale.forLanguageTag(code);
            adapter.add(locale.getDisplayName(locale));
        }
    }

    void chooseLanguage(String code) {
        prefs.edit().putString("languageset", code).apply();
        Intent intent = new Intent(this, getIntent().getBooleanExtra("fromOnBoarding", false) ? OnBoardingMainActivity.class : MainActivity.class);
        // CLEAR_TOP with NEW_TASK removes any activities above an existing instance of the target,
        // so the target starts over rather than stacking on the picker.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Paired with the registration in onCreate, so pref changes stop reloading the list once
        // the screen is gone.
        prefs.unregisterOnSharedPreferenceChangeListener(languagesListener);
        super.onDestroy();
    }
}
