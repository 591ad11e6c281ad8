/*
 * Declares a Hilt entry point in the singleton component, through which members are injected into
 * OBTATROApplication via injectOBTATROApplication().
 */
package com.obtatro.app;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn(SingletonComponent.class)
@OriginatingElement(
    topLevelClass = OBTATROApplication.class
)
public interface OBTATROApplication_GeneratedInjector {
  void injectOBTATROApplication(OBTATROApplication application);
}
