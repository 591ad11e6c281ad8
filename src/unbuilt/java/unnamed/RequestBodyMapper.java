package unnamed;

public final class RequestBodyMapper implements RequestMapper {

    @Override
    public final ImageRequest map(Object data, Options options) {
        return ViewFinder.of(((FilePath) data).value.resolve());
    }
}
