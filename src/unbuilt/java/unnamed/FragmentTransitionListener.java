/*
 * Animation listener for a fragment's view. When the animation ends, it hands the container, view
 * and operation to a ContainerRunnable posted to the container. It also checks FragmentManager's
 * verbose logging at start and end.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.fragment.app.FragmentManager;

import java.util.Objects;

public final class FragmentTransitionListener implements Animation.AnimationListener {
    public final FragmentInfo fragment;
    public final ViewGroup container;
    public final View view;
    public final AnimationOperation operation;

    public FragmentTransitionListener(FragmentInfo fragmentInfo, ViewGroup viewGroup, View view, AnimationOperation operation) {
        this.fragment = fragmentInfo;
        this.container = viewGroup;
        this.view = view;
        this.operation = operation;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        ViewGroup viewGroup = this.container;
        // Posting defers the follow-up work until after this callback returns, instead of running
        // it while the animation is still finishing.
        viewGroup.post(new ContainerRunnable(viewGroup, this.view, this.operation, 2));
        if (FragmentManager.isLoggingEnabled(Log.VERBOSE)) {
            Objects.toString(this.fragment);
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        if (FragmentManager.isLoggingEnabled(Log.VERBOSE)) {
            Objects.toString(this.fragment);
        }
    }
}
