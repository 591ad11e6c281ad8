/*
 * Wraps a nullable network response. Equality and hash depend only on that response, and toString
 * always prints request=null.
 */
package unnamed

class ReadResult(val response: NetworkResponse?) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true;
        if (other !is ReadResult) return false;
        if (response != other.response) return false;
        return true;
    }

    override fun hashCode(): Int {
        // A null response hashes to 0.
        return response.hashCode();
    }

    override fun toString(): String {
        return "ReadResult(request=${null}, response=${response})";
    }
}
