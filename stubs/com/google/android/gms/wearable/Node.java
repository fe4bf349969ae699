// Stand-in for the Wear data layer's Node (not served here): a paired device, known by its id.
package com.google.android.gms.wearable;

public class Node {
    private final String id;

    public Node(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return id;
    }
}
