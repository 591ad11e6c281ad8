package com.obtatro.app.data.model.upgrade

data class UpgradeResponse(
    val upgrades: List<Upgrade>
) {
    /**
     * The upgrade offered to [currentVersion]: of the entries that start from it, the one with the
     * highest target version; null when none does.
     */
    fun getLatestUpgrade(currentVersion: String): Upgrade? =
        upgrades.filter { it.originalVersion == currentVersion }
            .maxWithOrNull { a, b -> compareVersions(a.upgradeVersion, b.upgradeVersion) }

    private fun compareVersions(a: String, b: String): Int {
        val x = a.split('.').map { it.toIntOrNull() ?: 0 }
        val y = b.split('.').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(x.size, y.size)) {
            val c = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
            if (c != 0) return c
        }
        return 0
    }
}
