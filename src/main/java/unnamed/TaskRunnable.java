/*
 * Wraps several unrelated deferred actions in one Runnable, picked by an integer kind and carrying
 * two untyped arguments. run switches on kind to do one of these: open an overflow menu popup, set
 * or unregister activity lifecycle callbacks, stop an activity by reflection, apply a finished
 * list diff to an async differ, deliver a typeface, poll a live player for stalls, resume a
 * coroutine with a failure, or hand a value to a Consumer. Each branch casts the arguments itself,
 * so the code that builds a task must pair kind with the argument types that branch expects. The
 * player-polling branch re-posts this same instance, so one object can run many times.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.IBinder;
import android.util.Log;
import android.view.View;

import androidx.core.provider.FontsContractCompat;
import androidx.core.util.Consumer;
import androidx.recyclerview.widget.BatchingListUpdateCallback;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;

import com.obtatro.app.ui.live.ObtatroLiveIjkPlayerView;

import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;

/**
 * Runs the action picked by kind. first and second are cast per case, so the arguments must match
 * that kind's types. An unknown kind treats second as a Consumer of first.
 */
public final class TaskRunnable implements Runnable {

    /**
     * Fixed at construction and read by every run, including each re-posted run of the polling
     * branch.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public TaskRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    // Takes the two arguments in the opposite order; the flag only selects this overload.
    public TaskRunnable(Object second, Object first, int kind, boolean flag) {
        this.kind = kind;
        this.second = second;
        this.first = first;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // Notifies the menu callback, then shows the popup only once the view is attached to a
            // window.
            case 0: {
                // In this branch first is the presenter and second is the popup to open.
                MenuPopupHelperLike popup = (MenuPopupHelperLike) this.second;
                ActionMenuPresenterLike presenter = (ActionMenuPresenterLike) this.first;
                MenuBuilderLike menu = presenter.menu;

                // The menu callback is notified before the popup is looked at, even when no popup
                // ends up shown.
                if (menu != null) {
                    MenuModeCallback callback = menu.callback;
                    if (callback != null) {
                        callback.onMenuModeChange(menu);
                    }
                }

                View menuView = (View) presenter.menuView;
                if (menuView != null) {
                    IBinder windowToken = menuView.getWindowToken();

                    // A null token means the view is detached; nothing is shown then, and
                    // overflowPopup keeps its previous value.
                    if (windowToken != null) {
                        if (!popup.isShowing()) {
                            // A hidden popup without an anchor is neither shown nor recorded.
                            if (popup.anchor != null) {
                                popup.show(0, 0, false, false);
                                presenter.overflowPopup = popup;
                            }
                        } else {
                            presenter.overflowPopup = popup;
                        }
                    }
                }

                // Cleared on every path through this branch, whether or not a popup was shown.
                presenter.postedOpenRunnable = null;
                return;
            } case 1: {
                ActivityCallbacks callbacks = (ActivityCallbacks) this.second;

                // This branch only stores first on the callbacks object as its target.
                callbacks.target = this.first;

                return;
            } case 2: {
                Application application = (Application) this.second;
                ActivityCallbacks callbacks = (ActivityCallbacks) this.first;

                // Here second is the application and first is the callbacks object to remove from
                // it.
                application.unregisterActivityLifecycleCallbacks(callbacks);

                return;
            } case 3: {
                // second is the receiver and first the single argument, and the variant that also
                // takes a reason string is tried first.
                try {
                    Method performStopActivityMethod = ActivityRecreator.stopWithReasonMethod;
                    if (performStopActivityMethod != null) {
                        performStopActivityMethod.invoke(this.second, this.first, false, "AppCompat recreation");
                    } else {
                        ActivityRecreator.stopMethod.invoke(this.second, this.first, false);
                    }

                } catch (RuntimeException exception) {
                    // only a plain "Unable to stop" failure is passed on, other runtime failures are ignored
                    if (exception.getClass() == RuntimeException.class && exception.getMessage() != null && exception.getMessage().startsWith("Unable to stop")) {
                        throw exception;
                    }

                } catch (Throwable throwable) {
                    // Failures that are not runtime exceptions, such as reflective access errors,
                    // are logged and not rethrown.
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", throwable);
                }

                return;
            } case 4: {
                DiffTask diffTask = (DiffTask) this.first;
                AsyncListDiffer asyncListDiffer = diffTask.differ;

                // The result is applied only if its generation equals the newest scheduled one, so
                // an older diff that finishes late never replaces a newer list.
                if (asyncListDiffer.maxScheduledGeneration == diffTask.generation) {
                    List newList = diffTask.newList;
                    DiffCalculator diffResult = (DiffCalculator) this.second;
                    Runnable commitCallback = diffTask.commitCallback;
                    List previousList = asyncListDiffer.readOnlyList;
                    // The list is swapped before any update events go out, and previousList was
                    // captured first so listeners can be given the old list.
                    asyncListDiffer.list = newList;
                    asyncListDiffer.readOnlyList = Collections.unmodifiableList(newList);

                    ListUpdateCallback updatingCallback = asyncListDiffer.callback;
                    int[] oldItemStatuses = diffResult.oldItemStatuses;
                    ArrayList diagonals = diffResult.diagonals;
                    // track up to date current list size for moves
                    int currentListSize = diffResult.oldListSize;
                    DiffUtil.Callback moveDetector = diffResult.moveDetector;
                    // Batching merges consecutive events of the same type, which is why
                    // dispatchLastEvent must run after the walk or the last batch is lost.
                    BatchingListUpdateCallback batchingCallback = new BatchingListUpdateCallback(updatingCallback);
                    // Holds one half of a move until its partner is reached on the other side of
                    // the walk.
                    ArrayDeque postponedUpdates = new ArrayDeque<>();
                    int posY = diffResult.newListSize;
                    int posX = currentListSize;

                    // Diagonals are walked from last to first, so every event touches positions at
                    // or below those already reported. Example: old size 3, new size 2, one
                    // diagonal x=0 y=0 size 2 gives endX=2, endY=2; old item 2 is removed at 2 and
                    // the size drops to 2, no insert runs, then old items 0 and 1 are checked for
                    // changes.
                    for (int i = diagonals.size() - 1; i >= 0; --i) {
                        Diagonal snake = (Diagonal) diagonals.get(i);
                        int snakeSize = snake.size;
                        int endX = snake.x + snakeSize;
                        int endY = snake.y + snakeSize;

                        // removals and moves out of the old list, walking backwards
                        while (posX > endX) {
                            posX--;
                            int status = oldItemStatuses[posX];
                            // If either bit 4 or bit 8 is set, the item takes the move path; the
                            // bits above the low four, shifted down by four, are read as its
                            // position in the new list.
                            if ((status & 12) != 0) {
                                // moved item: look for the matching addition
                                int newPos = status >> 4;
                                PostponedUpdate postponed = DiffCalculator.findPostponedUpdate(postponedUpdates, newPos, false);

                                if (postponed != null) {
                                    // Positions are stored as distance from the list end, which
                                    // stays valid because later inserts and removals fall at or
                                    // before the stored item. Example: size 5 and stored 1 give
                                    // index 3.
                                    int updatedNewPos = currentListSize - postponed.position - 1;
                                    batchingCallback.onMoved(posX, updatedNewPos);

                                    if ((status & 4) != 0) {
                                        // also report content changed
                                        moveDetector.getChangePayload(posX, newPos);
                                        batchingCallback.onChanged(updatedNewPos, 1, null);
                                    }
                                } else {
                                    // The partner addition has not been seen yet, so the removal
                                    // side is recorded with true and its distance from the end,
                                    // e.g. size 5 and posX 3 store 1.
                                    postponedUpdates.add(new PostponedUpdate(posX, currentListSize - posX - 1, true));
                                }
                            } else {
                                batchingCallback.onRemoved(posX, 1);

                                currentListSize--;
                            }
                        }

                        // additions and moves into the new list, walking backwards
                        while (posY > endY) {
                            posY--;
                            int status = diffResult.newItemStatuses[posY];
                            if ((status & 12) != 0) {
                                // moved item: look for the matching removal
                                int oldPos = status >> 4;
                                PostponedUpdate postponed = DiffCalculator.findPostponedUpdate(postponedUpdates, oldPos, true);

                                if (postponed == null) {
                                    // The insertion side is recorded with false, measured from the
                                    // end against the current posX, until its removal partner
                                    // turns up.
                                    postponedUpdates.add(new PostponedUpdate(posY, currentListSize - posX, false));
                                } else {
                                    // The matching removal was recorded earlier, so its
                                    // end-relative position is turned back into an index and moved
                                    // to posX.
                                    batchingCallback.onMoved(currentListSize - postponed.position - 1, posX);

                                    if ((status & 4) != 0) {
                                        // also report content changed
                                        moveDetector.getChangePayload(oldPos, posY);
                                        batchingCallback.onChanged(posX, 1, null);
                                    }
                                }
                            } else {
                                batchingCallback.onInserted(posX, 1);

                                currentListSize++;
                            }
                        }

                        // now dispatch content changes inside the snake
                        int snakeY = snake.y;
                        int snakeX = snake.x;
                        for (int offset = 0; offset < snakeSize; offset++) {
                            // Only items whose low four bits equal 2 are reported as changed
                            // inside a diagonal; the diagonal's items are never removed, inserted
                            // or moved.
                            if ((oldItemStatuses[snakeX] & 0xf) == 2) {
                                moveDetector.getChangePayload(snakeX, snakeY);
                                batchingCallback.onChanged(snakeX, 1, null);
                            }
                            snakeX++;
                            snakeY++;
                        }

                        // Moving both cursors to this diagonal's start makes the next, earlier
                        // diagonal handle only the gap before it.
                        posY = snake.y;
                        posX = snake.x;
                    }

                    batchingCallback.dispatchLastEvent();
                    // Listeners see the old list and the commit callback only after every update
                    // event has been dispatched.
                    asyncListDiffer.notifyListeners(previousList, commitCallback);
                }

                return;
            } case 5: {
                FontCallbackWithHandler handlerCallback = (FontCallbackWithHandler) this.second;
                Typeface typeface = (Typeface) this.first;
                // The typeface is dropped when no callback is set.
                FontsContractCompat.FontRequestCallback callback = handlerCallback.callback;

                if (callback != null) {
                    callback.onTypefaceRetrieved(typeface);
                }

                return;
            } case 6: {
                final Context appContext = (Context) this.second;
                final ObtatroLiveIjkPlayerView playerView = (ObtatroLiveIjkPlayerView) this.first;

                // The player and the buffering flag are read once per tick, before any phase check
                // or logging.
                final IjkMediaPlayer player = playerView.getController().getPlayer();
                final boolean bufFlag = playerView.getBufferingFlag();

                final PlayerPhase phase;
                final long stuck;

                // Nothing is logged unless a debug session is active, and the idle, rendering and
                // error phases are never treated as stuck.
                if (DebugLogger.isSessionActive()) {
                    phase = (PlayerPhase) DebugLogger.phase.get();
                    if (phase != PlayerPhase.IDLE && phase != PlayerPhase.RENDERING && phase != PlayerPhase.ERROR) {
                        // stuck is the time in milliseconds since the stored phase-change time.
                        stuck = System.currentTimeMillis() - DebugLogger.phaseChangeMs.get();
                        final long threshold;

                        // Thresholds are in milliseconds, by the phase's ordinal (1 PREPARING to 6
                        // PREPARED); the default is 10000.
                        switch (phase == null ? -1 : phase.ordinal()) {
                            case 1: {
                                threshold = 12000L;
                                break;
                            } case 2: {
                                threshold = 4000L;
                                break;
                            } case 3: {
                                threshold = 8000L;
                                break;
                            } case 4: {
                                threshold = 6000L;
                                break;
                            } case 5:
                            case 6: {
                                threshold = 5000L;
                                break;
                            } default: {
                                threshold = 10000L;
                            }
                        }

                        // Example: 9000 ms in the phase with ordinal 3 meets its 8000 ms threshold
                        // and may log a STALL; 7000 ms would not.
                        if (stuck >= threshold) {

                            final long now = System.currentTimeMillis();
                            final AtomicLong lastStallEventMillis = DebugLogger.lastEventMs;

                            // The shared last-event time limits STALL logs and state dumps to one
                            // per 2500 ms, however many ticks find a stall.
                            if (now - lastStallEventMillis.get() >= 2500L) {
                                lastStallEventMillis.set(now);
                                int index = phase.ordinal();
                                final String hint = switch (index) {
                                    case 1 -> "no OPEN_INPUT yet: check iptv open / network / token";
                                    case 2 -> "stuck after OPEN_INPUT: often find_stream_info probing HLS segment (see IJKMEDIA SPS/PPS)";
                                    case 3 -> "stuck in find_stream_info: probe too slow or bad TS; check IJKMEDIA decode_slice_header";
                                    case 4 -> "stuck after COMPONENT_OPEN: decoder init (MediaCodec?) — check DUMP vDec";
                                    case 5 -> "decoded but no onPrepared: check IJKMEDIA no frame / segment skip";
                                    case 6 -> "prepared but no render: surface or start() — check VIDEO_RENDERING_START";
                                    default -> "unknown";
                                };

                                DebugLogger.writeLog("STALL " + DebugLogger.elapsedTag() + " phase=" + phase + " stuck=" + stuck + "ms hint=" + hint, true);
                                DebugLogger.dumpPlayerState(appContext, player, "stall");
                            }
                        }
                    }

                    // A SNAP line is written on every tick while the session is active and a
                    // player exists; any failure while building it is swallowed so polling goes
                    // on.
                    if (player != null && DebugLogger.isSessionActive()) {
                        try {
                            final StringBuilder sb = (new StringBuilder("SNAP " + DebugLogger.elapsedTag() + " phase=" + DebugLogger.phase.get()))
                                    .append(" bufFlag=" + bufFlag);
                            DebugLogger.appendPlayerState(sb, player);
                            StringBuilder line = sb.append(" v=").append(player.getVideoWidth())
                                    .append('x').append(player.getVideoHeight());
                            final IjkTrackInfo[] tracks = player.getTrackInfo();

                            DebugLogger.writeLog(line.append(" trackCount=")
                                    .append(tracks != null ? tracks.length : -1)
                                    .toString(), true);
                        } catch (Throwable ignored) {
                        }
                    }
                }

                if (DebugLogger.isSessionActive()) {
                    // Re-posting this same instance makes the check repeat every 2000 ms until the
                    // session ends, after which the polling stops.
                    playerView.postDelayed(this, 2000L);
                }

                return;
            } case 7: {
                // The intercepted continuation resumes through its dispatcher, carrying first as
                // the failure.
                Continuation cont = IntrinsicsKt.intercepted((Continuation) this.second);
                Throwable exception = (Throwable) this.first;

                cont.resumeWith(kotlin.ResultKt.createFailure(exception));

                return;
            } default: {
                Consumer action = (Consumer) this.second;
                Object param = this.first;

                action.accept(param);

                return;
            }
        }
    }
}
