/*
 * Binds ActivityRetainedSubcomponentBuilder as the ActivityRetainedComponentBuilder. The
 * install-in check is disabled because this module carries no @InstallIn annotation.
 */
package com.obtatro.app;

import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.migration.DisableInstallInCheck;

import unnamed.ActivityRetainedSubcomponentBuilder;

@DisableInstallInCheck
interface OBTATROApplication_HiltComponents$ActivityRetainedCBuilderModule {
  ActivityRetainedComponentBuilder bind(ActivityRetainedSubcomponentBuilder builder);
}
