package unnamed

import com.obtatro.app.ui.auth.AuthActivity
import kotlin.jvm.internal.Lambda

/**
 * Supplies the default view model factory of the captured [AuthActivity].
 */
class AuthViewModelFactoryLambda(val activity: AuthActivity) : Lambda<Any>(0), Callback0 {
    /**
     * Reads the activity's factory on every call; nothing is cached.
     */
    override operator fun invoke(): Any = activity.defaultViewModelProviderFactory
}
