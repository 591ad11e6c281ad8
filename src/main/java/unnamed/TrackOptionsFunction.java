package unnamed;

import android.widget.LinearLayout;

import com.obtatro.app.ui.live.LiveActivity;

import java.util.List;

/**
 * kind 0 builds video rows, kind 1 builds audio rows, and any other value builds subtitle rows.
 * The five Integer arguments pass unchanged to every row. A null one fails when unboxed.
 */
public final class TrackOptionsFunction implements HexaFunction {
    public final int kind;
    public final LiveActivity activity;

    public TrackOptionsFunction(LiveActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object layoutArg, Object firstArg, Object secondArg, Object thirdArg,
            Object fourthArg, Object fifthArg) {
        int kind = this.kind;
        LinearLayout linearLayout = (LinearLayout) layoutArg;
        switch (kind) {
            case 0: {
                int firstValue = (Integer) firstArg;
                int secondValue = (Integer) secondArg;
                int thirdValue = (Integer) thirdArg;
                int fourthValue = (Integer) fourthArg;
                int fifthValue = (Integer) fifthArg;
                LiveActivity activity = this.activity;
                LiveTrackController controller = activity.getLiveTrackController$app();
                VideoTrackOption selectedVideo = null;
                if (controller != null) {
                    // The current selection keeps the video option in tvName, the audio option in
                    // ivLogo and the subtitle option in tvNumber. Each is cast to its option type.
                    ItemChannelBinding selection = controller.selection;
                    if (selection != null) {
                        selectedVideo = (VideoTrackOption) selection.tvName;
                    }
                }
                // "Auto" is checked exactly when no video track is selected.
                ViewFinder.addOptionRow(activity, linearLayout, "自动 (推荐)", firstValue, selectedVideo == null,
                        secondValue, thirdValue, fourthValue, fifthValue, new ActionCallback(activity, 3));
                for (VideoTrackOption videoTrackOption : (List<VideoTrackOption>) CollectionHelpers.sortedWith(
                        activity.getVideoTrackOptions$app(), new TrackSorter())) {
                    boolean selected;
                    if (selectedVideo != null) {
                        int trackIndex = videoTrackOption.ijkGlobalTrackIndex;
                        int selectedTrackIndex = selectedVideo.ijkGlobalTrackIndex;
                        // Matching is by index, not identity. A negative index never matches, so
                        // two options both at -1 are not shown as selected.
                        if (trackIndex >= 0 && trackIndex == selectedTrackIndex) {
                            selected = true;
                        } else {
                            selected = false;
                        }
                    } else {
                        selected = false;
                    }
                    ViewFinder.addOptionRow(activity, linearLayout, videoTrackOption.label, firstValue, selected,
                            secondValue, thirdValue, fourthValue, fifthValue,
                            new MultiLambda(7, activity, videoTrackOption));
                }
                return UnitResult.INSTANCE;
            }
            case 1: {
                int firstValue = (Integer) firstArg;
                int secondValue = (Integer) secondArg;
                int thirdValue = (Integer) thirdArg;
                int fourthValue = (Integer) fourthArg;
                int fifthValue = (Integer) fifthArg;
                LiveActivity activity = this.activity;
                LiveTrackController controller = activity.getLiveTrackController$app();
                AudioTrackOption selectedAudio = null;
                if (controller != null) {
                    ItemChannelBinding selection = controller.selection;
                    if (selection != null) {
                        selectedAudio = (AudioTrackOption) selection.ivLogo;
                    }
                }
                for (AudioTrackOption audioTrackOption : activity.getAudioTrackOptions$app()) {
                    boolean selected;
                    if (selectedAudio != null) {
                        // Audio rows compare trackIndex, while video and subtitle rows compare
                        // ijkGlobalTrackIndex.
                        int trackIndex = audioTrackOption.trackIndex;
                        int selectedTrackIndex = selectedAudio.trackIndex;
                        if (trackIndex >= 0 && trackIndex == selectedTrackIndex) {
                            selected = true;
                        } else {
                            selected = false;
                        }
                    } else {
                        selected = false;
                    }
                    ViewFinder.addOptionRow(activity, linearLayout, audioTrackOption.label, firstValue, selected,
                            secondValue, thirdValue, fourthValue, fifthValue,
                            new MultiLambda(6, activity, audioTrackOption));
                }
                return UnitResult.INSTANCE;
            }
            default: {
                int firstValue = (Integer) firstArg;
                int secondValue = (Integer) secondArg;
                int thirdValue = (Integer) thirdArg;
                int fourthValue = (Integer) fourthArg;
                int fifthValue = (Integer) fifthArg;
                LiveActivity activity = this.activity;
                LiveTrackController controller = activity.getLiveTrackController$app();
                SubtitleTrackOption selectedSubtitle = null;
                if (controller != null) {
                    ItemChannelBinding selection = controller.selection;
                    if (selection != null) {
                        selectedSubtitle = (SubtitleTrackOption) selection.tvNumber;
                    }
                }
                // The "off" row's state comes from SubtitleOffHelper, not from whether a subtitle
                // track is selected. It can therefore be checked alongside a track row.
                ViewFinder.addOptionRow(activity, linearLayout, "关闭字幕", firstValue,
                        SubtitleOffHelper.isSubtitleOff(activity), secondValue, thirdValue, fourthValue, fifthValue,
                        new ActionCallback(activity, 2));
                for (SubtitleTrackOption subtitleTrackOption : activity.getSubtitleTrackOptions$app()) {
                    boolean selected;
                    if (selectedSubtitle != null) {
                        int trackIndex = subtitleTrackOption.ijkGlobalTrackIndex;
                        int selectedTrackIndex = selectedSubtitle.ijkGlobalTrackIndex;
                        if (trackIndex >= 0 && trackIndex == selectedTrackIndex) {
                            selected = true;
                        } else {
                            selected = false;
                        }
                    } else {
                        selected = false;
                    }
                    ViewFinder.addOptionRow(activity, linearLayout, subtitleTrackOption.label, firstValue, selected,
                            secondValue, thirdValue, fourthValue, fifthValue,
                            new MultiLambda(5, activity, subtitleTrackOption));
                }
                return UnitResult.INSTANCE;
            }
        }
    }
}
