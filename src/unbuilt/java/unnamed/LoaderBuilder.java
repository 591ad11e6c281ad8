/*
 * Collects settings for an image loader and builds a RealImageLoader wrapped in Callbacks. Each
 * build copies the default request settings, adds the extras from the RequestManager, and supplies
 * lazy factories for interceptors, fetchers and decoders.
 */
package unnamed;

import android.content.Context;

public final class LoaderBuilder {
   public final Context appContext;
   public final ImageDefaults defaults;
   public LazyHolder decoderFactory;
   public LazyHolder fetcherFactory;
   public final RequestManager requestManager = new RequestManager();

   public LoaderBuilder(Context context) {
      // Only the application context is kept, not the context passed in.
      this.appContext = context.getApplicationContext();
      this.defaults = ImageDefaults.DEFAULT;
      this.fetcherFactory = null;
      this.decoderFactory = null;
   }

   public final Callbacks buildLoader() {
      Extras extras = this.requestManager.build();
      // Every default is copied unchanged except the extras, which come from requestManager.
      ImageDefaults requestDefaults = new ImageDefaults(this.defaults.fileSystem, this.defaults.interceptorCoroutineContext, this.defaults.fetcherCoroutineContext, this.defaults.decoderCoroutineContext, this.defaults.memoryCachePolicy, this.defaults.diskCachePolicy, this.defaults.networkCachePolicy, this.defaults.placeholderFactory, this.defaults.errorFactory, this.defaults.fallbackFactory, this.defaults.sizeResolver, this.defaults.scale, this.defaults.precision, extras);
      LazyHolder interceptorFactory = new LazyHolder(new IndexedLambda(3));
      LazyHolder fetcherFactory = this.fetcherFactory;
      // A null factory field means none was set, so a new default lazy factory is made for this
      // build; a factory that was set is reused.
      if (fetcherFactory == null) {
         fetcherFactory = new LazyHolder(new BoundLambda(10, this));
      }

      LazyHolder decoderFactory = this.decoderFactory;
      if (decoderFactory == null) {
         decoderFactory = new LazyHolder(new IndexedLambda(4));
      }

      return new Callbacks(new RealImageLoader(this.appContext, requestDefaults, interceptorFactory, fetcherFactory, decoderFactory, new VodContentSource()));
   }
}
