package com.obtatro.app.data.model.vod

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type

/**
 * Reads the server's tag lists `types`, `areas` and `years` (arrays of strings) into
 * [VodCategoryTags]; a missing list is empty, and blank or repeated values are dropped.
 */
class VodCategoryTagsDeserializer : JsonDeserializer<VodCategoryTags> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): VodCategoryTags {
        val obj = json.asJsonObject
        return VodCategoryTags(obj.tags("types"), obj.tags("areas"), obj.tags("years"))
    }

    private fun JsonObject.tags(name: String): List<String> {
        val array = get(name)?.takeIf { it.isJsonArray }?.asJsonArray ?: return emptyList()
        return array.filter { it.isJsonPrimitive }.map { it.asString.trim() }.filter { it.isNotEmpty() }.distinct()
    }
}
