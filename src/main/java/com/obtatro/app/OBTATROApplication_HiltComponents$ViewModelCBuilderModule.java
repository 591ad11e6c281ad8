/*
 * Binds ViewModelSubcomponentBuilder as the ViewModelComponentBuilder. The install-in check is
 * disabled because this module has no @InstallIn.
 */
package com.obtatro.app;

import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.migration.DisableInstallInCheck;

import unnamed.ViewModelSubcomponentBuilder;

@DisableInstallInCheck
interface OBTATROApplication_HiltComponents$ViewModelCBuilderModule {
  ViewModelComponentBuilder bind(ViewModelSubcomponentBuilder builder);
}
