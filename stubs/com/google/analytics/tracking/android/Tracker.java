/*
 * Stand-in for the Google Analytics v2 client (see GoogleAnalytics): a tracker builds a hit from
 * its id, the hit's type, the values given and its custom dimensions, and queues it.
 */
package com.google.analytics.tracking.android;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    private final String trackingId;
    /** Set once, a dimension goes with every hit sent after it. */
    private final Map<Integer, String> customDimensions = new TreeMap<Integer, String>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setCustomDimension(int index, String value) {
        customDimensions.put(index, value);
    }

    public void sendView(String appScreen) {
        send("appview", "screen", appScreen);
    }

    public void sendEvent(String category, String action, String label, Long value) {
        send("event", "category", category, "action", action, "label", label, "value", value);
    }

    public void sendSocial(String network, String action, String target) {
        send("social", "network", network, "action", action, "target", target);
    }

    public void sendTiming(String category, long intervalInMilliseconds, String name, String label) {
        send("timing", "category", category, "interval", intervalInMilliseconds, "name", name,
                "label", label);
    }

    /** One hit for the transaction, then one for each of its items. */
    public void sendTransaction(Transaction transaction) {
        send("transaction", "id", transaction.transactionId,
                "affiliation", transaction.affiliation,
                "revenueMicros", transaction.totalCostInMicros,
                "taxMicros", transaction.totalTaxInMicros,
                "shippingMicros", transaction.shippingCostInMicros);
        for (Transaction.Item item : transaction.items) {
            send("item", "id", transaction.transactionId, "sku", item.sku, "name", item.name,
                    "category", item.productCategory, "priceMicros", item.priceInMicros,
                    "quantity", item.quantity);
        }
    }

    void sendException(String description, boolean fatal) {
        send("exception", "description", description, "fatal", fatal);
    }

    private void send(String type, Object... namesAndValues) {
        StringBuilder hit = new StringBuilder(trackingId).append(' ').append(type);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            hit.append(' ').append(namesAndValues[i]).append('=').append(namesAndValues[i + 1]);
        }
        for (Map.Entry<Integer, String> dimension : customDimensions.entrySet()) {
            hit.append(" cd").append(dimension.getKey()).append('=').append(dimension.getValue());
        }
        GAServiceManager.getInstance().queue(hit.toString());
    }
}
