package unnamed;

/** Stand-in for a library internal: the key factory of Tink's key type manager (R8 name ns). Only the members that TaggedDelegate calls. */
public class ns {
    public fq0 a(fq0 format) {
        return null;
    }

    public fq0 d(sf keyFormat) {
        return null;
    }

    public void e(fq0 format) {
    }
}
