package unnamed;

/** Stand-in for a library internal: Coil's SuccessResult (R8 name ef1). Only the members that TaggedDelegate calls. */
public class ef1 {
    public ha0 a;
}
