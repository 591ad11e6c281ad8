/*
 * Root dependency-injection component: its constructor makes one provider per binding id through
 * HashUtils.provide, and the rest of the app reads those providers from its public fields.
 * OBTATROApplication gets its four repositories through injectOBTATROApplication, while view
 * models reach the same providers through ViewModelComponentImpl, which holds this component.
 * Builders for activity-retained and service components are handed out fresh on each request, and
 * only the retained one carries a reference back here. All fields are final and set once in the
 * constructor, so the providers never change after construction.
 */
package unnamed;

import com.obtatro.app.OBTATROApplication;
import com.obtatro.app.data.repository.DriveReportRepository;
import com.obtatro.app.data.repository.EpgRepository;
import com.obtatro.app.data.repository.LiveRepository;
import com.obtatro.app.data.repository.VodRepository;

import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;

import java.util.Collections;
import java.util.Set;

/**
 * Application-level component that builds every provider once in its constructor and injects the
 * four repositories into OBTATROApplication.
 */
public final class SingletonComponentImpl extends DaggerAppBase {
   public final ApplicationContextModule contextModule;
   public final SingletonComponentImpl selfRef;
   /**
    * ViewModelComponentImpl casts this provider's value to CoroutineScope and passes it to
    * VodViewModel; it is created last, with id 24.
    */
   public final ScopedProvider binding24Provider;
   public final ScopedProvider binding2Provider;
   public final ScopedProvider binding5Provider;
   /**
    * Shared by LiveViewModel, MainViewModel and VodDetailViewModel, each casting its value to
    * PreferencesManager; its id is 4.
    */
   public final ScopedProvider preferencesManagerProvider;
   public final ScopedProvider binding3Provider;
   public final ScopedProvider binding1Provider;
   /**
    * Its value is cast to DriveReportRepository in injectOBTATROApplication, and StartupJob later
    * calls report on that injected field.
    */
   public final ScopedProvider driveReportRepositoryProvider;
   public final ScopedProvider binding9Provider;
   public final ScopedProvider binding8Provider;
   public final ScopedProvider binding7Provider;
   public final ScopedProvider binding11Provider;
   public final ScopedProvider cacheDaoProvider;
   /**
    * Feeds both the application's liveRepository field and LiveViewModel, each through a
    * LiveRepository cast.
    */
   public final ScopedProvider liveRepositoryProvider;
   public final ScopedProvider binding14Provider;
   public final ScopedProvider binding13Provider;
   public final ScopedProvider epgRepositoryProvider;
   public final ScopedProvider binding17Provider;
   public final ScopedProvider binding16Provider;
   /**
    * The most shared provider: injected into the application and passed to MainViewModel,
    * VodDetailViewModel, VodSearchViewModel, VodViewModel and VodWallViewModel.
    */
   public final ScopedProvider vodRepositoryProvider;
   public final ScopedProvider binding20Provider;
   public final ScopedProvider binding19Provider;
   public final ScopedProvider upgradeRepositoryProvider;
   public final ScopedProvider binding22Provider;
   /**
    * Cast to NoticeRepository for MainViewModel.
    */
   public final ScopedProvider noticeRepositoryProvider;
   /**
    * Its value is cast to AuthRepository for both AuthViewModel and SettingsViewModel.
    */
   public final ScopedProvider binding23Provider;

   /**
    * Each provider differs only by the integer id passed to HashUtils.provide; the id, not the
    * field name, picks the binding, so ids must stay unique and unchanged. For example,
    * driveReportRepositoryProvider uses 0, liveRepositoryProvider 6, epgRepositoryProvider 12 and
    * vodRepositoryProvider 15.
    */
   public SingletonComponentImpl(ApplicationContextModule contextModule) {
      SingletonComponentImpl component = this;
      // selfRef is this same instance; it is what gets handed to the retained-component builder.
      this.selfRef = component;
      // The module is stored before the first HashUtils.provide call, so it is already set on the
      // component each call receives.
      this.contextModule = contextModule;
      this.binding2Provider = HashUtils.provide(component, 2);
      this.binding5Provider = HashUtils.provide(component, 5);
      this.preferencesManagerProvider = HashUtils.provide(component, 4);
      this.binding3Provider = HashUtils.provide(component, 3);
      this.binding1Provider = HashUtils.provide(component, 1);
      this.driveReportRepositoryProvider = HashUtils.provide(component, 0);
      this.binding9Provider = HashUtils.provide(component, 9);
      this.binding8Provider = HashUtils.provide(component, 8);
      this.binding7Provider = HashUtils.provide(component, 7);
      this.binding11Provider = HashUtils.provide(component, 11);
      this.cacheDaoProvider = HashUtils.provide(component, 10);
      this.liveRepositoryProvider = HashUtils.provide(component, 6);
      this.binding14Provider = HashUtils.provide(component, 14);
      this.binding13Provider = HashUtils.provide(component, 13);
      this.epgRepositoryProvider = HashUtils.provide(component, 12);
      this.binding17Provider = HashUtils.provide(component, 17);
      this.binding16Provider = HashUtils.provide(component, 16);
      this.vodRepositoryProvider = HashUtils.provide(component, 15);
      this.binding20Provider = HashUtils.provide(component, 20);
      this.binding19Provider = HashUtils.provide(component, 19);
      this.upgradeRepositoryProvider = HashUtils.provide(component, 18);
      this.binding22Provider = HashUtils.provide(component, 22);
      this.noticeRepositoryProvider = HashUtils.provide(component, 21);
      this.binding23Provider = HashUtils.provide(component, 23);
      this.binding24Provider = HashUtils.provide(component, 24);
   }

   @Override
   public final Set getDisableFragmentGetContextFix() {
      // Always returns the shared empty set, so no entries are ever contributed.
      return Collections.emptySet();
   }

   @Override
   public final void injectOBTATROApplication(OBTATROApplication application) {
      // These fields are assigned from another package, so they must stay public on
      // OBTATROApplication. The casts fail with ClassCastException if a provider id is remapped to a
      // different type.
      application.driveReportRepository = (DriveReportRepository)this.driveReportRepositoryProvider.get();
      // The fields are filled one after another, so if one get throws, the later repository fields
      // stay unassigned.
      application.liveRepository = (LiveRepository)this.liveRepositoryProvider.get();
      application.epgRepository = (EpgRepository)this.epgRepositoryProvider.get();
      application.vodRepository = (VodRepository)this.vodRepositoryProvider.get();
   }

   @Override
   public final ActivityRetainedComponentBuilder retainedComponentBuilder() {
      // Returns a new builder on every call; none is cached here.
      return new Frame(15, this.selfRef);
   }

   @Override
   public final ServiceComponentBuilder serviceComponentBuilder() {
      // Returns a new builder per call, and unlike the retained builder it gets no reference to
      // this component.
      return new TaggedDelegate(12, (byte) 0);
   }
}
