package unnamed;

public final class PreferenceKeys {
    public static final PreferenceKeys INSTANCE = new PreferenceKeys();
    public static final StringValue uiLastTab = new StringValue("ui.lastTab");
    public static final StringValue liveLastCategoryId = new StringValue("live.lastCategoryId");
    public static final StringValue liveLastCategoryIndex = new StringValue("live.lastCategoryIndex");
    public static final StringValue liveLastChannelId = new StringValue("live.lastChannelId");
    public static final StringValue liveLastChannelIndex = new StringValue("live.lastChannelIndex");
    public static final StringValue liveLastFocusedPane = new StringValue("live.lastFocusedPane");
    public static final StringValue liveLastEpgDate = new StringValue("live.lastEpgDate");
    public static final StringValue pinHash = new StringValue("pin.hash");
    public static final StringValue pinCooldownUntil = new StringValue("pin.cooldownUntil");
    public static final StringValue pinGraceWindowMinutes = new StringValue("pin.graceWindowMinutes");
    public static final StringValue pinLastUnlockTime = new StringValue("pin.lastUnlockTime");
    public static final StringValue favoritesLive = new StringValue("favorites.live");
    public static final StringValue favoritesMovies = new StringValue("favorites.movies");
    public static final StringValue favoritesSeries = new StringValue("favorites.series");
    public static final StringValue liveUnlockedCategories = new StringValue("live.unlockedCategories");
}
