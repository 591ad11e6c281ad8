package unnamed

/** Stand-in for a library internal: kotlinx.serialization's StructureKind.OBJECT. Only what SwitchedSupplier uses. */
object ObjectKind
