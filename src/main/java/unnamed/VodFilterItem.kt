package unnamed

/** An entry of the wall's category list: [id] is "all", "search", "latest", "hot", "recent" or "type_<name>". */
data class VodFilterItem(val id: String, val label: String)
