/*
 * Turns a Path input into an ImageRequest by resolving its value and passing the result to
 * ViewFinder.of.
 */
package unnamed;

public final class PathMapper implements Mapper {

    @Override
    public final ImageRequest map(Object data, Options options) {
        return ViewFinder.of(((Path) data).value.resolve());
    }
}
