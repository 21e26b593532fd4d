/*
 * Builds a vertical list of text views from a subtitle list, colours red the one whose start time
 * the playback position has reached, and scrolls it toward the middle of the view. setSubtitles
 * rebuilds everything and resets the highlight to none. syncProgress maps a time to an index and
 * passes it to syncParagraph, which recolours and scrolls only when the index changes. The
 * subtitles list and subtitleViews share indexes, so entry i of one matches entry i of the other
 * after each rebuild. Long-presses and word selections go to the callback given to setTpstcb.
 */
package com.zaldenix.voa.activity.widget.subtitlenew;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示和处理字幕的同步滚动、字幕显示颜色变化
 */
public class SubtitleSynView extends ScrollView {
    private static final String TAG = SubtitleSynView.class.getSimpleName();
    /**
     * Index of the highlighted subtitle; -1 means none, which no list index matches, so every line
     * shows the normal colour.
     */
    private int currParagraph = -1;
    private Context context;
    /**
     * One TextPage per subtitle in the same order, read back by index when recolouring or
     * refreshing text.
     */
    private List<View> subtitleViews;
    /**
     * Single vertical child holding every subtitle view, since a ScrollView takes only one direct
     * child.
     */
    private LinearLayout subtitleLayout;
    private List<Subtitle> subtitles;
    /** 当前句子是否可以选词显示 */
    private boolean enableSelectText = true;
    /** 字幕的选词回调 */
    private TextPageSelectTextCallBack tpstcb;
    /**
     * When false, doSyncSubtitleJob still recolours lines but leaves the scroll position alone.
     */
    private boolean isSyncScroll = true;

    public SubtitleSynView(Context context) {
        super(context);
        initWidget(context);
    }

    public SubtitleSynView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWidget(context);
    }

    public SubtitleSynView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWidget(context);
    }

    /**
     * Runs from every constructor; the layout is created here but attached to the scroll view only
     * in initSubtitleViews.
     */
    private void initWidget(Context context) {
        this.context = context;
        subtitleViews = new ArrayList<View>();
        subtitleLayout = new LinearLayout(this.context);
        subtitleLayout.setOrientation(LinearLayout.VERTICAL);
    }

    public void setTpstcb(TextPageSelectTextCallBack tpstcb) {
        this.tpstcb = tpstcb;
    }


    public void setIsSyncScroll(boolean value) {
        this.isSyncScroll = value;
    }

    /**
     * Old views are cleared from the list, the layout and the scroll view before rebuilding;
     * without removeAllViews the layout would still have a parent when added again, and addView
     * would throw.
     */
    public void setSubtitles(List<Subtitle> subtitles) {
        this.currParagraph = -1;
        this.subtitles = subtitles;
        subtitleViews.clear();
        subtitleLayout.removeAllViews();
        removeAllViews();
        initSubtitleViews();
    }

    /**
     * Creates one TextPage per subtitle in list order, and attaches the layout even when the list
     * is null or empty.
     */
    public void initSubtitleViews() {
        if (subtitles != null && subtitles.size() > 0) {
            for (int i = 0; i < subtitles.size(); i++) {
                // Copied into a final local so each long-press listener reports the index of its
                // own line.
                final int current = i;
                TextPage tp = new TextPage(context);
                tp.setBackgroundColor(Color.TRANSPARENT);
                tp.setTextSize(14.0f);
                tp.setTypeface(Typeface.SERIF);
                if (currParagraph == i) {
                    tp.setTextColor(Color.RED);
                } else {
                    tp.setTextColor(0xff47220b);
                }
                tp.setText(subtitles.get(i).content);
                tp.setLineSpacing(0, 1.2f);
                // The word-selection callback is attached only if already set when views are
                // built, while the long-press listener below reads tpstcb at press time.
                if (tpstcb != null) {
                    tp.setTextpageSelectTextCallBack(tpstcb);
                }
                tp.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {

                        if (tpstcb != null) {
                            tpstcb.selectParagraph(current);
                        }
                        // Returning true consumes the long press.
                        return true;
                    }
                });

                subtitleViews.add(tp);
                subtitleLayout.addView(tp);
            }
        }
        addView(subtitleLayout);
    }

    /**
     * Skips work when the index is unchanged, so calling this on every progress tick only
     * recolours and scrolls on a line change.
     */
    public void syncParagraph(int paragraph) {
        if (this.currParagraph != paragraph) {
            this.currParagraph = paragraph;
            doSyncSubtitleJob();
        }
    }

    /**
     * Example: with start times 0, 3000 and 8000, a time of 5000 gives index 1 and highlights the
     * second line.
     */
    public void syncProgress(long time) {
        syncParagraph(getParagraph(time));
    }


    public void unsyncParagraph() {
    }

    /**
     * Recolours every line and records the vertical centre of the highlighted one; if no line
     * matches currParagraph, currY stays 0 and the view scrolls to the top.
     */
    private void doSyncSubtitleJob() {
        if (subtitleViews == null || subtitleViews.size() == 0) {
            return;
        }
        int currY = 0;
        for (int i = 0; i < subtitleViews.size(); i++) {
            TextView textView = (TextView) subtitleViews.get(i);
            if (currParagraph == i) {
                textView.setTextColor(Color.RED);
                // getTop is relative to subtitleLayout, the scroll content, so this is a scroll
                // position; it is 0 before layout has run.
                currY = textView.getTop() + textView.getHeight() / 2;
            } else {
                textView.setTextColor(0xff47220b);
            }
        }

        if (isSyncScroll) {
            // 将当前句子滚动到视图中间
            currY -= getHeight() / 2;
            if (currY > 0) {

                smoothScrollTo(0, currY);
            } else {
                smoothScrollTo(0, 0);
            }
        }
    }


    /**
     * Refreshes existing views' text from the subtitle list without rebuilding; the list must not
     * have more entries than views were built, or the lookup below throws.
     */
    public void updateSubtitleView() {
        if (subtitles == null || subtitles.size() <= 0
                || subtitleViews == null || subtitleViews.size() <= 0) {
            return;
        }
        for (int i = 0; i < subtitles.size(); i++) {
            TextPage tp = (TextPage) subtitleViews.get(i);
            tp.setText(subtitles.get(i).content);
        }
        syncParagraph(currParagraph);

    }

    public int getCurrParagraph() {
        return currParagraph;
    }

    /**
     * Throws NullPointerException before setSubtitles has been given a list.
     */
    public int getSubtitleCount() {
        return subtitles.size();
    }

    public Subtitle getSubtitle(int paragraph) {
        return subtitles.get(paragraph);
    }

    /**
     * Scans start times in order, keeping the last one at or before now and stopping at the first
     * later one, so the list must be sorted by start time; a time before the first line, or an
     * empty list, gives 0.
     */
    private int getParagraph(long now) {
        int result = 0;
        if (subtitles == null || subtitles.size() <= 0) {
            return result;
        }
        for (int i = 0; i < subtitles.size(); i++) {
            if (now >= subtitles.get(i).startTime) {
                result = i;
            } else {
                break;
            }
        }
        return result;
    }
}
