/*
 * Maps a String input to an ImageRequest through ViewFinder.fromString.
 */
package unnamed;

public final class StringMapper implements Mapper {

   @Override
   public final ImageRequest map(Object data, Options options) {
      // Any input that is not a String fails with ClassCastException.
      return ViewFinder.fromString((String)data);
   }
}
