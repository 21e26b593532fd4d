/*
 * Runs the audio study screen. User actions on the seek bar, the previous and next buttons,
 * play/pause and the A-B button are posted as EventBus events, and events posted back redraw the
 * seek bar, the time labels, the subtitles and the toggle icon. The fragment is registered with
 * the default bus only while its view exists. Sticky subscriptions let a view created after a
 * stream was prepared, or after playback changed state, still show the duration and the right
 * icon. Subtitles are built when a PlayItemEvent arrives, and the waiting layout hides once they
 * are set.
 */
package com.zaldenix.voa.activity.fragmentnew;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.zaldenix.resource.R;
import com.zaldenix.voa.activity.sqlite.mode.Voa;
import com.zaldenix.voa.activity.sqlite.mode.VoaDetail;
import com.zaldenix.voa.activity.widget.subtitlenew.Subtitle;
import com.zaldenix.voa.activity.widget.subtitlenew.SubtitleSynView;
import com.zaldenix.voa.event.ABCancelEvent;
import com.zaldenix.voa.event.ABPlayEvent;
import com.zaldenix.voa.event.MusicProgressEvent;
import com.zaldenix.voa.event.PlayItemEvent;
import com.zaldenix.voa.event.PlayToStopEvent;
import com.zaldenix.voa.event.SeekToEvent;
import com.zaldenix.voa.event.StopToPlayEvent;
import com.zaldenix.voa.event.StreamPreparedEvent;
import com.zaldenix.voa.event.ToggleEvent;
import com.zaldenix.voa.manager.VoaDataManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class StudyAudioFragment extends SherlockFragment {

    private static final String TAG = StudyAudioFragment.class.getSimpleName();

    /**
     * These view fields are bound in onCreateView and stay null until then, so every handler that
     * touches them relies on registration happening afterwards.
     */
    LinearLayout mWaitingLayout;
    SubtitleSynView mSubtitleView;
    SeekBar mSeekbar;
    TextView mCurrentTime;
    TextView mTotalTime;
    ImageButton mPrevBtn;
    ImageButton mToggleBtn;
    ImageButton mNextBtn;

    ImageView mABPlayBtn;
    /** The A-B repeat being set up or running, null when there is none. */
    ABPlayEvent mABPlayEvent;

    public static StudyAudioFragment newInstance() {
        return new StudyAudioFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_audio, null);
        mWaitingLayout = (LinearLayout) root.findViewById(R.id.subtitle_waiting_layout);
        mSubtitleView = (SubtitleSynView) root.findViewById(R.id.subtitle_view);
        mSeekbar = (SeekBar) root.findViewById(R.id.small_seekBar_player);
        mCurrentTime = (TextView) root.findViewById(R.id.textView_currenttime);
        mTotalTime = (TextView) root.findViewById(R.id.textView_alltime);
        mPrevBtn = (ImageButton) root.findViewById(R.id.former_button);
        mNextBtn = (ImageButton) root.findViewById(R.id.next_button);
        mToggleBtn = (ImageButton) root.findViewById(R.id.play_pause);
        mABPlayBtn = (ImageView) root.findViewById(R.id.function_button);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration comes after the views are bound because sticky events are delivered as soon
        // as this runs, and their handlers write to mSeekbar, mTotalTime and mToggleBtn.
        EventBus.getDefault().register(this);

        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user post a seek. Progress set from MusicProgressEvent arrives
                // with fromUser false, so playback updates never echo back as seeks.
                if (fromUser) {
                    EventBus.getDefault().post(new SeekToEvent(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mPrevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 minus one fails the bounds check, so pressing previous on the first
                // sentence does nothing.
                int paragraph = mSubtitleView.getCurrParagraph() - 1;
                if (paragraph >= 0 && paragraph < mSubtitleView.getSubtitleCount()) {
                    int offset = (int) mSubtitleView.getSubtitle(paragraph).startTime;
                    EventBus.getDefault().post(new SeekToEvent(offset));
                }
            }
        });
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With 5 subtitles and current paragraph 3, this seeks to the start of subtitle 4.
                // From paragraph 4, the value 5 is not below the count, so the tap is ignored.
                int paragraph = mSubtitleView.getCurrParagraph() + 1;
                if (paragraph >= 0 && paragraph < mSubtitleView.getSubtitleCount()) {
                    int offset = (int) mSubtitleView.getSubtitle(paragraph).startTime;
                    EventBus.getDefault().post(new SeekToEvent(offset));
                }
            }
        });
        mToggleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new ToggleEvent());
            }
        });

        mABPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap marks A at the current progress, the second marks B and starts
                // the repeat once B comes after A, the third cancels it.
                if (mABPlayEvent == null) {
                    // A and B are taken from the seek bar's progress, which holds playback
                    // milliseconds.
                    mABPlayEvent = new ABPlayEvent(true);
                    mABPlayEvent.aPosition = mSeekbar.getProgress();
                } else if (!mABPlayEvent.isSended) {
                    mABPlayEvent.bPosition = mSeekbar.getProgress();
                    // If the check fails, the event stays unsent with A kept, so the next tap
                    // simply records a new B.
                    if (mABPlayEvent.checkAB()) {
                        // The flag is set before posting so that the following tap takes the
                        // cancel branch.
                        mABPlayEvent.isSended = true;
                        EventBus.getDefault().post(mABPlayEvent);
                    }
                } else {
                    EventBus.getDefault().post(new ABCancelEvent());
                    // Clearing the event lets the next tap start over by marking a new A.
                    mABPlayEvent = null;
                }
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This matches the register call in onViewCreated. Without it the bus would keep
        // delivering to a fragment whose views are gone.
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(StreamPreparedEvent event) {
        // The maximum becomes the duration in milliseconds, so progress, A-B positions and
        // SeekToEvent offsets all share that unit.
        mSeekbar.setMax(event.duration);
        mTotalTime.setText(msecToFormat(event.duration));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MusicProgressEvent event) {
        // A maximum still at 100 or below is treated as the SeekBar default, meaning no duration
        // has been set yet, so the event's max is used. For example, 100 becomes 245000.
        if (mSeekbar.getMax() <= 100) {
            mSeekbar.setMax(event.max);
        }
        mSeekbar.setProgress(event.progress);
        mCurrentTime.setText(msecToFormat(event.progress));

        //字幕
        mSubtitleView.syncProgress(event.progress);
    }

    private String msecToFormat(int timeInMils) {
        StringBuilder sb = new StringBuilder();
        // For 125500 ms, minutes is 2 and seconds is 125 % 60 = 5, giving "02:05". Minutes never
        // wrap into hours, so 3725000 gives "62:05".
        int minutes = timeInMils / (1000 * 60);
        int seconds = (timeInMils / 1000) % 60;
        if (minutes < 10) {
            sb.append("0");
        }
        sb.append(minutes).append(":");
        if (seconds < 10) {
            sb.append("0");
        }
        sb.append(seconds);

        return sb.toString();
    }

    @Subscribe
    public void onEvent(PlayItemEvent<Voa> event) {
        // The played article's sentences become the subtitles.
        VoaDataManager.getInstance().setCurrDetail(event.item, new VoaDataManager.DetailCallback() {
            @Override
            public void onDetail(ArrayList<VoaDetail> details) {
                // Subtitles keep the order of the details, and the previous and next buttons index
                // into that order.
                List<Subtitle> subtitles = new ArrayList<Subtitle>();
                for (VoaDetail detail : details) {
                    Subtitle subtitle = new Subtitle();
                    subtitle.content = detail.sentence;
                    subtitle.startTime = detail.startTime;
                    subtitles.add(subtitle);
                }
                mSubtitleView.setSubtitles(subtitles);
                mWaitingLayout.setVisibility(View.GONE);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(PlayToStopEvent event) {
        // Playback has stopped, so the button offers play. The reverse event below shows pause.
        mToggleBtn.setBackgroundResource(R.drawable.play_button);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(StopToPlayEvent event) {
        mToggleBtn.setBackgroundResource(R.drawable.pause_button);
    }

}
