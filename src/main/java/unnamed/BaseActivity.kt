/*
 * Base of the app's activities that supplies Hilt's activity component itself. A lazily made
 * ActivityComponentManager builds the component. inject casts it to HiltActivityComponent and
 * calls the injector that matches the concrete activity. The default view-model factory is wrapped
 * so Hilt view models can be created.
 */
package unnamed

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.obtatro.app.ui.auth.AuthActivity
import com.obtatro.app.ui.favorite.FavoriteActivity
import com.obtatro.app.ui.live.LiveActivity
import com.obtatro.app.ui.main.MainActivity
import com.obtatro.app.ui.settings.SettingsActivity
import com.obtatro.app.ui.vod.VodActivity
import com.obtatro.app.ui.vod.VodDetailActivity
import com.obtatro.app.ui.vod.VodSearchActivity
import com.obtatro.app.ui.vod.VodWallActivity
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder

/**
 * What Hilt's generated activity base does: the activity component (ActivityComponentImpl, made
 * through Hilt's ActivityComponentManager) injects the activity in onCreate before super.onCreate,
 * and the default view-model factory builds the app's view models.
 */
open class BaseActivity : AppCompatActivity(), GeneratedComponentManagerHolder {

    /**
     * Lazy, so the manager is created on first use, after the activity object exists.
     */
    private val componentManager by lazy { ActivityComponentManager(this) }

    override fun componentManager(): GeneratedComponentManager<*> = componentManager

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection must run before super.onCreate, because work done inside it, such as restoring
        // fragments, may already read injected fields.
        inject()
        super.onCreate(savedInstanceState)
    }

    private fun inject() {
        val component = generatedComponent() as HiltActivityComponent
        // Branches are tried in order and the first match wins, so a subclass of a listed activity
        // gets its parent's injector. An activity that matches no branch receives no injection.
        when (this) {
            is AuthActivity -> component.injectAuthActivity(this)
            is FavoriteActivity -> component.injectFavoriteActivity(this)
            is LiveActivity -> component.injectLiveActivity(this)
            is MainActivity -> component.injectMainActivity(this)
            is SettingsActivity -> component.injectSettingsActivity(this)
            is VodActivity -> component.injectVodActivity(this)
            is VodDetailActivity -> component.injectVodDetailActivity(this)
            is VodSearchActivity -> component.injectVodSearchActivity(this)
            is VodWallActivity -> component.injectVodWallActivity(this)
        }
    }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory)
}
