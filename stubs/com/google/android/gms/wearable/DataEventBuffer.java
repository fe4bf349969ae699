// Stand-in for the Wear data layer's DataEventBuffer (not served here): the data items that changed.
package com.google.android.gms.wearable;

import java.util.ArrayList;

public class DataEventBuffer extends ArrayList<DataMap> {
}
