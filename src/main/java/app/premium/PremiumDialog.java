package app.premium;

import static android.content.Context.MODE_PRIVATE;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.onboarding_activity.PremiumPurchaser;

import height.increase.home.exercise.R;

import org.json.JSONArray;

/**
 * Offers the six-month premium purchase. Declining it saves the given plan as the current one in
 * the app's shared preferences and opens SecondMainActivity on that plan.
 */
public class PremiumDialog extends Dialog{
    Activity activity;
    JSONArray chapterList;
    String planName;
    int width;

    /**
     * context backs the dialog and its preference reads. activity supplies resources and is handed
     * to PremiumPurchaser. width is used in pixels for the dialog's minimum width.
     */
    public PremiumDialog( Context context, String planName,JSONArray chapterList, Activity activity,int width) {
        super(context);
        this.planName=planName;
        this.chapterList=chapterList;
        this.activity=activity;
        this.width=width;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A transparent window background removes the default dialog frame so the layout's own
            // background shows. A failure is only logged.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Full screen width, height wrapped to the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.poup_premium_message);

        try {
            LinearLayout mainLayout = findViewById(R.id.mainLayoutDialog);

            // Leaves 120 px of margin, e.g. a width of 1080 gives a minimum of 960. A failure here
            // only leaves the layout's own width.
            mainLayout.setMinimumWidth(width - 120);

        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView tvCancel = findViewById(R.id.tvCancel);
        Button buttonAction=findViewById(R.id.buttonAction);
        TextView textView=findViewById(R.id.textView16);

        try {
            // A missing "6month_trial" key reads as "", so the get-premium texts are used whenever
            // the key is absent or empty. Otherwise the layout's own texts stay.
            if(activity.getSharedPreferences(activity.getPackageName(), MODE_PRIVATE).getString("6month_trial", "").equals(""))
            {
                buttonAction.setText(activity.getResources().getString(R.string.get_premium));
                textView.setText(activity.getResources().getString(R.string.start_premium));
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        buttonAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    Bundle params = new Bundle();
                    // Analytics gets the stored language, or "en" when none is saved. Logging
                    // failures never block the purchase below.
                    params.putString("language", getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics.getInstance(getContext()).logEvent("CoursePremiumCardTryItButton",params);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                try {
                    Log.d("premiumcalling","button clicked");
                    PremiumPurchaser purchaser = new PremiumPurchaser(getContext(), activity);
                    // The product id comes from preferences, falling back to a built-in id.
                    // "6month" names the plan for the purchaser.
                    purchaser.purchase(getContext(),getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).getString("six_month_premiumId", "6month_premium_ios4"), "6month");
                } catch (Exception e) {
                    // The toast appears only when building the purchaser or starting the purchase
                    // throws here, not for failures reported later.
                    Toast.makeText(activity,"Try again later",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() does not end this method, so the logging and navigation below still
                // run after the dialog closes.
                dismiss();
                try
                {
                    Bundle params = new Bundle();
                    // Same language lookup as the purchase button, logged under the later-button
                    // event.
                    params.putString("language", getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics.getInstance(getContext()).logEvent("CoursePremiumCardLaterButton",params);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                try {
                    // Three cases follow: no plan stored yet, the same plan as this dialog, or a
                    // different plan. The first and last do the same work: they overwrite the
                    // stored plan and start from chapter 0. Only the same-plan case tries to
                    // resume at the stored currentVideoId.
                    if (getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).getString("currentPlanName", "").equals("")) {
                        // apply() updates the in-memory preferences at once, so the reads further
                        // down already see these new values even though disk writes are
                        // asynchronous.
                        getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).edit().putString("chapterListArray", chapterList.toString()).apply();
                        getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).edit().putString("currentPlanName", planName).apply();
                        // The title is cleared first. If the chosen chapter has no "title", the
                        // stored title stays empty rather than keeping the previous plan's.
                        getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).edit().putString("currentVideoTitle","").apply();
                        // homeWorkoutTop takes imageTop, or a fixed default image address when
                        // imageTop was never stored.
                        getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).edit().putString("homeWorkoutTop",getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).getString("imageTop", "http://media.example/wellness/Packs/w-keto-diet-p.png")).apply();

                        // If both keys are missing, both reads return "" and compare equal, so the
                        // yoga fragment opens instead of the learning player.
                        if(getContext().getSharedPreferences(getContext().getPackageName(),MODE_PRIVATE).getString("firstVideoUrl","").equals(getContext().getSharedPreferences(getContext().getPackageName(),MODE_PRIVATE).getString("secondVideoUrl",""))){


                            try {
                                Intent intent=new Intent(getContext(), SecondMainActivity.class);
                                intent.putExtra("playerYogafragment",true);
                                intent.putExtra("category",planName );
                                getContext().startActivity(intent);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }else {
                            try {
                                Intent intent = new Intent(getContext(), SecondMainActivity.class);
                                intent.putExtra("playerLearningfragment",true );
                                // On an empty chapterList, getJSONObject(0) throws JSONException.
                                // The catch below then skips startActivity, but the plan keys
                                // written above stay saved.
                                if(chapterList.getJSONObject(0).has("video")){
                                    intent.putExtra("code", chapterList.getJSONObject(0).getString("video"));
                                    getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).edit().putString("currentVideoId", chapterList.getJSONObject(0).getString("video")).apply();
                                }
                                if(chapterList.getJSONObject(0).has("title")){
                                    intent.putExtra("title",chapterList.getJSONObject(0).getString("title"));
                                    getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).edit().putString("currentVideoTitle",chapterList.getJSONObject(0).getString("title")).apply();
                                }
                                if(chapterList.getJSONObject(0).has("thumbnailUrl")){
                                    getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).edit().putString("currentVideoImage",chapterList.getJSONObject(0).getString("thumbnailUrl")).apply();
                                }
                                if(chapterList.getJSONObject(0).has("description"))
                                {
                                    getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).edit().putString("currentVideoDesc",chapterList.getJSONObject(0).getString("description")).apply();
                                }
                                // The stored position and the videoPos extra are both 0 here,
                                // keeping the pref and the intent in step.
                                getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).edit().putInt("currentVideoPos", 0).apply();
                                intent.putExtra("videoPos",0);
                                Log.d("playunifie","one");
                                getContext().startActivity(intent);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                    else if(getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).getString("currentPlanName", "").equals(planName))
                    {
                        getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).edit().putString("chapterListArray", chapterList.toString()).apply();
                        getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).edit().putString("currentPlanName", planName).apply();
                        getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).edit().putString("currentVideoTitle","").apply();
                        getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).edit().putString("homeWorkoutTop",getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).getString("imageTop", "http://media.example/wellness/Packs/w-keto-diet-p.png")).apply();

                        if(getContext().getSharedPreferences(getContext().getPackageName(),MODE_PRIVATE).getString("firstVideoUrl","").equals(getContext().getSharedPreferences(getContext().getPackageName(),MODE_PRIVATE).getString("secondVideoUrl",""))){
                            try {
                                Intent intent=new Intent(getContext(), SecondMainActivity.class);
                                intent.putExtra("playerYogafragment",true);
                                intent.putExtra("category",planName );
                                getContext().startActivity(intent);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                        else {
                            try {
                                Intent intent = new Intent(getContext(), SecondMainActivity.class);
                                intent.putExtra("playerLearningfragment",true );
                                // Resume path. The loop keeps the first chapter whose "video"
                                // equals the stored id. If nothing matches, the intent starts with
                                // no code, title or videoPos extras. A chapter without "video" or
                                // "title" makes getString throw, and then no activity is started.
                                if (!getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).getString("currentVideoId", "").equals("")) {
                                    for (int i = 0; i < chapterList.length(); i++) {
                                        Log.d("playunifie", "currentVideoId id: " + getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).getString("currentVideoId", ""));
                                        Log.d("playunifie", "finalChapterListArray id: " + chapterList.getJSONObject(i).getString("video"));
                                        if (getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).getString("currentVideoId", "").equals(chapterList.getJSONObject(i).getString("video"))) {
                                            intent.putExtra("code", chapterList.getJSONObject(i).getString("video"));
                                            intent.putExtra("title", chapterList.getJSONObject(i).getString("title"));
                                            intent.putExtra("videoPos", i);
                                            Log.d("playunifie", "two: " + i);
                                            getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).edit().putString("currentVideoId", chapterList.getJSONObject(i).getString("video")).apply();
                                            getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).edit().putString("currentVideoTitle", chapterList.getJSONObject(i).getString("title")).apply();
                                            // optString gives "" for a missing thumbnail or
                                            // description, so only "video" and "title" are
                                            // required in this loop.
                                            getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).edit().putString("currentVideoImage", chapterList.getJSONObject(i).optString("thumbnailUrl")).apply();
                                            getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).edit().putString("currentVideoDesc", chapterList.getJSONObject(i).optString("description")).apply();
                                            getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).edit().putInt("currentVideoPos", i).apply();
                                            break;
                                        }
                                    }
                                } else {
                                    // No stored video id, so playback starts at chapter 0, as in
                                    // the new-plan cases.
                                    if(chapterList.getJSONObject(0).has("video")){
                                        intent.putExtra("code", chapterList.getJSONObject(0).getString("video"));
                                        getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).edit().putString("currentVideoId", chapterList.getJSONObject(0).getString("video")).apply();
                                    }
                                    if(chapterList.getJSONObject(0).has("title")){
                                        intent.putExtra("title",chapterList.getJSONObject(0).getString("title"));
                                        getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).edit().putString("currentVideoTitle",chapterList.getJSONObject(0).getString("title")).apply();
                                    }
                                    if(chapterList.getJSONObject(0).has("thumbnailUrl")){
                                        getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).edit().putString("currentVideoImage",chapterList.getJSONObject(0).getString("thumbnailUrl")).apply();
                                    }
                                    if(chapterList.getJSONObject(0).has("description"))
                                    {
                                        getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).edit().putString("currentVideoDesc",chapterList.getJSONObject(0).getString("description")).apply();
                                    }
                                    getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).edit().putInt("currentVideoPos", 0).apply();
                                    intent.putExtra("videoPos",0);
                                    Log.d("playunifie", "three");
                                }
                                Log.d("afewfawaw","hreere");
                                getContext().startActivity(intent);
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                    else {
                        // A different plan replaces the stored one, and playback restarts from its
                        // first chapter.
                        getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).edit().putString("chapterListArray", chapterList.toString()).apply();
                        getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).edit().putString("currentPlanName", planName).apply();
                        getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).edit().putString("currentVideoTitle","").apply();
                        getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).edit().putString("homeWorkoutTop",getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).getString("imageTop", "http://media.example/wellness/Packs/w-keto-diet-p.png")).apply();
                        if(getContext().getSharedPreferences(getContext().getPackageName(),MODE_PRIVATE).getString("firstVideoUrl", "").equals(getContext().getSharedPreferences(getContext().getPackageName(),MODE_PRIVATE).getString("secondVideoUrl","")))
                        {
                            try {
                                Intent intent=new Intent(getContext(), SecondMainActivity.class);
                                intent.putExtra("playerYogafragment",true);
                                intent.putExtra("category",planName );
                                getContext().startActivity(intent);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                        else {
                            try {
                                Intent intent=new Intent(getContext(), SecondMainActivity.class);
                                intent.putExtra("playerLearningfragment",true);
                                // currentVideoId is only overwritten when chapter 0 has "video".
                                // Otherwise the id from the previous plan stays stored.
                                if(chapterList.getJSONObject(0).has("video")){
                                    intent.putExtra("code", chapterList.getJSONObject(0).getString("video"));
                                    getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).edit().putString("currentVideoId", chapterList.getJSONObject(0).getString("video")).apply();
                                }
                                if(chapterList.getJSONObject(0).has("title")){
                                    intent.putExtra("title",chapterList.getJSONObject(0).getString("title"));
                                    getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).edit().putString("currentVideoTitle",chapterList.getJSONObject(0).getString("title")).apply();
                                }
                                if(chapterList.getJSONObject(0).has("thumbnailUrl")){
                                    getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).edit().putString("currentVideoImage",chapterList.getJSONObject(0).getString("thumbnailUrl")).apply();
                                }
                                if(chapterList.getJSONObject(0).has("description"))
                                {
                                    getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).edit().putString("currentVideoDesc",chapterList.getJSONObject(0).getString("description")).apply();
                                }
                                getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).edit().putInt("currentVideoPos", 0).apply();
                                intent.putExtra("videoPos",0);
                                Log.d("playunifie", "four");
                                getContext().startActivity(intent);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }
}
