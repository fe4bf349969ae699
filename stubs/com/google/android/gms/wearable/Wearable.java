// Stand-in for Google Play services' Wearable data layer (play-services-wearable is not served here):
// the paired watch is in-process. A run sets the connected nodes in NodeApi.connectedNodes and reads
// what the app put (DataApi.items, by path) and sent (MessageApi.sent), as the watch would receive it.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public class Wearable {
    public static final Api API = new Api();
    public static final DataApi DataApi = new DataApi();
    public static final NodeApi NodeApi = new NodeApi();
    public static final MessageApi MessageApi = new MessageApi();
}
