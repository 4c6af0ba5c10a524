// Stand-in for com.example.library.banner.BannerLayout (library not served here): a horizontal
// RecyclerView that snaps one page at a time and reports the page it settles on. It never plays by
// itself and draws no indicator (the app turns both off). Only the members the app calls.
package com.example.library.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class BannerLayout extends FrameLayout {

    public interface ChangeBannerListener {
        void onChangeClick(int position);
    }

    private final RecyclerView recyclerView;
    private final LinearLayoutManager layoutManager;
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private ChangeBannerListener changeBannerListener;
    private int currentPosition;

    public BannerLayout(Context context) {
        this(context, null);
    }

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View page = snapHelper.findSnapView(layoutManager);
                    if (page != null) {
                        changeTo(layoutManager.getPosition(page));
                    }
                }
            }
        });
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The argument is ignored, so passing true starts nothing; the library's BannerLayout would
     * begin turning pages by itself.
     */
    public void setAutoPlaying(boolean autoPlaying) {
    }

    public void setShowIndicator(boolean showIndicator) {
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setChangeBannerListener(ChangeBannerListener listener) {
        changeBannerListener = listener;
    }

    /** 直接显示第 position 页；页变了才回调 */
    public void setChoosePosition(int position) {
        recyclerView.scrollToPosition(position);
        changeTo(position);
    }

    private void changeTo(int position) {
        if (position != currentPosition) {
            currentPosition = position;
            if (changeBannerListener != null) {
                changeBannerListener.onChangeClick(position);
            }
        }
    }
}
