package unnamed;

public final class PairHolder {
    public final Headers headers;
    public final ResponseAdapter adapter;

    public PairHolder(Headers headers, ResponseAdapter responseAdapter) {
        this.headers = headers;
        this.adapter = responseAdapter;
    }
}
