// Stand-in for the Wear data layer's MessageApi (not served here): keeps each message sent to a
// connected node in sent; a node that is not connected gets none and a failure status.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageApi {
    static final int TARGET_NODE_NOT_CONNECTED = 4000;
    public final List<MessageEvent> sent = new CopyOnWriteArrayList<MessageEvent>();

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        int statusCode = TARGET_NODE_NOT_CONNECTED;
        for (Node node : Wearable.NodeApi.connectedNodes) {
            if (node.getId().equals(nodeId)) {
                sent.add(new MessageEvent(nodeId, path, data));
                statusCode = 0;
            }
        }
        return new PendingResult<SendMessageResult>(new SendMessageResult(new Status(statusCode)));
    }

    public static class SendMessageResult {
        private final Status status;

        SendMessageResult(Status status) {
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }
    }
}
