/*
 * Hilt entry point in the activity component; its single method fills VodActivity's injected
 * fields, and BaseActivity calls it during onCreate.
 */
package com.obtatro.app.ui.vod;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = VodActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface VodActivity_GeneratedInjector {
  void injectVodActivity(VodActivity vodActivity);
}
