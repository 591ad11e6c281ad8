/*
 * Supplies an asset fetcher only for file-scheme requests whose URI's first segment is
 * android_asset; any other request gets null.
 */
package unnamed

class AssetFileFetcherFactory : Fetcher {

    override fun fetch(data: Any, options: Options, callbacks: Callbacks): FetchResult? {
        val request = data as ImageRequest
        return if (request.scheme != "file") {
            null
        } else {
            val uri = ViewFinder.toUri(request)
            if (!ListUtils.firstSegment(uri).equals("android_asset")) null else AssetFetcher(request, options, 0)
        }
    }
}
