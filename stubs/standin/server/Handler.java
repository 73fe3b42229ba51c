// Stand-in server: an envelope endpoint; returns the result object (null means {}) or throws ApiError.
package standin.server;

import com.google.gson.JsonObject;

public interface Handler {
    JsonObject handle(Request req) throws Exception;
}
