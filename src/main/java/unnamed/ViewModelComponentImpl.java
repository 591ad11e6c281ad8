/*
 * Gives Hilt's view-model factory a map from view-model class to a provider lambda that constructs
 * the model with repositories, preferences and a scope taken from the singleton component's
 * providers. The map is rebuilt on every getHiltViewModelMap call, and each lambda makes a new
 * view model on every get, reading the providers at that moment. No view model is built with
 * assisted injection, so the assisted map is empty.
 */
package unnamed;

import androidx.lifecycle.ViewModel;

import com.obtatro.app.data.local.PreferencesManager;
import com.obtatro.app.data.repository.AuthRepository;
import com.obtatro.app.data.repository.EpgRepository;
import com.obtatro.app.data.repository.LiveRepository;
import com.obtatro.app.data.repository.NoticeRepository;
import com.obtatro.app.data.repository.VodRepository;
import com.obtatro.app.ui.auth.AuthViewModel;
import com.obtatro.app.ui.live.LiveViewModel;
import com.obtatro.app.ui.main.MainViewModel;
import com.obtatro.app.ui.settings.SettingsViewModel;
import com.obtatro.app.ui.vod.VodDetailViewModel;
import com.obtatro.app.ui.vod.VodSearchViewModel;
import com.obtatro.app.ui.vod.VodViewModel;
import com.obtatro.app.ui.vod.VodWallViewModel;

import dagger.internal.LazyClassKeyMap;
import dagger.internal.MapBuilder;

import java.util.Collections;
import java.util.Map;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

/**
 * The view-model component: Hilt's view-model factory looks the requested class up in
 * getHiltViewModelMap and builds it with the singleton bindings.
 */
public final class ViewModelComponentImpl extends ViewModelFactoryEntryPoint {
   private final SingletonComponentImpl singletonComponent;

   public ViewModelComponentImpl(SingletonComponentImpl singletonComponent) {
      this.singletonComponent = singletonComponent;
   }

   @Override
   public Map<Class<?>, Provider<ViewModel>> getHiltViewModelMap() {
      // Capacity 8 matches the eight entries put below.
      MapBuilder<String, Provider<ViewModel>> builder = MapBuilder.newMapBuilder(8);
      // Keys are fully qualified class names; LazyClassKeyMap.of turns them into a map looked up
      // by Class, so a key that does not match its class's name is never found.
      builder.put("com.obtatro.app.ui.auth.AuthViewModel", () -> new AuthViewModel((AuthRepository) singletonComponent.binding23Provider.get()));
      // The casts check provider values only at run time; a provider returning another type throws
      // ClassCastException when this lambda runs.
      builder.put("com.obtatro.app.ui.live.LiveViewModel", () -> new LiveViewModel((LiveRepository) singletonComponent.liveRepositoryProvider.get(),
            (EpgRepository) singletonComponent.epgRepositoryProvider.get(), (PreferencesManager) singletonComponent.preferencesManagerProvider.get()));
      builder.put("com.obtatro.app.ui.main.MainViewModel", () -> new MainViewModel((PreferencesManager) singletonComponent.preferencesManagerProvider.get(),
            (VodRepository) singletonComponent.vodRepositoryProvider.get(), (NoticeRepository) singletonComponent.noticeRepositoryProvider.get()));
      builder.put("com.obtatro.app.ui.settings.SettingsViewModel", () -> new SettingsViewModel((AuthRepository) singletonComponent.binding23Provider.get()));
      builder.put("com.obtatro.app.ui.vod.VodDetailViewModel", () -> new VodDetailViewModel((VodRepository) singletonComponent.vodRepositoryProvider.get(),
            (PreferencesManager) singletonComponent.preferencesManagerProvider.get()));
      builder.put("com.obtatro.app.ui.vod.VodSearchViewModel", () -> new VodSearchViewModel((VodRepository) singletonComponent.vodRepositoryProvider.get()));
      // VodViewModel is the one entry that also gets binding24Provider's value, cast to
      // CoroutineScope.
      builder.put("com.obtatro.app.ui.vod.VodViewModel", () -> new VodViewModel((VodRepository) singletonComponent.vodRepositoryProvider.get(),
            (CoroutineScope) singletonComponent.binding24Provider.get()));
      builder.put("com.obtatro.app.ui.vod.VodWallViewModel", () -> new VodWallViewModel((VodRepository) singletonComponent.vodRepositoryProvider.get()));
      return LazyClassKeyMap.of(builder.build());
   }

   @Override
   public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      return Collections.emptyMap();
   }
}
