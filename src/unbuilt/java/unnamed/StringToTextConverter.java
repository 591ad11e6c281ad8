package unnamed;

public final class StringToTextConverter implements RequestMapper {

   @Override
   public final ImageRequest map(Object data, RequestConfig requestConfig) {
      // Any input that is not a String fails with ClassCastException.
      String input = (String)data;
      return ViewFinder.fromString(input);
   }
}
