package unnamed;

/** Stand-in for a library internal: Coil's EventListener (R8 name vy). Only the members that TaggedDelegate calls. */
public class vy {
}
