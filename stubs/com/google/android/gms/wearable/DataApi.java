// Stand-in for the Wear data layer's DataApi (not served here): keeps each data item put, by path, and
// hands an asset's bytes back.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataApi {
    /** The data items the watch holds, by path. */
    public final Map<String, DataMap> items = new ConcurrentHashMap<String, DataMap>();

    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        items.put(request.path, request.dataMap);
        return new PendingResult<DataItemResult>(new DataItemResult(new Status(0)));
    }

    public PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, Asset asset) {
        return new PendingResult<GetFdForAssetResult>(
                new GetFdForAssetResult(new ByteArrayInputStream(asset.getData())));
    }

    public static class DataItemResult {
        private final Status status;

        DataItemResult(Status status) {
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }
    }

    public static class GetFdForAssetResult {
        private final InputStream inputStream;

        GetFdForAssetResult(InputStream inputStream) {
            this.inputStream = inputStream;
        }

        public InputStream getInputStream() {
            return inputStream;
        }
    }
}
