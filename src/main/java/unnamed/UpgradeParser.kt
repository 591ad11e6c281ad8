/*
 * Parses upgrade XML with Simple XML, choosing the root class by a text check and converting each
 * entry to Upgrade.
 */
package unnamed

import com.obtatro.app.data.model.upgrade.Upgrade
import com.obtatro.app.data.model.upgrade.UpgradeXmlRoot
import com.obtatro.app.data.model.upgrade.UpgradeXmlRootData
import org.simpleframework.xml.core.Persister

/**
 * Reads the upgrade list: `<upgrades><upgrade>…` or `<data><upgrade>…`. Entries missing a field are
 * dropped ([com.obtatro.app.data.model.upgrade.UpgradeXmlItem.toUpgrade]).
 */
object UpgradeParser {
    fun parse(raw: String): List<Upgrade> {
        val persister = Persister()
        // A leading <data or any <data> picks the data root.
        val items = if (raw.trimStart().let { it.startsWith("<data") || it.contains("<data>") }) {
            // false makes the read non-strict, so elements without a mapped field are ignored.
            persister.read(UpgradeXmlRootData::class.java, raw, false).upgrade
        } else {
            persister.read(UpgradeXmlRoot::class.java, raw, false).upgrade
        }
        return items.orEmpty().mapNotNull { it.toUpgrade() }
    }
}
