/*
 * Retrofit converter factory picked by the declared return type; returning null for other types
 * lets Retrofit ask the next registered factory.
 */
package unnamed

import com.obtatro.app.data.model.live.LiveCategoriesResponse
import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Converters for the XML and text bodies: live categories go through [LiveCategoriesParser], a
 * String is the body's text. Raw [ResponseBody] results need no converter.
 */
class ScalarConverterFactory : Converter.Factory() {
    @Suppress("UNCHECKED_CAST")
    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? = when (type) {
        LiveCategoriesResponse::class.java -> LiveCategoriesParser.INSTANCE as Converter<ResponseBody, *>
        // use closes the body after reading it all as text, even if reading throws.
        String::class.java -> Converter<ResponseBody, String> { it.use { body -> body.string() } }
        else -> null
    }
}
