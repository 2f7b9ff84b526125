// Stand-in for Play services' Wear data layer wearable.NodeApi. Plain stand-in: no device is
// connected, so the list of nodes is empty.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public class NodeApi {
    public static class GetConnectedNodesResult {
        public List<Node> getNodes() {
            return new ArrayList<>();
        }
    }

    public static class PendingNodes {
        public GetConnectedNodesResult await() {
            return new GetConnectedNodesResult();
        }
    }

    public PendingNodes getConnectedNodes(GoogleApiClient client) {
        return new PendingNodes();
    }
}
