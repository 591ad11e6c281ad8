package unnamed;

public final class StringToTextConverter implements RequestMapper {

   @Override
   public final ImageRequest map(Object data, Options requestConfig) {
      // Any input that is not a String fails with ClassCastException.
      return ViewFinder.fromString((String)data);
   }
}
