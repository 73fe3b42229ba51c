// Stand-in server: a failed call; the server answers the envelope {code, message, result:{}} with this code.
package standin.server;

public class ApiError extends RuntimeException {

    public final int code;

    public ApiError(int code, String message) {
        super(message);
        this.code = code;
    }

    /** Code 0 with the message: the plain refusal. */
    public static ApiError fail(String message) {
        return new ApiError(0, message);
    }
}
