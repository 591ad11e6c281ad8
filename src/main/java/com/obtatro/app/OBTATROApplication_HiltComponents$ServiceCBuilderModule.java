/*
 * Binds ServiceSubcomponentBuilder as the ServiceComponentBuilder. The install-in check is
 * disabled because this module has no @InstallIn.
 */
package com.obtatro.app;

import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.migration.DisableInstallInCheck;

import unnamed.ServiceSubcomponentBuilder;

@DisableInstallInCheck
interface OBTATROApplication_HiltComponents$ServiceCBuilderModule {
  ServiceComponentBuilder bind(ServiceSubcomponentBuilder builder);
}
