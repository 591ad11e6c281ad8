/*
 * Fills a LinearLayout with selectable track rows for the live player: video for kind 0, audio for
 * kind 1 and subtitles for any other kind. Each call first reads the current choice from the
 * activity's LiveTrackController, when one exists, and then asks the activity to add one row per
 * option. A row is checked when its track index is non-negative and equals that of the selected
 * option. Clicking a row runs a MultiLambda bound to that option, or, for the leading automatic or
 * off row, applies the null choice. The five trailing arguments are unboxed to ints and passed
 * unchanged to every row, and the result is always Unit.
 */
package unnamed;

import android.widget.LinearLayout;

import com.obtatro.app.ui.live.LiveActivity;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function6;

/**
 * The parameters are untyped, so callers must pass a LinearLayout followed by five Integers; a
 * wrong type throws ClassCastException, and a null Integer throws NullPointerException on
 * unboxing.
 */
public final class TrackOptionsFunction implements Function6<Object, Object, Object, Object, Object, Object, Object> {
    /**
     * 0 selects video, 1 audio, and every other value subtitles.
     */
    public final int kind;
    public final LiveActivity activity;

    public TrackOptionsFunction(LiveActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object layoutArg, Object textColorArg, Object checkedColorArg, Object paddingHArg,
            Object paddingVArg, Object textSizeArg) {
        LinearLayout linearLayout = (LinearLayout) layoutArg;
        switch (this.kind) {
            case 0: {
                int textColor = (Integer) textColorArg;
                int checkedColor = (Integer) checkedColorArg;
                int paddingH = (Integer) paddingHArg;
                int paddingV = (Integer) paddingVArg;
                int textSizeSp = (Integer) textSizeArg;
                LiveActivity activity = this.activity;
                LiveTrackController controller = activity.getLiveTrackController();
                // Stays null when there is no controller or no selection; then the automatic row
                // is checked and no track row is.
                VideoTrackOption selectedVideo = null;
                if (controller != null) {
                    // The current selection keeps the video, audio and subtitle options.
                    LiveTrackController.Selection selection = controller.selection;
                    if (selection != null) {
                        selectedVideo = selection.video;
                    }
                }
                // The automatic row is checked only when no video track is selected, so it is
                // never checked together with a track row.
                activity.addOptionRow(linearLayout, "自动 (推荐)", textColor, selectedVideo == null,
                        checkedColor, paddingH, paddingV, textSizeSp, () -> {
                            activity.applyVideo(null);
                            return Unit.INSTANCE;
                        });
                // Video options are shown in TrackSorter order, while the audio and subtitle
                // branches keep the activity's list order.
                for (VideoTrackOption videoTrackOption : (List<VideoTrackOption>) CollectionsKt.sortedWith(
                        activity.getVideoTrackOptions(), new TrackSorter())) {
                    boolean selected;
                    if (selectedVideo != null) {
                        int trackIndex = videoTrackOption.getIjkGlobalTrackIndex();
                        int selectedTrackIndex = selectedVideo.getIjkGlobalTrackIndex();
                        // A negative index never matches, so options that carry -1 are never shown
                        // as selected even if the selection also has -1; a selected index of 2
                        // checks every option whose index is 2.
                        if (trackIndex >= 0 && trackIndex == selectedTrackIndex) {
                            selected = true;
                        } else {
                            selected = false;
                        }
                    } else {
                        selected = false;
                    }
                    // Each row's click action is a MultiLambda tagged 7 and bound to the activity
                    // and this option; the audio branch uses 6 and the subtitle branch uses 5.
                    activity.addOptionRow(linearLayout, videoTrackOption.getLabel(), textColor, selected,
                            checkedColor, paddingH, paddingV, textSizeSp,
                            new MultiLambda(7, activity, videoTrackOption));
                }
                return Unit.INSTANCE;
            }
            case 1: {
                int textColor = (Integer) textColorArg;
                int checkedColor = (Integer) checkedColorArg;
                int paddingH = (Integer) paddingHArg;
                int paddingV = (Integer) paddingVArg;
                int textSizeSp = (Integer) textSizeArg;
                LiveActivity activity = this.activity;
                LiveTrackController controller = activity.getLiveTrackController();
                AudioTrackOption selectedAudio = null;
                if (controller != null) {
                    LiveTrackController.Selection selection = controller.selection;
                    if (selection != null) {
                        selectedAudio = selection.audio;
                    }
                }
                // Audio has no leading automatic row, so with no selection no row is checked at
                // all.
                for (AudioTrackOption audioTrackOption : activity.getAudioTrackOptions()) {
                    boolean selected;
                    if (selectedAudio != null) {
                        // Audio matches on getTrackIndex, while video and subtitles match on
                        // getIjkGlobalTrackIndex.
                        int trackIndex = audioTrackOption.getTrackIndex();
                        int selectedTrackIndex = selectedAudio.getTrackIndex();
                        if (trackIndex >= 0 && trackIndex == selectedTrackIndex) {
                            selected = true;
                        } else {
                            selected = false;
                        }
                    } else {
                        selected = false;
                    }
                    activity.addOptionRow(linearLayout, audioTrackOption.getLabel(), textColor, selected,
                            checkedColor, paddingH, paddingV, textSizeSp,
                            new MultiLambda(6, activity, audioTrackOption));
                }
                return Unit.INSTANCE;
            }
            // Covers kind 2 and any other value not handled above.
            default: {
                int textColor = (Integer) textColorArg;
                int checkedColor = (Integer) checkedColorArg;
                int paddingH = (Integer) paddingHArg;
                int paddingV = (Integer) paddingVArg;
                int textSizeSp = (Integer) textSizeArg;
                LiveActivity activity = this.activity;
                LiveTrackController controller = activity.getLiveTrackController();
                // Stays null without a controller or a selection; then no subtitle track row is
                // checked, whatever the off row shows.
                SubtitleTrackOption selectedSubtitle = null;
                if (controller != null) {
                    LiveTrackController.Selection selection = controller.selection;
                    if (selection != null) {
                        selectedSubtitle = selection.subtitle;
                    }
                }
                // The "off" row's state comes from the controller's subtitleOff flag, not from whether
                // a subtitle track is selected. It can therefore be checked alongside a track row.
                activity.addOptionRow(linearLayout, "关闭字幕", textColor,
                        controller != null && controller.subtitleOff, checkedColor, paddingH, paddingV, textSizeSp,
                        () -> {
                            activity.applySubtitle(null, false, true);
                            return Unit.INSTANCE;
                        });
                // Track rows follow the off row in the order the activity returns them.
                for (SubtitleTrackOption subtitleTrackOption : activity.getSubtitleTrackOptions()) {
                    boolean selected;
                    if (selectedSubtitle != null) {
                        int trackIndex = subtitleTrackOption.getIjkGlobalTrackIndex();
                        int selectedTrackIndex = selectedSubtitle.getIjkGlobalTrackIndex();
                        if (trackIndex >= 0 && trackIndex == selectedTrackIndex) {
                            selected = true;
                        } else {
                            selected = false;
                        }
                    } else {
                        selected = false;
                    }
                    activity.addOptionRow(linearLayout, subtitleTrackOption.getLabel(), textColor, selected,
                            checkedColor, paddingH, paddingV, textSizeSp,
                            new MultiLambda(5, activity, subtitleTrackOption));
                }
                return Unit.INSTANCE;
            }
        }
    }
}
