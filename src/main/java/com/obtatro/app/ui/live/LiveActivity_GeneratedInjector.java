/*
 * Hilt entry point for LiveActivity, installed in the activity component; Hilt calls
 * injectLiveActivity to fill that activity's injected fields.
 */
package com.obtatro.app.ui.live;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = LiveActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface LiveActivity_GeneratedInjector {
  void injectLiveActivity(LiveActivity liveActivity);
}
