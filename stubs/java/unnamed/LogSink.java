package unnamed;

/** Stand-in for a library internal: okhttp's Platform logger. Only the members that MultiLambda calls. */
public class LogSink {
    public static LogSink current = new LogSink();

    public void log(String message, Throwable t, int level) {
    }
}
