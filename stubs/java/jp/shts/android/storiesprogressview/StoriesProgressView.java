// Stand-in for jp.shts StoriesProgressView (not served here): a row of progress bars, one per story, each filled over the story duration.
package jp.shts.android.storiesprogressview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

public class StoriesProgressView extends LinearLayout {
    private static final int MAX = 1000;
    private final List<ProgressBar> bars = new ArrayList<>();
    private long storyDuration = 2000;
    private int current = -1;
    private boolean complete;
    private ValueAnimator animator;
    private StoriesListener storiesListener;

    public interface StoriesListener {
        void onNext();

        void onPrev();

        void onComplete();
    }

    public StoriesProgressView(Context context) {
        this(context, null);
    }

    /**
     * The attributes only go to LinearLayout here, while the library also reads a progressCount
     * attribute from them and builds that many bars at once.
     */
    public StoriesProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setStoriesCount(int storiesCount) {
        removeAllViews();
        bars.clear();
        for (int i = 0; i < storiesCount; i++) {
            ProgressBar bar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            bar.setMax(MAX);
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
            params.setMargins(2, 0, 2, 0);
            addView(bar, params);
            bars.add(bar);
        }
    }

    public void setStoryDuration(long duration) {
        storyDuration = duration;
    }

    public void setStoriesListener(StoriesListener storiesListener) {
        this.storiesListener = storiesListener;
    }

    public void startStories(int from) {
        complete = false;
        show(from);
    }

    public void skip() {
        if (complete || current < 0) return;
        next();
    }

    public void reverse() {
        if (complete || current < 0) return;
        if (storiesListener != null) storiesListener.onPrev();
        show(Math.max(current - 1, 0));
    }

    public void pause() {
        if (animator != null) animator.pause();
    }

    public void resume() {
        if (animator != null) animator.resume();
    }

    public void destroy() {
        if (animator != null) animator.cancel();
        animator = null;
    }

    private void show(int index) {
        destroy();
        current = index;
        for (int i = 0; i < bars.size(); i++) bars.get(i).setProgress(i < index ? MAX : 0);
        if (index >= bars.size()) return;
        final ProgressBar bar = bars.get(index);
        final ValueAnimator story = ValueAnimator.ofInt(0, MAX).setDuration(storyDuration);
        story.addUpdateListener(a -> bar.setProgress((Integer) a.getAnimatedValue()));
        story.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator a) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator a) {
                if (!cancelled) next();
            }
        });
        animator = story;
        story.start();
    }

    private void next() {
        if (current + 1 < bars.size()) {
            if (storiesListener != null) storiesListener.onNext();
            show(current + 1);
        } else {
            destroy();
            if (current < bars.size()) bars.get(current).setProgress(MAX);
            complete = true;
            if (storiesListener != null) storiesListener.onComplete();
        }
    }
}
