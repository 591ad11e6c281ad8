package unnamed;

/** Stand-in for a library internal: appcompat's MenuItemImpl (R8 name jp0). Only the members that TaggedDelegate calls. */
public class jp0 {
}
