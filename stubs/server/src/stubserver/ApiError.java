package stubserver;

/** A business error or a refused token: answered as the envelope's sc and msg. */
public class ApiError extends Exception {
    final String sc;

    public ApiError(String sc, String msg) {
        super(msg);
        this.sc = sc;
    }

    /** sc "4011": userId and token don't match (or are missing). */
    public static ApiError expired() {
        return new ApiError("4011", "登录已过期，请重新登录");
    }

    public static ApiError fail(String msg) {
        return new ApiError("500", msg);
    }
}
