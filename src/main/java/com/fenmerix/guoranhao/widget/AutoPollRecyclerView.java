/*
 * Scrolls a little on each tick of a self-reposting task on the view's message queue while the
 * running flag is set. Detaching clears the flag and removes the pending task.
 */
package com.fenmerix.guoranhao.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that, once started, keeps scrolling on its own until it leaves the window.
 */
public class AutoPollRecyclerView extends RecyclerView {
    /**
     * 16 ms, about one frame at 60 fps.
     */
    private static final long TIME_AUTO_POLL = 16;
    private boolean running;

    private final Runnable autoPollTask = new Runnable() {
        @Override
        public void run() {
            if (running) {
                // Moves 2 px per tick on both axes; RecyclerView ignores any axis its layout
                // manager cannot scroll.
                scrollBy(2, 2);
                postDelayed(this, TIME_AUTO_POLL);
            }
        }
    };

    public AutoPollRecyclerView(Context context) {
        this(context, null);
    }

    public AutoPollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 开始自动滚动
     */
    public void start() {
        if (!running) {
            running = true;
            postDelayed(autoPollTask, TIME_AUTO_POLL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        running = false;
        removeCallbacks(autoPollTask);
    }
}
