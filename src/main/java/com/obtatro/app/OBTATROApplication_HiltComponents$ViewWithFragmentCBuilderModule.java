/*
 * Binds ViewWithFragmentSubcomponentBuilder as the ViewWithFragmentComponentBuilder. The
 * install-in check is disabled because this module carries no @InstallIn annotation.
 */
package com.obtatro.app;

import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.migration.DisableInstallInCheck;

import unnamed.ViewWithFragmentSubcomponentBuilder;

@DisableInstallInCheck
interface OBTATROApplication_HiltComponents$ViewWithFragmentCBuilderModule {
  ViewWithFragmentComponentBuilder bind(ViewWithFragmentSubcomponentBuilder builder);
}
