/*
 * Shows a swipeable pager of articles fetched as JSON, reads a page's paragraphs aloud through a
 * shared TextToSpeech engine, and shares a captured image of a page with a link. onCreateView
 * builds the pager once and starts ArticleLoaderTask, whose HTTP callback fills the shared
 * articles list, reverses it and refreshes ArticlePagerAdapter. instantiateItem inflates each
 * page, draws its paragraphs and wires speech and share controls. The speech controls all move one
 * fragment-wide cursor, speechIndex, and the engine's completion callback uses it to chain
 * paragraphs. generateShareLink later replaces each article's image field with a short link, which
 * the share handlers read before falling back to a long link.
 */
package com.ixnonor.crafts.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.shared.AnalyticsHelper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.CustomViewPager;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.others.HomeSection;

import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import height.increase.home.exercise.R;

import it.sephiroth.android.library.bottomnavigation.BottomNavigation;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;

public class ArticleSlidingFragment extends Fragment {
    /**
     * Created empty in onCreateView before the adapter is attached, because getCount reads its
     * size. It is filled only by the HTTP success callback, and then reversed. Pages, speech
     * handlers and generateShareLink all index into it by pager position.
     */
    private ArrayList<HomeSection> articles;
    public CustomViewPager viewPager;
    ArticlePagerAdapter pagerAdapter;
    View rootView;
    private View progressBar;
    /**
     * Taken from the host activity when that activity provides one, otherwise built locally in
     * onCreateView. ArticleLoaderTask needs it for the URL parameters and the HTTP client.
     */
    AnalyticsHelper analyticsHelper;
    /**
     * Set GONE in onCreateView, in onPageSelected from the second page on, and again by the timer
     * in onPostExecute.
     */
    View tutorialOverlay;
    /**
     * Fragment-wide, not per page: the "swipe to read more" snackbar appears the first time any
     * page is scrolled to its bottom, and never again for this fragment instance.
     */
    boolean snackbarShown = false;
    /**
     * Read from the "scrolled" preference in onCreateView. onPageSelected sets it and persists it
     * once the user reaches the third page (position 2).
     */
    boolean hasScrolled = false;

    /**
     * Filled from the "id" argument. When it stays empty or null, the loader requests the general
     * feed instead of one article.
     */
    String articleId = "";

    /**
     * Releases the speech engine when the fragment is destroyed. Every speech control checks tts
     * for null, but after shutdown the field still refers to the released engine.
     */
    @Override
    public void onDestroy() {
        try {
            if (tts != null) {
                // shutdown frees the engine's resources. It runs before super.onDestroy so the
                // engine is released while the fragment is still valid.
                tts.shutdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Consumes the menu item with this id, which stops it from being passed on to the default
     * handling. All other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.twitter) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops any speech in progress when the fragment leaves the foreground. The engine itself is
     * kept so playback can start again after resume.
     */
    @Override
    public void onPause() {
        try {
            if (tts != null) {
                // stop only silences the engine. speechIndex is left as it is, so the play button
                // can later step back and repeat the interrupted paragraph.
                tts.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Created by initTts in onCreateView, before any page exists. It is shared by every page, so
     * only one utterance listener is active at a time.
     */
    public TextToSpeech tts = null;


    /**
     * Builds article pages from the fragment's articles list. Because getItemPosition returns
     * POSITION_NONE, every notifyDataSetChanged call discards the pages and instantiates them
     * again from the current list.
     */
    private class ArticlePagerAdapter extends PagerAdapter {

        private Context context;

        public ArticlePagerAdapter(Context context) {
            this.context = context;
        }

        /**
         * Reads the outer articles list directly, so the list must be created before this adapter
         * is attached to the pager.
         */
        @Override
        public int getCount() {
            return articles.size();
        }

        // POSITION_NONE makes the pager recreate every page when the data changes
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * The page object returned by instantiateItem is the inflated layout itself, so the two
         * are compared by identity.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Removes the view that instantiateItem added. The same view is the object the pager holds
         * for that page.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Inflates and fills one article page, and wires its speech and share controls. The pager
         * can instantiate pages next to the visible one before they are shown, so the "loaded"
         * analytics events fire for those pages too. Each failing step is caught on its own, so a
         * page can appear partly filled.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            try {
                AnalyticsHelper.logEvent("Article loaded",articles.get(position).getTitle(),AnalyticsHelper.category,true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                AnalyticsHelper.logEvent("Article loaded name",articles.get(position).getName(),AnalyticsHelper.category,true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any page after the first counts as reached by a swipe, so the swipe event is logged
            // for positions 1 and up.
            if(position>0) {
                try {
                    AnalyticsHelper.logEvent("Article swiped", articles.get(position).getTitle(), AnalyticsHelper.category, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            ViewGroup layout = null;
            // If inflation fails the method returns null, and nothing has been added to the
            // container.
            try {
                layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.article_layout_new, container, false);
            } catch (Exception e) {
                e.printStackTrace();
                return layout;
            }
            final CardView ttsControlView;
            LinearLayout listenLayout, listenOnLayout;
            try {
                // The layout joins the container before its contents are filled, so a failure
                // further down still leaves a partly built page in the pager.
                container.addView(layout);

                TextView authorText = layout.findViewById(R.id.authorText);
                TextView dateText = layout.findViewById(R.id.dateText);
                TextView mainTitleText = layout.findViewById(R.id.main_title);
                ImageView articleImage = layout.findViewById(R.id.main_image);
                listenLayout = layout.findViewById(R.id.listen_button);
                listenOnLayout = layout.findViewById(R.id.listen_button_on);
                ttsControlView = layout.findViewById(R.id.ttsControlView);
                final ImageView skipPrevious = layout.findViewById(R.id.skipPrevious);
                final ImageView playAndPause = layout.findViewById(R.id.playAndPause);
                final ImageView stopTtsBtn = layout.findViewById(R.id.stopTtsBtn);
                final ImageView skipNext = layout.findViewById(R.id.skipNext);

                // One-element array used as a mutable holder. The anonymous listener created below
                // is kept in it so this page's listen button can put it back on the shared engine
                // later.
                final UtteranceProgressListener[] pageListener = new UtteranceProgressListener[1];
                try {
                    // Each instantiated page sets its own listener on the single engine, replacing
                    // the one set by the page built before it. Its listener stays registered until
                    // another page is built or a listen button re-registers one.
                    if (tts != null) {
                        tts.setOnUtteranceProgressListener(pageListener[0] = new UtteranceProgressListener() {
                            @Override
                            public void onStart(String utteranceId) {

                            }

                            @Override
                            public void onDone(String utteranceId) {
                                // onDone is called off the main thread, so the work is posted to
                                // the main looper before it touches views or the shared speech
                                // cursor.
                                new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() {
                                try {
                                    if (tts != null) {
                                        // Chains paragraphs: when one utterance ends, the
                                        // paragraph at speechIndex of the article at
                                        // articlePosition is spoken and the cursor moves on.
                                        // Example: with 4 paragraphs and speechIndex 2, paragraph
                                        // 2 is spoken and speechIndex becomes 3.
                                        if (speechIndex < articles.get(articlePosition).getTagList().size()) {
                                            String data = articles.get(articlePosition).getTagList().get(speechIndex++);
                                            speak(data);
                                        } else {
                                            // Reached once speechIndex equals the paragraph count,
                                            // meaning the last paragraph has finished. The listen
                                            // button slides back in and the control card is
                                            // hidden.
                                            try {
                                                if (tts != null&&tts.isSpeaking()) {
                                                    tts.stop();
                                                }
                                                listenLayout.setVisibility(View.VISIBLE);
                                                listenOnLayout.setVisibility(View.INVISIBLE);
                                                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left);
                                                listenLayout.startAnimation(anim);
                                                Log.d("articleTtsPos", "1 bottom: ");
                                            } catch (Exception e) {
                                                Log.d("articleTtsPos", "error one: " + e.getMessage());
                                                e.printStackTrace();
                                            }
                                            try {
                                                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.push_down_out);
                                                ttsControlView.startAnimation(anim);
                                                ttsControlView.setVisibility(View.GONE);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // Rewinds the cursor so the next listen tap starts
                                            // again from the first paragraph.
                                            speechIndex = 0;
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.d("articleTtsPos", "main error: " + e.getMessage());
                                    e.printStackTrace();
                                }
                                Log.d("articleTtsPos", "tts ended");
                                }});
                            }

                            @Override
                            public void onError(String utteranceId) {
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The header image is the first entry of the article's "img" array. The
                // placeholder tile shows until it loads.
                Glide.with(context).load(articles.get(position).getUrl())
                        .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.tile_default_diet, null))
                        .into(articleImage);

                // speechIndex always points one past the paragraph being spoken, so going back one
                // paragraph means subtracting 2 before the post-increment. Example: while
                // paragraph 2 plays, speechIndex is 3; it becomes 1, paragraph 1 is spoken and
                // speechIndex ends at 2. The button then shows the pause icon.
                skipPrevious.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (speechIndex > 1) {
                                speechIndex = speechIndex - 2;
                                if (tts != null && speechIndex < articles.get(position).getTagList().size()) {
                                    String data = articles.get(position).getTagList().get(speechIndex++);
                                    speak(data);
                                    Glide.with(context)
                                            .load(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null))
                                            .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null))
                                            .into(playAndPause);
                                }
                            } else if (speechIndex == 1) {
                                // While the first paragraph plays, speechIndex is 1. Going back
                                // restarts paragraph 0. At speechIndex 0 nothing happens.
                                speechIndex = 0;
                                if (tts != null && articles.get(position).getTagList().size() > speechIndex) {
                                    String data = articles.get(position).getTagList().get(speechIndex++);
                                    speak(data);
                                    Glide.with(context)
                                            .load(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null))
                                            .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null))
                                            .into(playAndPause);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Stops speech and restores the listen button straight away. Unlike the listen-on
                // button, it hides the control card without an exit animation.
                stopTtsBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (tts != null&&tts.isSpeaking()) {
                                tts.stop();
                            }
                            listenLayout.setVisibility(View.VISIBLE);
                            listenOnLayout.setVisibility(View.INVISIBLE);
                            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left);
                            listenLayout.startAnimation(anim);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            ttsControlView.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Speaks the paragraph at the cursor, which is the one after the current one, and
                // moves the cursor on. After the last paragraph the tap does nothing, because the
                // bound check fails.
                skipNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (tts != null && speechIndex < articles.get(position).getTagList().size()) {
                                String data = articles.get(position).getTagList().get(speechIndex++);
                                speak(data);
                                Glide.with(context)
                                        .load(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null))
                                        .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null))
                                        .into(playAndPause);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                try {
                    // Pause is done with stop, so playback cannot continue mid-sentence. Resuming
                    // repeats the whole interrupted paragraph.
                    playAndPause.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (tts != null) {
                                    // While speech is playing, a tap stops it and swaps the icon
                                    // to play. speechIndex is left pointing past the stopped
                                    // paragraph.
                                    if (tts.isSpeaking()) {
                                        tts.stop();
                                        Glide.with(context)
                                                .load(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_play_arrow_black, null))
                                                .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_play_arrow_black, null))
                                                .into(playAndPause);
                                    } else {
                                        Glide.with(context)
                                                .load(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null))
                                                .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null))
                                                .into(playAndPause);
                                        // Steps the cursor back one so the paragraph that was
                                        // stopped is spoken again. Example: stopped during
                                        // paragraph 2 with speechIndex 3, it becomes 2, paragraph
                                        // 2 is spoken and speechIndex returns to 3.
                                        if (speechIndex > 0) {
                                            speechIndex = speechIndex - 1;
                                            if (tts != null && speechIndex < articles.get(position).getTagList().size()) {
                                                String data = articles.get(position).getTagList().get(speechIndex++);
                                                speak(data);
                                            }
                                        } else if (speechIndex == 0) {
                                            if (tts != null && speechIndex < articles.get(position).getTagList().size()) {
                                                String data = articles.get(position).getTagList().get(speechIndex++);
                                                speak(data);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Starts reading this page from the cursor. It also shows the control card and
                    // records this page as the one whose paragraphs onDone chains through.
                    listenLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (tts != null && speechIndex < articles.get(position).getTagList().size()) {
                                    // Puts this page's listener back on the shared engine, because
                                    // building a neighbouring page may have replaced it since this
                                    // page was built.
                                    tts.setOnUtteranceProgressListener(pageListener[0]);
                                    String data = articles.get(position).getTagList().get(speechIndex++);
                                    speak(data);
                                    Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_right);
                                    listenLayout.startAnimation(anim);
                                    // The 470 ms delay lets the slide-out animation play before
                                    // the listen button is hidden and the listen-on button shown.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            listenLayout.setVisibility(View.INVISIBLE);
                                            listenOnLayout.setVisibility(View.VISIBLE);
                                        }
                                    }, 470L);
                                }
                                try {
                                    // onDone reads articlePosition, not this page's captured
                                    // position. It must therefore name this page for chaining to
                                    // continue through the right article.
                                    articlePosition = position;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // Shown even when the speech guard above failed, for example when
                                // tts is null.
                                ttsControlView.setVisibility(View.VISIBLE);
                                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.push_up_in);
                                ttsControlView.startAnimation(anim);
                            } catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Stops speech, brings the listen button back, and slides the control card
                    // down. The card is hidden only after 470 ms, so the push-down animation can
                    // finish.
                    listenOnLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (tts != null&&tts.isSpeaking()) {
                                    tts.stop();
                                }
                                listenLayout.setVisibility(View.VISIBLE);
                                listenOnLayout.setVisibility(View.INVISIBLE);
                                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left);
                                listenLayout.startAnimation(anim);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.push_down_out);
                                ttsControlView.startAnimation(anim);
                                // Hiding the view only after the delay keeps the animation
                                // visible. Setting GONE at once would cut the animation off.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ttsControlView.setVisibility(View.GONE);
                                    }
                                }, 470L);
                            } catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The author goes into authorText here, but the view is hidden a few lines below,
                // so it never appears. The heading shown is the article's name, which comes from
                // the JSON "Title".
                authorText.setText(articles.get(position).getSubtitle());
                mainTitleText.setText(articles.get(position).getName());
                mainTitleText.setLineSpacing(0.1f, 1f);
                // Both typefaces are loaded from assets each time a page is built. The light one
                // is applied to the author text, the regular one to the date text.
                Typeface typeFaceLight = Typeface.createFromAsset(context.getAssets(),
                        "Roboto-Light.ttf");
                Typeface typeFaceRegular = Typeface.createFromAsset(context.getAssets(),
                        "Roboto-Regular.ttf");
                authorText.setTypeface(typeFaceLight);
                dateText.setTypeface(typeFaceRegular);
                authorText.setVisibility(View.GONE);
                // Paragraph views are added here in order, one inflated row per entry of the
                // article's tag list, which holds the JSON "decsription" strings.
                LinearLayout paragraphContainer = layout.findViewById(R.id.recyclerView);

                // When the tag list is null, size() throws. The outer catch then ends page
                // building with the heading and header image already set.
                for (int i = 0; i < articles.get(position).getTagList().size(); i++) {
                    LinearLayout childLayout = (LinearLayout) View.inflate(getContext(), R.layout.para_article_layout, null);
                    try {
                        TextView textTv = childLayout.findViewById(R.id.main_title1);
                        textTv.setTypeface(Typeface.createFromAsset(context.getAssets(),
                                "reading-room.ttf"));
                        // Only the first paragraph is styled. Later ones are set as plain text.
                        if(i!=0)
                            textTv.setText(articles.get(position).getTagList().get(i));
                        else {
                           // first paragraph: capitalised, enlarged first letter
                           String textData = articles.get(position).getTagList().get(i).substring(0,1).toUpperCase() +articles.get(position).getTagList().get(i).substring(1);
                           SpannableString spannableString = new SpannableString(textData);
                           // Makes just the first character 2.5 times the normal size, as a drop
                           // cap. An empty first paragraph makes substring throw, and the catch
                           // leaves that row's text unset.
                           spannableString.setSpan(new RelativeSizeSpan(2.5f), 0,1,Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                           textTv.setText(spannableString, TextView.BufferType.SPANNABLE);
                        }
                        Log.d("articledata", articles.get(position).getTagList().get(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Paragraph images come from the "img" array minus its first entry,
                        // matched to paragraphs by index. Example: "img" with 3 entries gives 2
                        // items, so paragraphs 0 and 1 get images and later paragraphs keep the
                        // layout's default.
                        if(articles.get(position).getItems().size()>i){
                            Glide.with(context).load(articles.get(position).getItems().get(i))
                                    .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.tile_default_diet, null))
                                    .into((ImageView) childLayout.findViewById(R.id.main_image1));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    paragraphContainer.addView(childLayout);
                }

                ScrollView mainscroll = layout.findViewById(R.id.mainscroll);
                final BottomNavigation navigation = layout.findViewById(R.id.BottomNavigation);
                // Listens to the page's scroll view so the swipe hint can be shown once the reader
                // reaches the end of an article.
                mainscroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        try {
                            if (mainscroll != null) {
                                // The view is at its end when its child's bottom edge is no lower
                                // than the visible height plus the scroll offset. Example: child
                                // bottom 3000, view height 1200, scrollY 1800 gives 3000 <= 3000,
                                // so the hint shows.
                                if (mainscroll.getChildAt(0).getBottom()
                                        <= (mainscroll.getHeight() + mainscroll.getScrollY())&&!snackbarShown) {
                                    //scroll view is at bottom
                                    Snackbar.make(navigation, "Swipe to read more articles", Snackbar.LENGTH_SHORT).show();
                                    snackbarShown = true;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // The bottom navigation items act as share actions. Selecting an item captures the
                // page as an image, saves it, and sends it with a text link.
                navigation.setOnMenuItemClickListener(new BottomNavigation.OnMenuItemSelectionListener() {
                    @Override
                    public void onMenuItemSelect(int itemId, int itemPosition, boolean fromUser) {
                        try {AnalyticsHelper.logEvent("Article share clicked",articles.get(position).getTitle(),AnalyticsHelper.category,true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // Caps the captured height at 1650 pixels so the bitmap stays bounded
                            // for long articles. Example: 2400 becomes 1650, while 900 stays 900.
                            // The width is the full child width.
                            int measuredHeight = mainscroll.getChildAt(0).getHeight();
                            if(measuredHeight>1650){
                                measuredHeight = 1650;
                            }
                            // captureView draws the scroll view into the bitmap, so it shows what
                            // the view currently draws, starting from its own top.
                            Bitmap bitmap = captureView(mainscroll,measuredHeight, mainscroll.getChildAt(0).getWidth());
                            File imagePath = saveBitmap(bitmap);
                            // The file has to be exposed through the app's FileProvider, under
                            // this authority, before other apps may read it through the content
                            // URI.
                            Uri imageUri = FileProvider.getUriForFile(context,context.getPackageName() + ".my.package.name.provider", imagePath);

                            String tags = null, shareLink = null;
                            try {
                                tags = articles.get(position).getTags();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // The image field holds the short link once generateShareLink has
                                // succeeded for this article.
                                shareLink = articles.get(position).getImage();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // Fallback while no short link is stored: a long link is built
                                // from the article id, so sharing still includes a link.
                                if(shareLink==null||shareLink.isEmpty()){
                                    shareLink = "https://sharelink.example/?link=https://articlehub.example/article/"+ articles.get(position).getTitle()+"&apn=com.ixnonor.beautyvideos&amv=13";
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The download item opens the general chooser with the image and text.
                            // The other two items set a target package first, and an exception
                            // from startActivity there gives the "App not Installed" toast.
                            if (itemId == R.id.download) {
                                try {
                                    Intent shareIntent = new Intent();
                                    shareIntent.setAction(Intent.ACTION_SEND);
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Read full article. Download app. \n"+shareLink+ " \n" + tags);
                                    shareIntent.setType("image/jpeg");
                                    startActivity(Intent.createChooser(shareIntent, "Share to"));

                                } catch (Exception e) {
                                    Toast.makeText(context, "Sorry, failed to grab article", Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                            } else if (itemId == R.id.whatsapp) {
                                try {
                                    Intent shareIntent = new Intent();
                                    shareIntent.setAction(Intent.ACTION_SEND);
                                    // Restricts the send intent to one target package. This branch
                                    // and the next differ only in that package name.
                                    shareIntent.setPackage("com.whatsapp");
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Read full article. Download app. \n"+shareLink+ " \n" + tags);
                                    shareIntent.setType("image/jpeg");
                                    startActivity(Intent.createChooser(shareIntent, "Share to"));
                                } catch (Exception e) {
                                    Toast.makeText(context, "App not Installed", Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }

                            } else if (itemId == R.id.twitter) {
                                try {
                                    Intent shareIntent = new Intent();
                                    shareIntent.setAction(Intent.ACTION_SEND);
                                    shareIntent.setPackage("com.twitter.android");
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Read full article. Download app. \n"+shareLink+ " \n" + tags);
                                    shareIntent.setType("image/jpeg");
                                    startActivity(Intent.createChooser(shareIntent, "Share to"));
                                } catch (Exception e) {
                                    Toast.makeText(context, "App not Installed", Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onMenuItemReselect(int itemId, int itemPosition, boolean fromUser) {
                        try {AnalyticsHelper.logEvent("Article share clicked",articles.get(position).getTitle(),AnalyticsHelper.category,true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            int measuredHeight = mainscroll.getChildAt(0).getHeight();
                            if(measuredHeight>1650){
                                measuredHeight = 1650;
                            }
                            Bitmap bitmap = captureView(mainscroll,measuredHeight, mainscroll.getChildAt(0).getWidth());
                            File imagePath = saveBitmap(bitmap);
                            Uri imageUri = FileProvider.getUriForFile(context,context.getPackageName() + ".my.package.name.provider", imagePath);
                            String tags = null, shareLink = null;
                            try {
                                tags = articles.get(position).getTags();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                shareLink = articles.get(position).getImage();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                if(shareLink==null||shareLink.isEmpty()){
                                    shareLink = "https://sharelink.example/?link=https://articlehub.example/article/"+ articles.get(position).getTitle()+"&apn=com.ixnonor.beautyvideos&amv=13";
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (itemId == R.id.download) {
                                try {
                                    Intent shareIntent = new Intent();
                                    shareIntent.setAction(Intent.ACTION_SEND);
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Read full article. Download app. \n"+shareLink+ " \n" + tags);
                                    shareIntent.setType("image/jpeg");
                                    startActivity(Intent.createChooser(shareIntent, "Share to"));

                                    try {
                                        // Copies the same text that was sent, so the user can
                                        // paste the link elsewhere. A failure here is caught on
                                        // its own and does not undo the share.
                                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                        ClipData clip = ClipData.newPlainText("readmore", "Read full article. Download app. \n"+shareLink+ " \n" + tags);
                                        clipboard.setPrimaryClip(clip);
                                        Toast.makeText(getActivity(),"Paste anywhere to get Article link", Toast.LENGTH_LONG).show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(context, "Sorry, failed to grab article", Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                            } else if (itemId == R.id.whatsapp) {
                                try {
                                    Intent shareIntent = new Intent();
                                    shareIntent.setAction(Intent.ACTION_SEND);
                                    shareIntent.setPackage("com.whatsapp");
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Read full article. Download app. \n"+shareLink+ " \n" + tags);
                                    shareIntent.setType("image/jpeg");
                                    startActivity(Intent.createChooser(shareIntent, "Share to"));
                                } catch (Exception e) {
                                    Toast.makeText(context, "App not Installed", Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }

                            } else if (itemId == R.id.twitter) {
                                try {
                                    Intent shareIntent = new Intent();
                                    shareIntent.setAction(Intent.ACTION_SEND);
                                    shareIntent.setPackage("com.twitter.android");
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Read full article. Download app. \n"+shareLink+ " \n" + tags);
                                    shareIntent.setType("image/jpeg");
                                    startActivity(Intent.createChooser(shareIntent, "Share to"));
                                } catch (Exception e) {
                                    Toast.makeText(context, "App not Installed", Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return layout;
        }

    }

    /**
     * Returns the single share-image path in the app's directory on external storage, creating the
     * directory if needed. It returns null when the directory cannot be created.
     */
    private File createShareImageFile() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                + "/Android/data/" + getActivity().getPackageName()
                + "/Files");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        // The name is fixed, so each share overwrites the previous image.
        String imageName = "Article_" + "share_image" + ".jpg";
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + imageName);
        return mediaFile;
    }

    /**
     * Writes the bitmap to the share file and returns that file. Write errors are only logged, so
     * the returned file can be missing or partly written, and null is returned when no path could
     * be made.
     */
    private File saveBitmap(Bitmap bitmap) {
        File image = createShareImageFile();
        if (image == null) {
            Log.d("Articles",
                    "Error creating media file, check storage permissions: ");
            return image;
        }
        try {
            FileOutputStream fos = new FileOutputStream(image);
            // PNG is lossless, so the quality argument of 90 has no effect for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            Log.d("Articles", "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d("Articles", "Error accessing file: " + e.getMessage());
        }
        return image;
    }

    /**
     * Renders a view into a new ARGB_8888 bitmap of the given size. Anything the view draws
     * outside that size is clipped.
     */
    private Bitmap captureView(View view, int height, int width) {
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable bgDrawable = view.getBackground();
        // The background is painted first so the capture is not transparent. Without a background
        // drawable, the canvas is filled white.
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        // The view is drawn over the background. The same canvas receives both layers, in that
        // order.
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Builds the pager and starts the article request. The rootView check below means both happen
     * only once per fragment instance, and later calls return the cached view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            setHasOptionsMenu(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reuses the view inflated earlier, so the adapter, listeners, speech engine and network
        // request are not created again when the view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.onboarding_viewpager, container, false);
            try {
                // A host that is not SecondMainActivity throws ClassCastException, which is
                // caught, and a new helper is built instead.
                analyticsHelper = ((SecondMainActivity) getActivity()).analyticsHelper;
                if(analyticsHelper==null) {
                    analyticsHelper = new AnalyticsHelper(getActivity(), null, null);
                }
            } catch (Exception e) {
                analyticsHelper = new AnalyticsHelper(getActivity(),null,null);

            }
            try {
                progressBar = rootView.findViewById(R.id.progressView);
                progressBar.setVisibility(View.VISIBLE);
                // The empty click listener makes the progress view consume taps, so they do not
                // reach the pager beneath it while loading.
                progressBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The engine is created before the adapter, so pages built afterwards find a
                // non-null tts and can register their utterance listener.
                initTts();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Bundle bundle = new Bundle();
                bundle.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset","en"));
                FirebaseAnalytics.getInstance(getActivity()).logEvent("articlePageLoaded", bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Missing arguments make getArguments() null. The catch then leaves articleId
                // empty, and the general feed is requested.
                articleId = getArguments().getString("id");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Must exist before the adapter is set, because getCount reads articles.size().
                articles = new ArrayList<>();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                pagerAdapter = new ArticlePagerAdapter(getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                AnalyticsHelper.logEvent("Articles page", "Loaded", AnalyticsHelper.category, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // A stored value of true means the user reached the third page in an earlier
                // session.
                hasScrolled = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getBoolean("scrolled", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            viewPager = rootView.findViewById(R.id.viewpager);
            try {
                tutorialOverlay = rootView.findViewById(R.id.tutorialOverlay);
                tutorialOverlay.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The pager starts with zero pages. Pages appear once the HTTP callback fills articles
            // and calls notifyDataSetChanged.
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    try {
                        speechIndex = 0;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (tts != null&&tts.isSpeaking()) {
                            tts.stop();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageSelected(int position) {
                    try {
                        articlePosition = position;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        try {
                            // Only articles without a stored link are requested. On the last page,
                            // position+1 is out of range, and the catch skips just the lookahead.
                            if(articles.get(position).getImage()==null||articles.get(position).getImage().isEmpty())
                                generateShareLink(position,getActivity());
                            if(articles.get(position+1).getImage()==null||articles.get(position+1).getImage().isEmpty())
                                generateShareLink(position+1,getActivity());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reaching position 2, the third page, counts as having scrolled. It is
                        // persisted and logged with the chosen language.
                        if(position>1) {
                            hasScrolled = true;
                            getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("scrolled", true).apply();
                            try {
                                Bundle bundle = new Bundle();
                                bundle.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset","en"));
                                FirebaseAnalytics.getInstance(getActivity()).logEvent("articlePageSwipedforNext", bundle);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Any page past the first hides the tutorial overlay.
                        if(position>0)
                            try {
                                tutorialOverlay.setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The request starts only when the helper reports a network. Otherwise nothing hides
            // the progress view, which stays visible.
            if (AnalyticsHelper.isNetworkAvailable(getContext(), true)) {
                new ArticleLoaderTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
        return rootView;
    }

    /**
     * Fetches the article JSON. doInBackground only builds the URL and starts an asynchronous
     * request, whose handler runs on the main looper and does the parsing and UI updates.
     */
    public class ArticleLoaderTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                String url = "";
                // With an article id, the id is URL-encoded and added with getUrlParameters.
                // Without one, the feed URL uses getQueryString, which this URL then takes as its
                // full query.
                if (articleId != null && !articleId.isEmpty()) {
                    try {
                        // For two specific host package names, an extra appname parameter is
                        // appended. If the package check throws, the plain URL is used instead.
                        if (getActivity().getPackageName().equals("com.ixnonor.kidscrafts")||getActivity().getPackageName().equals("rstream.diy.papercrafts")) {
                            url = "https://articlehub.example/otherapps/videoFeeds/article_json.php?id=" + URLEncoder.encode(articleId) + analyticsHelper.getUrlParameters(getActivity()) + "&appname=com.ixnonor.crafts";
                        } else {
                            url = "https://articlehub.example/otherapps/videoFeeds/article_json.php?id=" + URLEncoder.encode(articleId) + analyticsHelper.getUrlParameters(getActivity());
                        }
                    } catch (Exception e) {
                        url = "https://articlehub.example/otherapps/videoFeeds/article_json.php?id=" + URLEncoder.encode(articleId) + analyticsHelper.getUrlParameters(getActivity());
                        e.printStackTrace();
                    }
                } else {
                    try {
                        if (getActivity().getPackageName().equals("com.ixnonor.kidscrafts")||getActivity().getPackageName().equals("rstream.diy.papercrafts")) {
                            url = "https://articlehub.example/otherapps/videoFeeds/article_json.php" + analyticsHelper.getQueryString(getActivity()) + "&appname=com.ixnonor.crafts";
                        } else {
                            url = "https://articlehub.example/otherapps/videoFeeds/article_json.php" + analyticsHelper.getQueryString(getActivity());
                        }
                    } catch (Exception e) {
                        url = "https://articlehub.example/otherapps/videoFeeds/article_json.php" + analyticsHelper.getQueryString(getActivity());
                        e.printStackTrace();
                    }
                }
                // For two other package names, a language-specific appname is appended based on
                // the "languageset" preference. Only the codes listed here add a suffix; any other
                // language leaves the URL unchanged.
                if (getActivity().getPackageName().equals("com.ixnonor.ketorecipes")){
                    if(getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset","en").equals("ar")){
                        url = url+"&appname=com.ixnonor.ketorecipes_ar";
                    }else if(getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset","en").equals("ru")){
                        url = url+"&appname=com.ixnonor.ketorecipes_ru";
                    }else if(getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset","en").equals("fr")){
                        url = url+"&appname=com.ixnonor.ketorecipes_fr";
                    }else if(getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset","en").equals("es")){
                        url = url+"&appname=com.ixnonor.ketorecipes_es";
                    }else if(getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset","en").equals("pl")){
                        url = url+"&appname=com.ixnonor.ketorecipes_pl";
                    }
                }else if(getContext().getPackageName().equals("learn.all.anime.drawing")){
                    if(getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset","en").equals("ar")){
                        url = url+"&appname=learn.all.anime.drawing_ar";
                    }else if(getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset","en").equals("fr")){
                        url = url+"&appname=learn.all.anime.drawing_fr";
                    }else if(getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset","en").equals("th")){
                        url = url+"&appname=learn.all.anime.drawing_th";
                    }
                }
                // Passing the main looper makes onSuccess and onFailure run on the UI thread,
                // where they can change the list, the adapter and the progress view.
                analyticsHelper.getHttpClient().get(getActivity(), url, new AsyncHttpResponseHandler(Looper.getMainLooper()) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                        try {
                            // The body is decoded with the platform default charset and must be a
                            // JSON array of article objects.
                            String response = new String(body);
                            JSONArray array = new JSONArray(response);
                            HomeSection section;
                            for (int i = 0; i < array.length(); i++) {
                                section = new HomeSection();
                                // Field mapping: "Title" becomes name (the shown heading),
                                // "Author" becomes subtitle, and "id" becomes title, which is the
                                // id used in links and analytics. The first "img" entry is the
                                // header image, and "hastags" is stored as its JSON text. A
                                // missing required key throws and leaves the loop. The articles
                                // added so far stay in the list, but the reverse, refresh and
                                // progress hiding below are skipped.
                                section.setName(array.getJSONObject(i).getString("Title"));
                                section.setSubtitle(array.getJSONObject(i).getString("Author"));
                                section.setTitle(array.getJSONObject(i).getString("id"));
                                section.setUrl(array.getJSONObject(i).getJSONArray("img").getString(0));
                                section.setTags(array.getJSONObject(i).getJSONArray("hastags").toString());
                                // Paragraph texts come from the "decsription" array. If that key
                                // is missing or bad, the list stays null, and the page later shows
                                // no paragraphs.
                                ArrayList<String> list = null;
                                try {
                                    JSONArray desArray = array.getJSONObject(i).getJSONArray("decsription");
                                    list = new ArrayList<>();
                                    for (int j = 0; j < desArray.length(); j++) {
                                        String val = desArray.getString(j);
                                        list.add(val);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                ArrayList<String> imageList = null;
                                try {
                                    JSONArray imageArray = array.getJSONObject(i).getJSONArray("img");
                                    imageList = new ArrayList<>();
                                    // Starts at index 1 because entry 0 is already the header
                                    // image. Example: "img" with 4 entries gives 3 paragraph
                                    // images.
                                    for (int j = 1; j < imageArray.length(); j++) {
                                        String val = imageArray.getString(j);
                                        imageList.add(val);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                section.setTagList(list);
                                section.setItems(imageList);
                                articles.add(section);
                            }
                            // The list is reversed, so the last object in the response becomes the
                            // first page.
                            Collections.reverse(articles);
                            pagerAdapter.notifyDataSetChanged();
                            progressBar.setVisibility(View.GONE);
                            // Requests the short link for the first page, since onPageSelected is
                            // not called for the initial page.
                            generateShareLink(0, getActivity());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        try {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                // the request answers later: the bar stays until its articles arrive
                if (!articles.isEmpty()) progressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                pagerAdapter.notifyDataSetChanged();
                // Fires once after 1.5 seconds. The tick handler is empty; only onFinish does
                // anything.
                new CountDownTimer(1500, 1000) {

                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        try {
                            Random random = new Random();
                            if (!hasScrolled) {
                                tutorialOverlay.setVisibility(View.GONE);
                            } else {
                                // nextInt(5) returns 0 to 4, so the hint toast shows with a chance
                                // of one in five for users who have scrolled before.
                                if (random.nextInt(5) == 1) {
                                    Toast.makeText(getActivity(), "Swipe to read more articles", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
                try {
                    // When articles is still empty, articles.get(0) throws and the catch absorbs
                    // it. The success callback makes the same call once data exists.
                    generateShareLink(0,getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a long Firebase Dynamic Link for the article at position, then asks for a short
     * version. When that succeeds, the short link is stored in the article's image field, which
     * the share handlers read.
     */
    void generateShareLink(final int position, Activity context){
        // The deep link is made from the article's title field, which holds the JSON "id", so
        // links identify articles by id.
        final Uri uri = Uri.parse("https://articlehub.example/article/" + articles.get(position).getTitle());
        Uri dynamicLinkUri = FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(uri)
                .setDynamicLinkDomain("sharelink.example")
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().setMinimumVersion(13)
                        .build()).buildDynamicLink().getUri();
        // The short-link request wraps the long dynamic link built above. Tying the listener to
        // the activity ends callbacks when that activity stops, so a late result is simply not
        // stored.
        FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(dynamicLinkUri)
                .setDynamicLinkDomain("sharelink.example").buildShortDynamicLink()
                .addOnCompleteListener(context, new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(Task<ShortDynamicLink> task) {
                        try {
                            if (task.isSuccessful()) {
                                // Only a successful result overwrites the field. If the request
                                // fails, the share code falls back to building the long link
                                // itself.
                                articles.get(position).setImage(task.getResult().getShortLink() + "");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    /**
     * Creates the shared TextToSpeech engine. Initialisation finishes asynchronously in onInit, so
     * a speak call made before then may produce no audio.
     */
    public void initTts() {
        try {
            tts = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    // The language is only set when the engine reports success. On failure only a
                    // log line is written.
                    if (status == TextToSpeech.SUCCESS) {
                        int result = 0;
                        try {
                            String code = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en");
                            // "en" maps to the device's default locale. Any other stored code is
                            // lowercased and used as the language of a new Locale.
                            if(code.equals("en")){
                                result = tts.setLanguage(Locale.getDefault());
                            }else
                                result = tts.setLanguage(new Locale(getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").toLowerCase()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // setLanguage reports missing data or an unsupported language through
                            // these two codes, and each is only logged. Any other result is
                            // treated as success.
                            if (result == TextToSpeech.LANG_MISSING_DATA
                                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                Log.e("TTS", "This Language is not supported");
                            } else {
                                Log.e("TTS", "Initilization Success!");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        try {
                            Log.e("TTS", "Initilization Failed!");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Fragment-wide cursor into the current article's paragraphs. It holds the index of the next
     * paragraph to speak, so it is one past the paragraph playing. It is reset to 0 at the end of
     * an article and on every page drag.
     */
    int speechIndex = 0;
    /**
     * The page whose paragraphs onDone chains through. It is set when a page is selected and when
     * its listen button is tapped.
     */
    int articlePosition = 0;

    /**
     * Speaks one paragraph. Null or empty text is skipped, and the log message then names only the
     * engine, whatever the cause.
     */
    private void speak(final String txt) {
        try {
            Log.e("tts callback text",txt);
            if (tts != null && txt != null && !txt.isEmpty()) {
                // QUEUE_FLUSH drops anything still queued or playing, so each call replaces the
                // current paragraph. The shared utterance id means onDone fires once per
                // paragraph, and that drives the chaining.
                tts.speak(txt, TextToSpeech.QUEUE_FLUSH, null,"article_speak");
            }else{
                Log.e("tts", "tts is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
