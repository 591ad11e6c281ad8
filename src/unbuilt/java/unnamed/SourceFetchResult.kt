/*
 * Pairs a fetched image source with its optional MIME type and data source.
 */
package unnamed

data class SourceFetchResult(val source: ImageSource, val mimeType: String?, val dataSource: DataSource) : FetchResult;
