// Stand-in for the Wear data layer's MessageEvent (not served here): a message with its path and bytes,
// and the node it came from or, for one the app sent, the node it went to.
package com.google.android.gms.wearable;

public class MessageEvent {
    private final String nodeId;
    private final String path;
    private final byte[] data;

    public MessageEvent(String nodeId, String path, byte[] data) {
        this.nodeId = nodeId;
        this.path = path;
        this.data = data;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getPath() {
        return path;
    }

    public byte[] getData() {
        return data;
    }
}
