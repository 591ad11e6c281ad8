/*
 * Binds FragmentSubcomponentBuilder as the FragmentComponentBuilder. The install-in check is
 * disabled because this module has no @InstallIn.
 */
package com.obtatro.app;

import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.migration.DisableInstallInCheck;

import unnamed.FragmentSubcomponentBuilder;

@DisableInstallInCheck
interface OBTATROApplication_HiltComponents$FragmentCBuilderModule {
  FragmentComponentBuilder bind(FragmentSubcomponentBuilder builder);
}
