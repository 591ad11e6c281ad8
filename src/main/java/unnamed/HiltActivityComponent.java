package unnamed;

import com.obtatro.app.ui.auth.AuthActivity_GeneratedInjector;
import com.obtatro.app.ui.favorite.FavoriteActivity_GeneratedInjector;
import com.obtatro.app.ui.live.LiveActivity_GeneratedInjector;
import com.obtatro.app.ui.main.MainActivity_GeneratedInjector;
import com.obtatro.app.ui.settings.SettingsActivity_GeneratedInjector;
import com.obtatro.app.ui.vod.VodActivity_GeneratedInjector;
import com.obtatro.app.ui.vod.VodDetailActivity_GeneratedInjector;
import com.obtatro.app.ui.vod.VodSearchActivity_GeneratedInjector;
import com.obtatro.app.ui.vod.VodWallActivity_GeneratedInjector;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponent;

/**
 * The activity component's type: an injector for each activity, and the entry points of Hilt's
 * view-model factories and fragment and view managers.
 */
public abstract class HiltActivityComponent implements ActivityComponent, AuthActivity_GeneratedInjector,
      FavoriteActivity_GeneratedInjector, LiveActivity_GeneratedInjector, MainActivity_GeneratedInjector,
      SettingsActivity_GeneratedInjector, VodActivity_GeneratedInjector, VodDetailActivity_GeneratedInjector,
      VodSearchActivity_GeneratedInjector, VodWallActivity_GeneratedInjector,
      DefaultViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent {
}
