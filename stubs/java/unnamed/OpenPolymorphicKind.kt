package unnamed

/** Stand-in for a library internal: kotlinx.serialization's PolymorphicKind.OPEN. Only what SwitchedSupplier uses. */
object OpenPolymorphicKind
