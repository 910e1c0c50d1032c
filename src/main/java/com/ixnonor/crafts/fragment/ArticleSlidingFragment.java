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
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.SpannableString;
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
import androidx.fragment.app.Fragment;

import app.shared.AnalyticsHelper;

import c7.d_2;
import c7.i_2;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.CustomViewPager;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.others.HomeSection;

import e9.b_2;
import e9.c_2;

import height.increase.home.exercise.R;

import it.sephiroth.android.library.bottomnavigation.BottomNavigation;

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
    private ArrayList<HomeSection> articles;
    public CustomViewPager viewPager;
    ArticlePagerAdapter pagerAdapter;
    View rootView;
    private View progressBar;
    AnalyticsHelper analyticsHelper;
    View tutorialOverlay;
    boolean snackbarShown = false;
    boolean hasScrolled = false;

    String articleId = "";

    @Override
    public void A0() {
        try {
            if (tts != null) {
                tts.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.A0();
    }

    @Override
    public boolean J0(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.twitter) {
            return true;
        }
        return super.J0(item);
    }

    @Override
    public void L0() {
        try {
            if (tts != null) {
                tts.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.L0();

    }

    @Override
    public void Q0() {
        super.Q0();
    }

    public TextToSpeech tts = null;


    private class ArticlePagerAdapter extends androidx.viewpager.widget.a_2 {

        private Context context;

        public ArticlePagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int d() {
            return articles.size();
        }

        // -2 makes the pager recreate every page when the data changes
        @Override
        public int e(Object object) {
            return -2;
        }

        @Override
        public boolean h(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void a(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object g(ViewGroup container, final int position) {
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
            if(position>0) {
                try {
                    AnalyticsHelper.logEvent("Article swiped", articles.get(position).getTitle(), AnalyticsHelper.category, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            ViewGroup layout = null;
            try {
                layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.article_layout_new, container, false);
            } catch (Exception e) {
                e.printStackTrace();
                return layout;
            }
            final CardView ttsControlView;
            LinearLayout listenLayout, listenOnLayout;
            try {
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

                try {
                    if (tts != null) {
                        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                            @Override
                            public void onStart(String utteranceId) {

                            }

                            @Override
                            public void onDone(String utteranceId) {
                                try {
                                    if (tts != null) {
                                        if (speechIndex < articles.get(articlePosition).getTagList().size()) {
                                            String data = articles.get(articlePosition).getTagList().get(speechIndex++);
                                            speak(data);
                                        } else {
                                            try {
                                                if (tts != null&&tts.isSpeaking()) {
                                                    tts.stop();
                                                }
                                                listenLayout.setVisibility(View.VISIBLE);
                                                listenOnLayout.setVisibility(View.INVISIBLE);
                                                Animation anim = AnimationUtils.loadAnimation(t(), R.anim.slide_in_left);
                                                listenLayout.startAnimation(anim);
                                                Log.d("articleTtsPos", "1 bottom: ");
                                            } catch (Exception e) {
                                                Log.d("articleTtsPos", "error one: " + e.getMessage());
                                                e.printStackTrace();
                                            }
                                            try {
                                                Animation anim = AnimationUtils.loadAnimation(t(), R.anim.push_down_out);
                                                ttsControlView.startAnimation(anim);
                                                ttsControlView.setVisibility(View.GONE);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            speechIndex = 0;
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.d("articleTtsPos", "main error: " + e.getMessage());
                                    e.printStackTrace();
                                }
                                Log.d("articleTtsPos", "tts ended");
                            }

                            @Override
                            public void onError(String utteranceId) {
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Glide.with(context).load(articles.get(position).getUrl())
                        .a0(b0.h_2.e(O(), R.drawable.tile_default_diet, null))
                        .into(articleImage);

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
                                            .load(b0.h_2.e(O(), R.drawable.ic_baseline_pause_24, null))
                                            .a0(b0.h_2.e(O(), R.drawable.ic_baseline_pause_24, null))
                                            .into(playAndPause);
                                }
                            } else if (speechIndex == 1) {
                                speechIndex = 0;
                                if (tts != null && articles.get(position).getTagList().size() > speechIndex) {
                                    String data = articles.get(position).getTagList().get(speechIndex++);
                                    speak(data);
                                    Glide.with(context)
                                            .load(b0.h_2.e(O(), R.drawable.ic_baseline_pause_24, null))
                                            .a0(b0.h_2.e(O(), R.drawable.ic_baseline_pause_24, null))
                                            .into(playAndPause);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                stopTtsBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (tts != null&&tts.isSpeaking()) {
                                tts.stop();
                            }
                            listenLayout.setVisibility(View.VISIBLE);
                            listenOnLayout.setVisibility(View.INVISIBLE);
                            Animation anim = AnimationUtils.loadAnimation(t(), R.anim.slide_in_left);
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

                skipNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (tts != null && speechIndex < articles.get(position).getTagList().size()) {
                                String data = articles.get(position).getTagList().get(speechIndex++);
                                speak(data);
                                Glide.with(context)
                                        .load(b0.h_2.e(O(), R.drawable.ic_baseline_pause_24, null))
                                        .a0(b0.h_2.e(O(), R.drawable.ic_baseline_pause_24, null))
                                        .into(playAndPause);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                try {
                    playAndPause.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (tts != null) {
                                    if (tts.isSpeaking()) {
                                        tts.stop();
                                        Glide.with(context)
                                                .load(b0.h_2.e(O(), R.drawable.ic_baseline_play_arrow_black, null))
                                                .a0(b0.h_2.e(O(), R.drawable.ic_baseline_play_arrow_black, null))
                                                .into(playAndPause);
                                    } else {
                                        Glide.with(context)
                                                .load(b0.h_2.e(O(), R.drawable.ic_baseline_pause_24, null))
                                                .a0(b0.h_2.e(O(), R.drawable.ic_baseline_pause_24, null))
                                                .into(playAndPause);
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
                    listenLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (tts != null && speechIndex < articles.get(position).getTagList().size()) {
                                    String data = articles.get(position).getTagList().get(speechIndex++);
                                    speak(data);
                                    Animation anim = AnimationUtils.loadAnimation(t(), R.anim.slide_out_right);
                                    listenLayout.startAnimation(anim);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            listenLayout.setVisibility(View.INVISIBLE);
                                            listenOnLayout.setVisibility(View.VISIBLE);
                                        }
                                    }, 470L);
                                }
                                try {
                                    articlePosition = position;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                ttsControlView.setVisibility(View.VISIBLE);
                                Animation anim = AnimationUtils.loadAnimation(t(), R.anim.push_up_in);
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
                    listenOnLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (tts != null&&tts.isSpeaking()) {
                                    tts.stop();
                                }
                                listenLayout.setVisibility(View.VISIBLE);
                                listenOnLayout.setVisibility(View.INVISIBLE);
                                Animation anim = AnimationUtils.loadAnimation(t(), R.anim.slide_in_left);
                                listenLayout.startAnimation(anim);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                Animation anim = AnimationUtils.loadAnimation(t(), R.anim.push_down_out);
                                ttsControlView.startAnimation(anim);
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

                authorText.setText(articles.get(position).getSubtitle());
                mainTitleText.setText(articles.get(position).getName());
                mainTitleText.setLineSpacing(0.1f, 1f);
                Typeface typeFaceReg = Typeface.createFromAsset(context.getAssets(),
                        "Roboto-Light.ttf");
                Typeface typeFaceRegular = Typeface.createFromAsset(context.getAssets(),
                        "Roboto-Regular.ttf");
                authorText.setTypeface(typeFaceReg);
                dateText.setTypeface(typeFaceRegular);
                authorText.setVisibility(View.GONE);
                LinearLayout recyclerView = layout.findViewById(R.id.recyclerView);

                for (int i = 0; i < articles.get(position).getTagList().size(); i++) {
                    LinearLayout childLayout = (LinearLayout) View.inflate(t(), R.layout.para_article_layout, null);
                    try {
                        TextView textTv = childLayout.findViewById(R.id.main_title1);
                        textTv.setTypeface(Typeface.createFromAsset(context.getAssets(),
                                "reading-room.ttf"));
                        if(i!=0)
                            textTv.setText(articles.get(position).getTagList().get(i));
                        else {
                           // first paragraph: capitalised, enlarged first letter
                           String textData = articles.get(position).getTagList().get(i).substring(0,1).toUpperCase() +articles.get(position).getTagList().get(i).substring(1);
                           SpannableString spannableString = new SpannableString(textData);
                           spannableString.setSpan(new RelativeSizeSpan(2.5f), 0,1,33);
                           textTv.setText(spannableString, TextView.BufferType.SPANNABLE);
                        }
                        Log.d("articledata", articles.get(position).getTagList().get(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if(articles.get(position).getItems().size()>i){
                            Glide.with(context).load(articles.get(position).getItems().get(i))
                                    .a0(b0.h_2.e(O(), R.drawable.tile_default_diet, null))
                                    .into((ImageView) childLayout.findViewById(R.id.main_image1));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    recyclerView.addView(childLayout);
                }

                ScrollView mainscroll = layout.findViewById(R.id.mainscroll);
                final BottomNavigation navigation = layout.findViewById(R.id.BottomNavigation);
                mainscroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        try {
                            if (mainscroll != null) {
                                if (mainscroll.getChildAt(0).getBottom()
                                        <= (mainscroll.getHeight() + mainscroll.getScrollY())&&!snackbarShown) {
                                    //scroll view is at bottom
                                    Snackbar.make(navigation, "Swipe to read more articles", Snackbar.LENGTH_SHORT).Q();
                                    snackbarShown = true;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                navigation.setOnMenuItemClickListener(new BottomNavigation.c_2() {
                    @Override
                    public void a(int i, int i1, boolean b) {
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
                            Uri path1 = FileProvider.getUriForFile(context,context.getPackageName() + ".my.package.name.provider", imagePath);

                            String tags = null, image = null;
                            try {
                                tags = articles.get(position).getTags();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                image = articles.get(position).getImage();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                if(image==null||image.isEmpty()){
                                    image = "https://sharelink.example/?link=https://articlehub.example/article/"+ articles.get(position).getTitle()+"&apn=com.ixnonor.beautyvideos&amv=13";
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (i == R.id.download) {
                                try {
                                    Intent shareIntent = new Intent();
                                    shareIntent.setAction(Intent.ACTION_SEND);
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, path1);
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Read full article. Download app. \n"+image+ " \n" + tags);
                                    shareIntent.setType("image/jpeg");
                                    N1(Intent.createChooser(shareIntent, "Share to"));

                                } catch (Exception e) {
                                    Toast.makeText(context, "Sorry, failed to grab article", Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                            } else if (i == R.id.whatsapp) {
                                try {
                                    Intent shareIntent = new Intent();
                                    shareIntent.setAction(Intent.ACTION_SEND);
                                    shareIntent.setPackage("com.whatsapp");
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, path1);
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Read full article. Download app. \n"+image+ " \n" + tags);
                                    shareIntent.setType("image/jpeg");
                                    N1(Intent.createChooser(shareIntent, "Share to"));
                                } catch (Exception e) {
                                    Toast.makeText(context, "App not Installed", Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }

                            } else if (i == R.id.twitter) {
                                try {
                                    Intent shareIntent = new Intent();
                                    shareIntent.setAction(Intent.ACTION_SEND);
                                    shareIntent.setPackage("com.twitter.android");
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, path1);
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Read full article. Download app. \n"+image+ " \n" + tags);
                                    shareIntent.setType("image/jpeg");
                                    N1(Intent.createChooser(shareIntent, "Share to"));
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
                    public void b(int i, int i1, boolean b) {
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
                            Uri path1 = FileProvider.getUriForFile(context,context.getPackageName() + ".my.package.name.provider", imagePath);
                            String tags = null, image = null;
                            try {
                                tags = articles.get(position).getTags();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                image = articles.get(position).getImage();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                if(image==null||image.isEmpty()){
                                    image = "https://sharelink.example/?link=https://articlehub.example/article/"+ articles.get(position).getTitle()+"&apn=com.ixnonor.beautyvideos&amv=13";
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (i == R.id.download) {
                                try {
                                    Intent shareIntent = new Intent();
                                    shareIntent.setAction(Intent.ACTION_SEND);
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, path1);
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Read full article. Download app. \n"+image+ " \n" + tags);
                                    shareIntent.setType("image/jpeg");
                                    N1(Intent.createChooser(shareIntent, "Share to"));

                                    try {
                                        ClipboardManager clipboard = (ClipboardManager) m().getSystemService(Context.CLIPBOARD_SERVICE);
                                        ClipData clip = ClipData.newPlainText("readmore", "Read full article. Download app. \n"+image+ " \n" + tags);
                                        clipboard.setPrimaryClip(clip);
                                        Toast.makeText(m(),"Paste anywhere to get Article link", Toast.LENGTH_LONG).show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(context, "Sorry, failed to grab article", Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                            } else if (i == R.id.whatsapp) {
                                try {
                                    Intent shareIntent = new Intent();
                                    shareIntent.setAction(Intent.ACTION_SEND);
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, path1);
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Read full article. Download app. \n"+image+ " \n" + tags);
                                    shareIntent.setType("image/jpeg");
                                    N1(Intent.createChooser(shareIntent, "Share to"));
                                } catch (Exception e) {
                                    Toast.makeText(context, "App not Installed", Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }

                            } else if (i == R.id.twitter) {
                                try {
                                    Intent shareIntent = new Intent();
                                    shareIntent.setAction(Intent.ACTION_SEND);
                                    shareIntent.setPackage("com.twitter.android");
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, path1);
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Read full article. Download app. \n"+image+ " \n" + tags);
                                    shareIntent.setType("image/jpeg");
                                    N1(Intent.createChooser(shareIntent, "Share to"));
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

    private File createShareImageFile() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                + "/Android/data/" + m().getPackageName()
                + "/Files");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        String mImageName = "Article_" + "share_image" + ".jpg";
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + mImageName);
        return mediaFile;
    }

    private File saveBitmap(Bitmap bitmap) {
        File image = createShareImageFile();
        if (image == null) {
            Log.d("Articles",
                    "Error creating media file, check storage permissions: ");
            return image;
        }
        try {
            FileOutputStream fos = new FileOutputStream(image);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            Log.d("Articles", "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d("Articles", "Error accessing file: " + e.getMessage());
        }
        return image;
    }

    private Bitmap captureView(View view, int height, int width) {
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return bitmap;
    }

    @Override
    public View z0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            F1(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.onboarding_viewpager, container, false);
            try {
                analyticsHelper = ((SecondMainActivity) m()).analyticsHelper;
                if(analyticsHelper==null) {
                    analyticsHelper = new AnalyticsHelper(m(), null, null);
                }
            } catch (Exception e) {
                analyticsHelper = new AnalyticsHelper(m(),null,null);

            }
            try {
                progressBar = rootView.findViewById(R.id.progressView);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                initTts();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Bundle bundle = new Bundle();
                bundle.putString("language", m().getSharedPreferences(m().getPackageName(), Context.MODE_PRIVATE).getString("languageset","en"));
                FirebaseAnalytics.getInstance(m()).logEvent("articlePageLoaded", bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                articleId = r().getString("id");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                articles = new ArrayList<>();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                pagerAdapter = new ArticlePagerAdapter(t());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                AnalyticsHelper.logEvent("Articles page", "Loaded", AnalyticsHelper.category, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                hasScrolled = m().getSharedPreferences(m().getPackageName(), Context.MODE_PRIVATE).getBoolean("scrolled", false);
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
            viewPager.setAdapter(pagerAdapter);
            viewPager.b(new androidx.viewpager.widget.b_2.j_2() {
                @Override
                public void a(int i, float v, int i1) {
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
                public void b(int i) {
                }

                @Override
                public void c(int i) {
                    try {
                        articlePosition = i;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        try {
                            if(articles.get(i).getImage()==null||articles.get(i).getImage().isEmpty())
                                generateShareLink(i,m());
                            if(articles.get(i+1).getImage()==null||articles.get(i+1).getImage().isEmpty())
                                generateShareLink(i+1,m());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if(i>1) {
                            hasScrolled = true;
                            m().getSharedPreferences(m().getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("scrolled", true).apply();
                            try {
                                Bundle bundle = new Bundle();
                                bundle.putString("language", m().getSharedPreferences(m().getPackageName(), Context.MODE_PRIVATE).getString("languageset","en"));
                                FirebaseAnalytics.getInstance(m()).logEvent("articlePageSwipedforNext", bundle);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if(i>0)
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
            if (AnalyticsHelper.isConnected(t(), true)) {
                new ArticleLoaderTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
        return rootView;
    }

    public class ArticleLoaderTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                String url = "";
                if (articleId != null && !articleId.isEmpty()) {
                    try {
                        if (m().getPackageName().equals("com.ixnonor.kidscrafts")||m().getPackageName().equals("rstream.diy.papercrafts")) {
                            url = "https://articlehub.example/otherapps/videoFeeds/article_json.php?id=" + URLEncoder.encode(articleId) + analyticsHelper.getQueryParams(m()) + "&appname=com.ixnonor.crafts";
                        } else {
                            url = "https://articlehub.example/otherapps/videoFeeds/article_json.php?id=" + URLEncoder.encode(articleId) + analyticsHelper.getQueryParams(m());
                        }
                    } catch (Exception e) {
                        url = "https://articlehub.example/otherapps/videoFeeds/article_json.php?id=" + URLEncoder.encode(articleId) + analyticsHelper.getQueryParams(m());
                        e.printStackTrace();
                    }
                } else {
                    try {
                        if (m().getPackageName().equals("com.ixnonor.kidscrafts")||m().getPackageName().equals("rstream.diy.papercrafts")) {
                            url = "https://articlehub.example/otherapps/videoFeeds/article_json.php" + analyticsHelper.getDefaultQueryParams(m()) + "&appname=com.ixnonor.crafts";
                        } else {
                            url = "https://articlehub.example/otherapps/videoFeeds/article_json.php" + analyticsHelper.getDefaultQueryParams(m());
                        }
                    } catch (Exception e) {
                        url = "https://articlehub.example/otherapps/videoFeeds/article_json.php" + analyticsHelper.getDefaultQueryParams(m());
                        e.printStackTrace();
                    }
                }
                if (m().getPackageName().equals("com.ixnonor.ketorecipes")){
                    if(m().getSharedPreferences(m().getPackageName(), Context.MODE_PRIVATE).getString("languageset","en").equals("ar")){
                        url = url+"&appname=com.ixnonor.ketorecipes_ar";
                    }else if(m().getSharedPreferences(m().getPackageName(), Context.MODE_PRIVATE).getString("languageset","en").equals("ru")){
                        url = url+"&appname=com.ixnonor.ketorecipes_ru";
                    }else if(m().getSharedPreferences(m().getPackageName(), Context.MODE_PRIVATE).getString("languageset","en").equals("fr")){
                        url = url+"&appname=com.ixnonor.ketorecipes_fr";
                    }else if(m().getSharedPreferences(m().getPackageName(), Context.MODE_PRIVATE).getString("languageset","en").equals("es")){
                        url = url+"&appname=com.ixnonor.ketorecipes_es";
                    }else if(m().getSharedPreferences(m().getPackageName(), Context.MODE_PRIVATE).getString("languageset","en").equals("pl")){
                        url = url+"&appname=com.ixnonor.ketorecipes_pl";
                    }
                }else if(t().getPackageName().equals("learn.all.anime.drawing")){
                    if(m().getSharedPreferences(m().getPackageName(), Context.MODE_PRIVATE).getString("languageset","en").equals("ar")){
                        url = url+"&appname=learn.all.anime.drawing_ar";
                    }else if(m().getSharedPreferences(m().getPackageName(), Context.MODE_PRIVATE).getString("languageset","en").equals("fr")){
                        url = url+"&appname=learn.all.anime.drawing_fr";
                    }else if(m().getSharedPreferences(m().getPackageName(), Context.MODE_PRIVATE).getString("languageset","en").equals("th")){
                        url = url+"&appname=learn.all.anime.drawing_th";
                    }
                }
                analyticsHelper.getClient().e(m(), url, new ob.c_2() {
                    @Override
                    public void x(int statusCode, vc.e_2[] headers, byte[] body) {
                        try {
                            String response = new String(body);
                            JSONArray array = new JSONArray(response);
                            HomeSection section;
                            for (int i = 0; i < array.length(); i++) {
                                section = new HomeSection();
                                section.setName(array.getJSONObject(i).getString("Title"));
                                section.setSubtitle(array.getJSONObject(i).getString("Author"));
                                section.setTitle(array.getJSONObject(i).getString("id"));
                                section.setUrl(array.getJSONObject(i).getJSONArray("img").getString(0));
                                section.setTags(array.getJSONObject(i).getJSONArray("hastags").toString());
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
                            Collections.reverse(articles);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void s(int statusCode, vc.e_2[] headers, byte[] errorResponse, Throwable e) {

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
                progressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                pagerAdapter.i();
                new CountDownTimer(1500, 1000) {

                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        try {
                            Random random = new Random();
                            if (!hasScrolled) {
                                tutorialOverlay.setVisibility(View.GONE);
                            } else {
                                if (random.nextInt(5) == 1) {
                                    Toast.makeText(m(), "Swipe to read more articles", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
                try {
                    generateShareLink(0,m());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void generateShareLink(final int position, Activity context){
        final Uri uri = Uri.parse("https://articlehub.example/article/" + articles.get(position).getTitle());
        Uri dynamicLinkUri = b_2.b().a().f(uri)
                .e("sharelink.example")
                .c(new e9.a_2.b_2.a_3().b(13)
                        .a()).a().a();
        b_2.b().a().f(dynamicLinkUri)
                .e("sharelink.example").b()
                .b(context, new d_2<c_2>() {
                    @Override
                    public void a(i_2<c_2> task) {
                        try {
                            if (task.p()) {
                                String image = task.l().r() + "";
                                articles.get(position).setImage(image);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    public void initTts() {
        try {
            tts = new TextToSpeech(m(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        int result = 0;
                        try {
                            String code = m().getSharedPreferences(m().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en");
                            if(code.equals("en")){
                                result = tts.setLanguage(Locale.getDefault());
                            }else
                                result = tts.setLanguage(new Locale(m().getSharedPreferences(m().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").toLowerCase()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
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

    int speechIndex = 0;
    int articlePosition = 0;

    private void speak(final String txt) {
        try {
            Log.e("tts callback text",txt);
            if (tts != null && txt != null && !txt.isEmpty()) {
                tts.speak(txt, TextToSpeech.QUEUE_FLUSH, null,"article_speak");
            }else{
                Log.e("tts", "tts is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
