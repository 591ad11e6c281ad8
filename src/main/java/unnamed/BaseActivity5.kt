package unnamed

/**
 * VodSearchActivity's base: injected and given its view models as every [BaseActivity].
 */
open class BaseActivity5 : BaseActivity()
