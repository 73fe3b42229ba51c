// Stand-in for Rong IMLib's MessageContent: the body of a chat message, encoded as JSON.
package io.rong.imlib.model;

public abstract class MessageContent {

    /** The content as UTF-8 JSON; the conversation list shows its "content" field. */
    public abstract byte[] encode();
}
