// Stand-in server: an endpoint outside the envelope (uploads, files, ...); it answers through Request.reply.
package standin.server;

public interface RawHandler {
    void handle(Request req) throws Exception;
}
