package unnamed;

public final class StringToTextConverter implements RequestMapper {

   @Override
   public final ImageRequest map(Object obj, RequestConfig requestConfig) {
      // Any input that is not a String fails with ClassCastException.
      String input = (String)obj;
      return ViewFinder.fromString(input);
   }
}
