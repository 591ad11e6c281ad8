/*
 * On the first resume of the given lifecycle, schedules a LoadEmojiCompatRunnable on the main
 * thread after a delay, then unregisters itself, so the load is scheduled only once.
 */
package unnamed;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.emoji2.text.EmojiCompatInitializer;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

public final class DelayedResumeObserver implements DefaultLifecycleObserver {

    public final Lifecycle lifecycle;

    public DelayedResumeObserver(EmojiCompatInitializer initializer, Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }

    @Override
    public final void onResume(LifecycleOwner owner) {
        Handler handler;
        // From API 28 an asynchronous handler is used, whose messages are not held back by
        // synchronization barriers. Older versions get a plain main-looper handler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            handler = Handler28Impl.createAsync(Looper.getMainLooper());
        } else {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(
                new LoadEmojiCompatRunnable(), 500L   // 延迟500ms
        );

        this.lifecycle.removeObserver(this);  // 完成后解除观察
    }
}
