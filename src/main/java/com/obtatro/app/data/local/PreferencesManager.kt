/*
 * Persists the app's settings and state across three stores. A DataStore holds the last tab, the
 * live-channel position, VOD resume points, favorite id sets and the PIN data. An encrypted
 * SharedPreferences file holds the auth code, its expiry and favorite content JSON, while a plain
 * SharedPreferences file holds the serial number. Favorites are split: the DataStore keeps the id
 * set per content type, and the secure file keeps each VodContent as Gson JSON under a key built
 * from the type name and id. The SharedPreferences files open lazily on first use, and clearAll
 * empties all three stores.
 */
package com.obtatro.app.data.local

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.obtatro.app.data.model.vod.VodContent
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import unnamed.ContentType
import unnamed.LiveState
import unnamed.PreferenceKeys
import unnamed.dataStore

@Singleton
class PreferencesManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val gson: Gson
) {
    private val dataStore = context.dataStore

    // ─── Encrypted SharedPreferences for credentials ──────────────────────────
    private val securePrefs: SharedPreferences by lazy {
        // On API 26 and above this first tries an encrypted file. If building the master key or
        // the file throws, it falls back to an ordinary private file under the same name, which is
        // also what older devices always get.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                val masterKey = MasterKey.Builder(context)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build()
                // Key names use AES256-SIV, which is deterministic, so a lookup by name finds the
                // same encrypted key each time. Values use AES256-GCM.
                EncryptedSharedPreferences.create(
                    context,
                    "obtatro_secure_prefs",
                    masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                )
            } catch (e: Exception) {
                context.getSharedPreferences("obtatro_secure_prefs", Context.MODE_PRIVATE)
            }
        } else {
            context.getSharedPreferences("obtatro_secure_prefs", Context.MODE_PRIVATE)
        }
    }

    private val plainPrefs: SharedPreferences by lazy {
        context.getSharedPreferences("obtatro_plain_prefs", Context.MODE_PRIVATE)
    }

    // ─── Auth Credentials ─────────────────────────────────────────────────────
    fun getAuthCode(): String? = securePrefs.getString("auth.code", null)
    /**
     * A null value removes the key rather than storing null, so getAuthCode then returns null.
     */
    fun setAuthCode(value: String?) {
        if (value != null) securePrefs.edit().putString("auth.code", value).apply()
        else securePrefs.edit().remove("auth.code").apply()
    }

    /**
     * Kept in the plain file, unlike the auth code and expiry.
     */
    fun getSerialNumber(): String? = plainPrefs.getString("auth.serialNumber", null)
    fun setSerialNumber(value: String?) {
        if (value != null) plainPrefs.edit().putString("auth.serialNumber", value).apply()
        else plainPrefs.edit().remove("auth.serialNumber").apply()
    }

    /**
     * Returns 0 when no expiry was ever stored.
     */
    fun getAuthExpireAt(): Long = securePrefs.getLong("auth.expireAt", 0L)
    fun setAuthExpireAt(value: Long) {
        securePrefs.edit().putLong("auth.expireAt", value).apply()
    }

    // Navigation
    fun getLastTab(): Flow<String> = dataStore.data.map { it[PreferenceKeys.uiLastTab] ?: "live" }
    /**
     * Writes the key behind getLastTab, whose Flow emits "live" until a tab is saved.
     */
    suspend fun setLastTab(tab: String) {
        dataStore.edit { it[PreferenceKeys.uiLastTab] = tab }
    }

    // Live state persistence
    suspend fun getLiveState(): LiveState? {
        // first() takes one snapshot of the current data instead of observing changes.
        val prefs = dataStore.data.first()
        // Both ids are required, and a missing one yields null. The other fields fall back to
        // index 0, pane "category" and EPG date "today".
        val categoryId = prefs[PreferenceKeys.liveLastCategoryId] ?: return null
        val channelId = prefs[PreferenceKeys.liveLastChannelId] ?: return null
        return LiveState(
            categoryId = categoryId,
            categoryIndex = prefs[PreferenceKeys.liveLastCategoryIndex] ?: 0,
            channelId = channelId,
            channelIndex = prefs[PreferenceKeys.liveLastChannelIndex] ?: 0,
            focusedPane = prefs[PreferenceKeys.liveLastFocusedPane] ?: "category",
            epgDate = prefs[PreferenceKeys.liveLastEpgDate] ?: "today"
        )
    }

    suspend fun saveLiveState(
        categoryId: Long, categoryIndex: Int,
        channelId: Long, channelIndex: Int,
        focusedPane: String, epgDate: String
    ) {
        // A single edit block commits all six fields as one transaction, so a reader never sees
        // half of a saved state.
        dataStore.edit {
            it[PreferenceKeys.liveLastCategoryId] = categoryId
            it[PreferenceKeys.liveLastCategoryIndex] = categoryIndex
            it[PreferenceKeys.liveLastChannelId] = channelId
            it[PreferenceKeys.liveLastChannelIndex] = channelIndex
            it[PreferenceKeys.liveLastFocusedPane] = focusedPane
            it[PreferenceKeys.liveLastEpgDate] = epgDate
        }
    }

    // VOD resume
    suspend fun getVodResumePosition(contentId: Long): Long? {
        // The key is built per content, so id 42 reads "vod.resume.42". Returns null when no
        // position was saved.
        return dataStore.data.first()[longPreferencesKey("vod.resume.$contentId")]
    }

    suspend fun saveVodResumePosition(contentId: Long, positionMs: Long) {
        dataStore.edit { it[longPreferencesKey("vod.resume.$contentId")] = positionMs }
    }

    suspend fun clearVodResumePosition(contentId: Long) {
        dataStore.edit { it.remove(longPreferencesKey("vod.resume.$contentId")) }
    }

    // Favorites
    suspend fun getFavorites(type: ContentType): Set<String> {
        val key = getFavoriteKey(type)
        return dataStore.data.first()[key] ?: emptySet()
    }

    suspend fun addFavorite(type: ContentType, id: String) {
        val key = getFavoriteKey(type)
        // Set union, so adding an id that is already present leaves the set unchanged.
        dataStore.edit { it[key] = (it[key] ?: emptySet()) + id }
    }

    suspend fun removeFavorite(type: ContentType, id: String) {
        val key = getFavoriteKey(type)
        dataStore.edit { it[key] = (it[key] ?: emptySet()) - id }
        // Also deletes the JSON written by the VodContent overload of addFavorite. Removing a key
        // that was never written changes nothing.
        securePrefs.edit().remove("favorite_${type.name}_$id").apply()
    }

    suspend fun isFavorite(type: ContentType, id: String): Boolean {
        return getFavorites(type).contains(id)
    }

    /**
     * Unlike the String overload, this one also stores the content as JSON. Ids added only through
     * the String overload are skipped by getFavoriteContents, because no JSON exists for them.
     */
    suspend fun addFavorite(type: ContentType, content: VodContent) {
        val key = getFavoriteKey(type)
        dataStore.edit { it[key] = (it[key] ?: emptySet()) + content.id.toString() }
        val json = gson.toJson(content)
        securePrefs.edit().putString("favorite_${type.name}_${content.id}", json).apply()
    }

    suspend fun getFavoriteContents(type: ContentType): List<VodContent> {
        val ids = getFavorites(type)
        val favorites = mutableListOf<VodContent>()
        // Results follow the iteration order of the stored id set.
        for (id in ids) {
            val jsonStr = securePrefs.getString("favorite_${type.name}_$id", null)
            if (jsonStr != null) {
                try {
                    // An entry whose JSON fails to parse is dropped, so the list can be shorter
                    // than the id set.
                    favorites.add(gson.fromJson(jsonStr, VodContent::class.java))
                } catch (e: Exception) {
                    // Skip entries that fail to parse
                }
            }
        }
        return favorites
    }

    /**
     * Maps each content type to its own id-set key, so favorites of different types never mix.
     */
    private fun getFavoriteKey(type: ContentType): Preferences.Key<Set<String>> = when (type) {
        ContentType.LIVE -> PreferenceKeys.favoritesLive
        ContentType.MOVIES -> PreferenceKeys.favoritesMovies
        ContentType.SERIES -> PreferenceKeys.favoritesSeries
    }

    // PIN
    suspend fun getUnlockedCategories(): Set<Long> {
        // Ids are stored as strings, and any entry that does not parse as a Long is dropped. For
        // example, {"5", "x"} reads back as {5}.
        return dataStore.data.first()[PreferenceKeys.liveUnlockedCategories]?.mapNotNull { it.toLongOrNull() }?.toSet() ?: emptySet()
    }
    
    suspend fun addUnlockedCategory(categoryId: Long) {
        dataStore.edit { 
            it[PreferenceKeys.liveUnlockedCategories] = (it[PreferenceKeys.liveUnlockedCategories] ?: emptySet()) + categoryId.toString()
        }
    }
    
    suspend fun removeUnlockedCategory(categoryId: Long) {
        dataStore.edit { 
            // Subtracting an id that is not in the set leaves it unchanged.
            it[PreferenceKeys.liveUnlockedCategories] = (it[PreferenceKeys.liveUnlockedCategories] ?: emptySet()) - categoryId.toString()
        }
    }

    suspend fun isCategoryUnlocked(categoryId: Long): Boolean {
        return getUnlockedCategories().contains(categoryId)
    }

    suspend fun getPinHash(): String? = dataStore.data.first()[PreferenceKeys.pinHash]
    /**
     * Stores the hash exactly as given, and no hashing happens here.
     */
    suspend fun savePinHash(hash: String) {
        dataStore.edit { it[PreferenceKeys.pinHash] = hash }
    }

    /**
     * Returns 0 when no unlock time was ever saved.
     */
    suspend fun getLastUnlockTime(): Long = dataStore.data.first()[PreferenceKeys.pinLastUnlockTime] ?: 0L
    suspend fun setLastUnlockTime(timestamp: Long) {
        dataStore.edit { it[PreferenceKeys.pinLastUnlockTime] = timestamp }
    }

    // PIN cooldown
    suspend fun getPinCooldownUntil(): Long = dataStore.data.first()[PreferenceKeys.pinCooldownUntil] ?: 0L
    suspend fun setPinCooldown(untilTimestamp: Long) {
        dataStore.edit { it[PreferenceKeys.pinCooldownUntil] = untilTimestamp }
    }

    // Grace window
    suspend fun getGraceWindowMinutes(): Int = dataStore.data.first()[PreferenceKeys.pinGraceWindowMinutes] ?: 10
    /**
     * Callers reading an unset value get 10 minutes.
     */
    suspend fun setGraceWindowMinutes(minutes: Int) {
        dataStore.edit { it[PreferenceKeys.pinGraceWindowMinutes] = minutes }
    }

    // Reset
    suspend fun clearAll() {
        // The DataStore clear is awaited inside this suspend call. The two SharedPreferences
        // clears use apply(), so their disk writes finish asynchronously after this returns.
        dataStore.edit { it.clear() }
        securePrefs.edit().clear().apply()
        plainPrefs.edit().clear().apply()
    }
}
