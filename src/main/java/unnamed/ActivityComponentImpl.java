/*
 * Activity-level Dagger component. It fills the injected fields of each app activity from
 * providers held by the application component, gives out builders for fragment, view and
 * view-model child components, and lists which view models can be created. The application and
 * retained components passed in at construction are its only state, and every builder and
 * injection reads from them.
 */
package unnamed;

import com.obtatro.app.data.local.PreferencesManager;
import com.obtatro.app.data.repository.EpgRepository;
import com.obtatro.app.data.repository.LiveRepository;
import com.obtatro.app.data.repository.NoticeRepository;
import com.obtatro.app.data.repository.UpgradeRepository;
import com.obtatro.app.data.repository.VodRepository;
import com.obtatro.app.ui.auth.AuthActivity;
import com.obtatro.app.ui.auth.AuthViewModel_HiltModules;
import com.obtatro.app.ui.favorite.FavoriteActivity;
import com.obtatro.app.ui.live.LiveActivity;
import com.obtatro.app.ui.live.LiveViewModel_HiltModules;
import com.obtatro.app.ui.main.MainActivity;
import com.obtatro.app.ui.main.MainViewModel_HiltModules;
import com.obtatro.app.ui.settings.SettingsActivity;
import com.obtatro.app.ui.settings.SettingsViewModel_HiltModules;
import com.obtatro.app.ui.vod.VodActivity;
import com.obtatro.app.ui.vod.VodDetailActivity;
import com.obtatro.app.ui.vod.VodDetailViewModel_HiltModules;
import com.obtatro.app.ui.vod.VodSearchActivity;
import com.obtatro.app.ui.vod.VodSearchViewModel_HiltModules;
import com.obtatro.app.ui.vod.VodViewModel_HiltModules;
import com.obtatro.app.ui.vod.VodWallActivity;
import com.obtatro.app.ui.vod.VodWallViewModel_HiltModules;

import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.MapBuilder;

import java.util.Map;

public final class ActivityComponentImpl
    extends HiltActivityComponent {
    /**
     * Same object as this, handed to fragment builders as their activity component.
     */
    public final ActivityComponentImpl self = this;
    public final SingletonComponentImpl applicationComponent;
    public final ActivityRetainedComponentImpl activityRetainedComponent;

    /**
     * Both parents are kept for the life of this component and shared with the child builders and
     * injections below.
     */
    public ActivityComponentImpl(SingletonComponentImpl applicationComponent, ActivityRetainedComponentImpl activityRetainedComponent) {
        this.applicationComponent = applicationComponent;
        this.activityRetainedComponent = activityRetainedComponent;
    }

    @Override
    public final FragmentComponentBuilder fragmentComponentBuilder() {
        // Each call makes a fresh builder with all three enclosing components set, so fragment
        // bindings can reach activity, retained and application scope.
        FragmentComponentBuilderImpl builder = new FragmentComponentBuilderImpl();
        builder.singletonComponent = this.applicationComponent;
        builder.activityRetainedComponent = this.activityRetainedComponent;
        builder.activityComponent = this.self;
        return builder;
    }

    @Override
    public final DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
        // Pairs the view-model key map with a new view-model builder. That builder gets only the
        // application and retained components, not this activity component.
        return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelComponentBuilderImpl(this.applicationComponent, this.activityRetainedComponent));
    }

    @Override
    public final ViewModelComponentBuilder getViewModelComponentBuilder() {
        // Each call returns a new builder, made from the same two parents as the factory above.
        return new ViewModelComponentBuilderImpl(this.applicationComponent, this.activityRetainedComponent);
    }

    @Override
    public final Map getViewModelKeys() {
        // The initial size of 8 matches the eight entries put below. A view model not added here
        // is absent from the map.
        MapBuilder<String, Boolean> builder = MapBuilder.newMapBuilder(8);
        // Keys are fully qualified class names given as strings, and each value comes from that
        // view model's KeyModule.
        builder.put("com.obtatro.app.ui.auth.AuthViewModel", AuthViewModel_HiltModules.KeyModule.provide());
        builder.put("com.obtatro.app.ui.live.LiveViewModel", LiveViewModel_HiltModules.KeyModule.provide());
        builder.put("com.obtatro.app.ui.main.MainViewModel", MainViewModel_HiltModules.KeyModule.provide());
        builder.put("com.obtatro.app.ui.settings.SettingsViewModel", SettingsViewModel_HiltModules.KeyModule.provide());
        builder.put("com.obtatro.app.ui.vod.VodDetailViewModel", VodDetailViewModel_HiltModules.KeyModule.provide());
        builder.put("com.obtatro.app.ui.vod.VodSearchViewModel", VodSearchViewModel_HiltModules.KeyModule.provide());
        builder.put("com.obtatro.app.ui.vod.VodViewModel", VodViewModel_HiltModules.KeyModule.provide());
        builder.put("com.obtatro.app.ui.vod.VodWallViewModel", VodWallViewModel_HiltModules.KeyModule.provide());
        // The built map is wrapped by LazyClassKeyMap before it is returned.
        return LazyClassKeyMap.of(builder.build());
    }

    @Override
    public final void injectAuthActivity(AuthActivity authActivity) {
        // Each repository is fetched from its provider at injection time and written straight into
        // the activity's field. The activity is in another package, so these fields must stay
        // public.
        SingletonComponentImpl singletonComponent = this.applicationComponent;
        authActivity.liveRepository = (LiveRepository) singletonComponent.liveRepositoryProvider.get();
        authActivity.epgRepository = (EpgRepository) singletonComponent.epgRepositoryProvider.get();
        authActivity.upgradeRepository = (UpgradeRepository) singletonComponent.upgradeRepositoryProvider.get();
        authActivity.vodRepository = (VodRepository) singletonComponent.vodRepositoryProvider.get();
    }

    @Override
    public final void injectFavoriteActivity(FavoriteActivity favoriteActivity) {
        // Only the preferences manager is injected here, from the same provider the live and
        // settings activities use.
        favoriteActivity.preferencesManager = (PreferencesManager) this.applicationComponent.preferencesManagerProvider.get();
    }

    @Override
    public final void injectLiveActivity(LiveActivity liveActivity) {
        SingletonComponentImpl singletonComponent = this.applicationComponent;
        liveActivity.noticeRepository = (NoticeRepository) singletonComponent.noticeRepositoryProvider.get();
        liveActivity.preferencesManager = (PreferencesManager) singletonComponent.preferencesManagerProvider.get();
    }

    /**
     * No fields are assigned for this activity, and the same holds for the VOD, search and wall
     * activities.
     */
    @Override
    public final void injectMainActivity(MainActivity mainActivity) {
    }

    @Override
    public final void injectSettingsActivity(SettingsActivity settingsActivity) {
        settingsActivity.preferencesManager = (PreferencesManager) this.applicationComponent.preferencesManagerProvider.get();
    }

    @Override
    public final void injectVodActivity(VodActivity vodActivity) {
    }

    @Override
    public final void injectVodDetailActivity(VodDetailActivity vodDetailActivity) {
        SingletonComponentImpl singletonComponent = this.applicationComponent;
        // The cache DAO and the notice repository both come from application-level providers.
        vodDetailActivity.cacheDao = (CacheDao) singletonComponent.cacheDaoProvider.get();
        vodDetailActivity.noticeRepository = (NoticeRepository) singletonComponent.noticeRepositoryProvider.get();
    }

    @Override
    public final void injectVodSearchActivity(VodSearchActivity vodSearchActivity) {
    }

    @Override
    public final void injectVodWallActivity(VodWallActivity vodWallActivity) {
    }

    @Override
    public final ViewComponentBuilder viewComponentBuilder() {
        // Unlike the fragment builder, this builder is created with no parent components set.
        return new ViewComponentBuilderImpl();
    }
}
