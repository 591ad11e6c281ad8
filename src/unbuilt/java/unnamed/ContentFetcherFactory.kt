/*
 * Gives a ContentFetcher only for ImageUri data whose type is content, and null otherwise.
 */
package unnamed

class ContentFetcherFactory : FetcherFactory {
    override fun createContentFetcher(
        data: Any,
        options: Options,
        imageLoader: ImageLoaderHandle,
    ): DataFetcher? = if ((data as ImageUri).type == "content") ContentFetcher(data, options) else null
}
