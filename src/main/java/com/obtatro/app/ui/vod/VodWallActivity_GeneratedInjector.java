/*
 * Hilt entry point in the activity component; its single method fills VodWallActivity's injected
 * fields, and BaseActivity calls it during onCreate.
 */
package com.obtatro.app.ui.vod;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = VodWallActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface VodWallActivity_GeneratedInjector {
  void injectVodWallActivity(VodWallActivity vodWallActivity);
}
