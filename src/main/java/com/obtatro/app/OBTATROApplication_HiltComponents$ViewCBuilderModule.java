/*
 * Binds ViewSubcomponentBuilder as the ViewComponentBuilder. The install-in check is disabled
 * because this module lacks @InstallIn.
 */
package com.obtatro.app;

import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.migration.DisableInstallInCheck;

import unnamed.ViewSubcomponentBuilder;

@DisableInstallInCheck
interface OBTATROApplication_HiltComponents$ViewCBuilderModule {
  ViewComponentBuilder bind(ViewSubcomponentBuilder builder);
}
