/*
 * Binds ActivitySubcomponentBuilder as the ActivityComponentBuilder. The install-in check is
 * disabled because this module has no @InstallIn.
 */
package com.obtatro.app;

import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.migration.DisableInstallInCheck;

import unnamed.ActivitySubcomponentBuilder;

@DisableInstallInCheck
interface OBTATROApplication_HiltComponents$ActivityCBuilderModule {
  ActivityComponentBuilder bind(ActivitySubcomponentBuilder builder);
}
