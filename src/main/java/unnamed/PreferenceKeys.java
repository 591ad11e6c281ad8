/*
 * Declares the typed DataStore preference keys the app shares: the last UI tab, where the live
 * screen was left, PIN lock state, favorite lists and unlocked live categories. Each key is found
 * by its name string, so renaming one loses any values already stored under the old name.
 */
package unnamed;

import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.PreferencesKeys;

import java.util.Set;

public final class PreferenceKeys {
    public static final PreferenceKeys INSTANCE = new PreferenceKeys();
    public static final Preferences.Key<String> uiLastTab = PreferencesKeys.stringKey("ui.lastTab");
    /**
     * The live screen position is kept both as ids and as list indexes, with long ids and int
     * indexes.
     */
    public static final Preferences.Key<Long> liveLastCategoryId = PreferencesKeys.longKey("live.lastCategoryId");
    public static final Preferences.Key<Integer> liveLastCategoryIndex = PreferencesKeys.intKey("live.lastCategoryIndex");
    public static final Preferences.Key<Long> liveLastChannelId = PreferencesKeys.longKey("live.lastChannelId");
    public static final Preferences.Key<Integer> liveLastChannelIndex = PreferencesKeys.intKey("live.lastChannelIndex");
    public static final Preferences.Key<String> liveLastFocusedPane = PreferencesKeys.stringKey("live.lastFocusedPane");
    public static final Preferences.Key<String> liveLastEpgDate = PreferencesKeys.stringKey("live.lastEpgDate");
    public static final Preferences.Key<String> pinHash = PreferencesKeys.stringKey("pin.hash");
    public static final Preferences.Key<Long> pinCooldownUntil = PreferencesKeys.longKey("pin.cooldownUntil");
    public static final Preferences.Key<Integer> pinGraceWindowMinutes = PreferencesKeys.intKey("pin.graceWindowMinutes");
    public static final Preferences.Key<Long> pinLastUnlockTime = PreferencesKeys.longKey("pin.lastUnlockTime");
    /**
     * Favorites are string sets, so ids must be stored as strings, and a repeated id is kept only
     * once.
     */
    public static final Preferences.Key<Set<String>> favoritesLive = PreferencesKeys.stringSetKey("favorites.live");
    public static final Preferences.Key<Set<String>> favoritesMovies = PreferencesKeys.stringSetKey("favorites.movies");
    public static final Preferences.Key<Set<String>> favoritesSeries = PreferencesKeys.stringSetKey("favorites.series");
    /**
     * Unlocked categories are also a string set, so adding the same category twice has no effect.
     */
    public static final Preferences.Key<Set<String>> liveUnlockedCategories = PreferencesKeys.stringSetKey("live.unlockedCategories");
}
