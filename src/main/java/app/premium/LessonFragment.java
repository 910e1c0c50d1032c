/*
 * Shows a course's lessons from a JSON string carried in the host activity's intent, and wires up
 * the start/resume card that opens either the video player or a premium dialog. onCreateView
 * inflates the layout, then onViewCreated binds the views and opens the preferences before
 * parseLessons runs. parseLessons builds Lesson and Chapter objects for the list shown by
 * showLessons, and also builds a flat array of every chapter's raw JSON for the click handler.
 * Much of the state lives in the app-private SharedPreferences: counts, the current plan name, and
 * the current video's id, title, image, description and position. Both the parse step and the
 * click handler read and write these keys. The click handler checks purchase flags to choose
 * between starting or resuming playback in SecondMainActivity and showing the premium dialog.
 */
package app.premium;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;

import height.increase.home.exercise.R;
import lc.Chapter;
import lc.Lesson;
import lc.LessonAdapter;
import app.shared.AnalyticsHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LessonFragment extends Fragment {



    /**
     * App-private preferences file named after the package, opened in onViewCreated. It must be
     * set before parseLessons runs, because parsing and the click handler read and write keys in
     * it.
     */
    SharedPreferences prefs;
    AnalyticsHelper planHelper;
    /**
     * Raw course JSON taken from the intent extra "dietData". It stays empty when the extra is
     * absent, and then nothing is parsed.
     */
    String dietData = "";
    LinearLayoutManager layoutManager;
    ArrayList<Lesson> lessons;
    ArrayList<Chapter> chapters;
    /**
     * Video id of the first chapter of the first lesson. It is captured only while no plan name is
     * stored, so it stays empty on later visits.
     */
    String firstVideoId = "";
    /**
     * Number of top-level lesson objects in the JSON, counting any that fail to parse. It is
     * stored under lessonsCount.
     */
    int lessonCount = 0;

     /**
      * Turns the course JSON into list data and installs the start card's click listener. Any
      * parse failure is caught, so bad input leaves the list empty rather than crashing.
      */
     public void parseLessons(String data) {
        try {
            // The spinner is hidden first, so it disappears even when the JSON turns out to be
            // invalid.
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            String description = "";
            if (jsonObject.has("description")) {
                description = jsonObject.getString("description");
            }
            // Course title, read from the "name" key. It identifies the plan in currentPlanName
            // comparisons, so two courses with the same name are treated as the same plan.
            String title = "";
            if (jsonObject.has("name")) {
                title = jsonObject.getString("name");
            }
            JSONArray lessonsArrays = null;
            JSONArray chapterArray = new JSONArray();
            if (jsonObject.has("lessons")) {

                lessonsArrays = jsonObject.getJSONArray("lessons");
                chapterArray = new JSONArray();
                lessons = new ArrayList<>();
                lessonCount = lessonsArrays.length();
                int chapterCount = 0;
                // Each iteration builds one Lesson. A lesson whose object throws a JSONException
                // is skipped, and the loop goes on with the next index.
                for (int i = 0; i < lessonsArrays.length(); i++) {


                    try {
                        // A fresh list for each lesson, so every Lesson holds only its own
                        // chapters.
                        chapters = new ArrayList<>();
                        String id = "";
                        if (lessonsArrays.getJSONObject(i).has("id")) {
                            id = lessonsArrays.getJSONObject(i).getString("id");
                        }
                        String lTitle = "";
                        if (lessonsArrays.getJSONObject(i).has("title")) {
                            lTitle = lessonsArrays.getJSONObject(i).getString("title");
                        }
                        String lDesc = "";
                        if (lessonsArrays.getJSONObject(i).has("description")) {
                            lDesc = lessonsArrays.getJSONObject(i).getString("description");
                        }
                        if (lessonsArrays.getJSONObject(i).has("chapters")) {
                            for (int j = 0; j < lessonsArrays.getJSONObject(i).getJSONArray("chapters").length(); j++) {
                                try {
                                    String cId = "";
                                    if (lessonsArrays.getJSONObject(i).getJSONArray("chapters").getJSONObject(j).has("id")) {
                                        cId = lessonsArrays.getJSONObject(i).getJSONArray("chapters").getJSONObject(j).getString("id");
                                    }
                                    String cTitle = "";
                                    if (lessonsArrays.getJSONObject(i).getJSONArray("chapters").getJSONObject(j).has("title")) {
                                        cTitle = lessonsArrays.getJSONObject(i).getJSONArray("chapters").getJSONObject(j).getString("title");
                                    }
                                    String cDesc = "";
                                    if (lessonsArrays.getJSONObject(i).getJSONArray("chapters").getJSONObject(j).has("description")) {
                                        cDesc = lessonsArrays.getJSONObject(i).getJSONArray("chapters").getJSONObject(j).getString("description");
                                    }
                                    String videoId = "";
                                    if (lessonsArrays.getJSONObject(i).getJSONArray("chapters").getJSONObject(j).has("video")) {
                                        videoId = lessonsArrays.getJSONObject(i).getJSONArray("chapters").getJSONObject(j).getString("video");
                                        // The first chapter of lesson 0 and the first chapter of
                                        // lesson 1 are remembered. The click handler compares the
                                        // two to choose which player screen to open.
                                        if (i == 0 && j == 0) {
                                            prefs.edit().putString("firstVideoUrl", videoId).apply();
                                        }
                                        if (i == 1 && j == 0) {
                                            prefs.edit().putString("secondVideoUrl", videoId).apply();
                                        }
                                    }
                                    String cImage = "";

                                    if (lessonsArrays.getJSONObject(i).getJSONArray("chapters").getJSONObject(j).has("thumbnailUrl")) {
                                        cImage = lessonsArrays.getJSONObject(i).getJSONArray("chapters").getJSONObject(j).getString("thumbnailUrl");
                                    }
                                    String cStart = "";
                                    if (lessonsArrays.getJSONObject(i).getJSONArray("chapters").getJSONObject(j).has("start_time")) {
                                        cStart = lessonsArrays.getJSONObject(i).getJSONArray("chapters").getJSONObject(j).getString("start_time");

                                    }
                                    String cEnd = "";
                                    if (lessonsArrays.getJSONObject(i).getJSONArray("chapters").getJSONObject(j).has("end_time")) {
                                        cEnd = lessonsArrays.getJSONObject(i).getJSONArray("chapters").getJSONObject(j).getString("end_time");
                                    }
                                    if (prefs.getString("currentPlanName", "").equals("") && i == 0 && j == 0) {
                                        firstVideoId = lessonsArrays.getJSONObject(i).getJSONArray("chapters").getJSONObject(j).optString("video");
                                        lessonsArrays.getJSONObject(i).getJSONArray("chapters").getJSONObject(j).optString("title");

                                    }
                                    chapters.add(j, new Chapter(cId, cTitle, cDesc, videoId, cImage, cStart, cEnd));
                                } catch (JSONException e) {
                                    e.printStackTrace();

                                }
                                // chapterCount is a running index across all lessons, so
                                // chapterArray is one flat list. For lessons with 2 and 3
                                // chapters, indexes run 0 to 4, and the first chapter of the
                                // second lesson sits at index 2. The raw JSON object is stored,
                                // not the Chapter.
                                chapterCount = chapterCount + 1;
                                chapterArray.put(chapterCount - 1, lessonsArrays.getJSONObject(i).getJSONArray("chapters").getJSONObject(j));
                            }

                        }

                        lessons.add(i, new Lesson(id, lTitle, chapters, lDesc));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                try {
                    // Counts are written only while the stored value is 0, so the first parse
                    // wins. The click handler later overwrites them on every tap.
                    if (prefs.getInt("lessonsCount", 0) == 0) {
                        prefs.edit().putInt("lessonsCount", lessonCount).apply();
                    }
                    if (prefs.getInt("chaptersCount", 0) == 0) {
                        prefs.edit().putInt("chaptersCount", chapterArray.length()).apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Shows "resume" in upper case when this course is already the current plan;
                    // otherwise it shows "start plan".
                    if (prefs.getString("currentPlanName", "").equals(title)) {
                        startPlanText.setText(getString(R.string.resume).toUpperCase());
                    } else {
                        startPlanText.setText(getString(R.string.start_plan));
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
                // On a first visit, this course becomes the current plan, with its first chapter's
                // video as the current video. That happens before the user taps the card.
                if (prefs.getString("currentPlanName", "").equals("")) {
                    prefs.edit().putString("currentPlanName", title).apply();
                    prefs.edit().putString("currentVideoId", firstVideoId).apply();
                }

                // Only reached when the JSON has a "lessons" array, so without one the list stays
                // empty.
                showLessons(lessons, description, title);
            }
            // Copies of chapterArray and title, because both locals are reassigned above and so
            // cannot be captured by the anonymous listener. If "lessons" is missing, the copied
            // array is empty.
            JSONArray finalChapterArray = chapterArray;
            String finalTitle = title;

            try {
                // The listener is installed even when no lessons were found.
                startPlanCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        try {
                            // getActivity() returns null once the fragment is detached. The
                            // NullPointerException that follows is caught, and the tap carries on
                            // with the stored flag as it is.
                            if (getActivity().getPackageName().equals("com.ixnonor.crafts")) {

                                prefs.edit().putBoolean("removePremiumCard", false).apply();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Counts are refreshed on every tap, unlike the parse step, which writes
                        // them only once.
                        prefs.edit().putInt("lessonsCount", lessonCount).apply();
                        prefs.edit().putInt("chaptersCount", finalChapterArray.length()).apply();
                        // The player opens when any purchase or subscription flag is set.
                        // removePremiumCard defaults to true when it was never stored, so an
                        // absent key also opens the player. For the package checked above, that
                        // key was just set to false, so only the purchase flags matter there.
                        if (prefs.getBoolean("purchased", false) || prefs.getBoolean("monthlySubscribed", false) || prefs.getBoolean("sixMonthSubscribed", false) || prefs.getBoolean("removePremiumCard", true)) {


                            // No current plan: store the chapter list and plan name, then start at
                            // the first chapter.
                            if (prefs.getString("currentPlanName", "").equals("")) {
                                prefs.edit().putString("chapterListArray", finalChapterArray.toString()).apply();
                                prefs.edit().putString("currentPlanName", finalTitle).apply();
                                prefs.edit().putString("currentVideoTitle", "").apply();
                                // Copies imageTop into homeWorkoutTop, falling back to a fixed
                                // default image address when imageTop is unset.
                                prefs.edit().putString("homeWorkoutTop", prefs.getString("imageTop", "http://images.example/wellness/Packs/w-keto-diet-p.png")).apply();
                                // If lesson 0 and lesson 1 start with the same video, the
                                // category-based player is opened instead of the chapter player.
                                // For example, "abc" and "abc" choose the playerYogafragment path.
                                // Both values being empty also counts as the same.
                                boolean firstAndSecondVideoSame = prefs.getString("firstVideoUrl", "").equals((prefs.getString("secondVideoUrl", "")));
                                try {
                                    if (firstAndSecondVideoSame) {
                                        Intent intent = new Intent(getActivity(), SecondMainActivity.class);
                                        intent.putExtra("playerYogafragment", true);

                                        intent.putExtra("category", finalTitle);
                                        getActivity().startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(getActivity(), SecondMainActivity.class);
                                        intent.putExtra("playerLearningfragment", true);
                                        // finalChapterArray.getJSONObject(0) throws on an empty
                                        // array. The catch below then swallows it, and no activity
                                        // is started.
                                        if (finalChapterArray.getJSONObject(0).has("video")) {
                                            intent.putExtra("code", finalChapterArray.getJSONObject(0).getString("video"));
                                            prefs.edit().putString("currentVideoId",finalChapterArray.getJSONObject(0).getString("video")).apply();
                                        }
                                        if (finalChapterArray.getJSONObject(0).has("title")) {
                                            intent.putExtra("title", finalChapterArray.getJSONObject(0).getString("title"));
                                            prefs.edit().putString("currentVideoTitle", finalChapterArray.getJSONObject(0).getString("title")).apply();
                                        }
                                        if (finalChapterArray.getJSONObject(0).has("thumbnailUrl")) {
                                            prefs.edit().putString("currentVideoImage", finalChapterArray.getJSONObject(0).getString("thumbnailUrl")).apply();
                                        }
                                        if (finalChapterArray.getJSONObject(0).has("description")) {
                                            prefs.edit().putString("currentVideoDesc", finalChapterArray.getJSONObject(0).getString("description")).apply();
                                        }
                                        prefs.edit().putInt("currentVideoPos", 0).apply();
                                        intent.putExtra("videoPos", 0);
                                        getActivity().startActivity(intent);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (prefs.getString("currentPlanName", "").equals(finalTitle)) {
                                prefs.edit().putString("chapterListArray", finalChapterArray.toString()).apply();
                                prefs.edit().putString("currentPlanName", finalTitle).apply();
                                prefs.edit().putString("currentVideoTitle", "").apply();
                                prefs.edit().putString("homeWorkoutTop", prefs.getString("imageTop", "http://images.example/wellness/Packs/w-keto-diet-p.png")).apply();
                                boolean firstAndSecondVideoSame = prefs.getString("firstVideoUrl", "").equals((prefs.getString("secondVideoUrl", "")));
                                try {
                                    if (firstAndSecondVideoSame) {
                                        Intent intent = new Intent(getActivity(), SecondMainActivity.class);
                                        intent.putExtra("playerYogafragment", true);

                                        intent.putExtra("category", finalTitle);
                                        getActivity().startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(getActivity(), SecondMainActivity.class);
                                        intent.putExtra("playerLearningfragment", true);
                                        // The flat array is searched for the chapter whose video
                                        // matches the stored id. Its index becomes videoPos, and
                                        // its details become the current-video keys. getString
                                        // throws on a chapter with no "video" or "title", which
                                        // ends the search through the catch below. If no chapter
                                        // matches, the intent is sent without code, title or
                                        // videoPos extras.
                                        if (!prefs.getString("currentVideoId", "").equals("")) {
                                            for (int i = 0; i < finalChapterArray.length(); i++) {

                                                if (prefs.getString("currentVideoId", "").equals(finalChapterArray.getJSONObject(i).getString("video"))) {
                                                    intent.putExtra("code", finalChapterArray.getJSONObject(i).getString("video"));
                                                    intent.putExtra("title", finalChapterArray.getJSONObject(i).getString("title"));
                                                    intent.putExtra("videoPos", i);
                                                    prefs.edit().putString("currentVideoId",finalChapterArray.getJSONObject(i).getString("video")).apply();
                                                    prefs.edit().putString("currentVideoTitle", finalChapterArray.getJSONObject(i).getString("title")).apply();
                                                    prefs.edit().putString("currentVideoImage", finalChapterArray.getJSONObject(i).optString("thumbnailUrl")).apply();
                                                    prefs.edit().putString("currentVideoDesc", finalChapterArray.getJSONObject(i).optString("description")).apply();
                                                    prefs.edit().putInt("currentVideoPos", i).apply();
                                                    break;
                                                }
                                            }
                                        } else {
                                            // No stored video id, so playback starts at index 0,
                                            // the same as a fresh start.
                                            if (finalChapterArray.getJSONObject(0).has("video")) {
                                                intent.putExtra("code", finalChapterArray.getJSONObject(0).getString("video"));
                                                prefs.edit().putString("currentVideoId", finalChapterArray.getJSONObject(0).getString("video")).apply();
                                            }
                                            if (finalChapterArray.getJSONObject(0).has("title")) {
                                                intent.putExtra("title", finalChapterArray.getJSONObject(0).getString("title"));
                                                prefs.edit().putString("currentVideoTitle", finalChapterArray.getJSONObject(0).getString("title")).apply();
                                            }
                                            if (finalChapterArray.getJSONObject(0).has("thumbnailUrl")) {
                                                prefs.edit().putString("currentVideoImage", finalChapterArray.getJSONObject(0).getString("thumbnailUrl")).apply();
                                            }
                                            if (finalChapterArray.getJSONObject(0).has("description")) {
                                                prefs.edit().putString("currentVideoDesc", finalChapterArray.getJSONObject(0).getString("description")).apply();
                                            }
                                            prefs.edit().putInt("currentVideoPos", 0).apply();
                                            intent.putExtra("videoPos", 0);
                                        }
                                        Log.d("afewfawaw", "hreere");
                                        getActivity().startActivity(intent);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                prefs.edit().putString("chapterListArray", finalChapterArray.toString()).apply();
                                prefs.edit().putString("currentPlanName", finalTitle).apply();
                                prefs.edit().putString("currentVideoTitle", "").apply();
                                prefs.edit().putString("homeWorkoutTop", prefs.getString("imageTop", "http://images.example/wellness/Packs/w-keto-diet-p.png")).apply();
                                boolean firstAndSecondVideoSame = prefs.getString("firstVideoUrl", "").equals((prefs.getString("secondVideoUrl", "")));
                                try {
                                    if (firstAndSecondVideoSame) {
                                        Intent intent = new Intent(getActivity(), SecondMainActivity.class);
                                        intent.putExtra("playerYogafragment", true);

                                        intent.putExtra("category", finalTitle);
                                        getActivity().startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(getActivity(), SecondMainActivity.class);
                                        intent.putExtra("playerLearningfragment", true);
                                        if (finalChapterArray.getJSONObject(0).has("video")) {
                                            intent.putExtra("code", finalChapterArray.getJSONObject(0).getString("video"));
                                            prefs.edit().putString("currentVideoId",finalChapterArray.getJSONObject(0).getString("video")).apply();
                                        }
                                        if (finalChapterArray.getJSONObject(0).has("title")) {
                                            intent.putExtra("title", finalChapterArray.getJSONObject(0).getString("title"));
                                            prefs.edit().putString("currentVideoTitle", finalChapterArray.getJSONObject(0).getString("title")).apply();
                                        }
                                        if (finalChapterArray.getJSONObject(0).has("thumbnailUrl")) {
                                            prefs.edit().putString("currentVideoImage", finalChapterArray.getJSONObject(0).getString("thumbnailUrl")).apply();
                                        }
                                        if (finalChapterArray.getJSONObject(0).has("description")) {
                                            prefs.edit().putString("currentVideoDesc", finalChapterArray.getJSONObject(0).getString("description")).apply();
                                        }
                                        prefs.edit().putInt("currentVideoPos", 0).apply();
                                        intent.putExtra("videoPos", 0);
                                        getActivity().startActivity(intent);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // Not entitled: log a premium-card event tagged with the stored
                            // language (default "en"), then show the purchase dialog.
                            try {
                                Bundle params = new Bundle();
                                params.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                                FirebaseAnalytics.getInstance(getActivity()).logEvent("PremiumCardShowFromCourseStart", params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // The screen width in pixels, taken from the default display, is
                                // handed to the dialog, together with the course title and the
                                // flat chapter array.
                                DisplayMetrics displayMetrics = new DisplayMetrics();
                                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                                int width = displayMetrics.widthPixels;
                                Dialog dialog = new PremiumDialog(getActivity(), finalTitle, finalChapterArray, getActivity(), width);
                                dialog.create();
                                dialog.show();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }


                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (
                Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Sets up the RecyclerView with a vertical LinearLayoutManager and a new LessonAdapter. Each
     * call replaces any earlier adapter. It keeps up to 20 off-screen item views cached, so they
     * are not rebound while scrolling.
     */
    public void showLessons(ArrayList<Lesson> lessons, String dietDesc, String dietName) {

        lessonRecycler.setItemViewCacheSize(20);
        lessonRecycler.setDrawingCacheEnabled(true);
        lessonRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        layoutManager = new LinearLayoutManager(getActivity());
        lessonRecycler.setLayoutManager(layoutManager);
        LessonAdapter adapter = new LessonAdapter(getActivity(), getActivity(), lessons, dietDesc, dietName);
        lessonRecycler.setAdapter(adapter);

    }

    /**
     * Inflated in onCreateView. onViewCreated looks up the child views through this field, so
     * onCreateView must have run first.
     */
    View rootView;
    ProgressBar progressBar;
    RecyclerView lessonRecycler;
    TextView startPlanText;
    CardView startPlanCard;

    /**
     * Runs after onCreateView. It binds the views, opens preferences, obtains an AnalyticsHelper
     * and parses the intent's course JSON. The order matters, because parseLessons needs prefs and
     * the views.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        progressBar = rootView.findViewById(R.id.lessonProgress);
        lessonRecycler = rootView.findViewById(R.id.lesson_recycler_view);
        startPlanCard = rootView.findViewById(R.id.startPlanCard);
        startPlanText = rootView.findViewById(R.id.startPlanText);

        try {
            // The host activity's helper is reused when the host is a MainActivity and has one. A
            // different host throws ClassCastException, and a new helper is built instead.
            planHelper = ((MainActivity) getActivity()).analyticsHelper;
            if (planHelper == null) {
                planHelper = new AnalyticsHelper(getActivity(), null, null);
            }
        } catch (Exception e) {
            planHelper = new AnalyticsHelper(getActivity(), null, null);
        }
        try {
            // Parsing happens only when the extra is present. Without it the progress bar stays
            // visible and the start card gets no listener.
            if (getActivity().getIntent().getStringExtra("dietData") != null) {
                dietData = getActivity().getIntent().getStringExtra("dietData");
                parseLessons(dietData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Inflates the lesson layout without attaching it, since the fragment manager adds the
     * returned view to the container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_lesson_explore, container, false);
        return rootView;
    }


}
