/*
 * Stand-in for the Google Analytics v2 client (see GoogleAnalytics): an e-commerce transaction
 * and its items, amounts in micros.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds an e-commerce transaction and its items, whose package-private fields
 * Tracker.sendTransaction reads to queue one hit for the transaction and one for each item;
 * build() hands back the very object its builder has been filling.
 */
public class Transaction {
    final String transactionId;
    final long totalCostInMicros;
    String affiliation;
    long totalTaxInMicros;
    long shippingCostInMicros;
    final List<Item> items = new ArrayList<Item>();

    private Transaction(String transactionId, long totalCostInMicros) {
        this.transactionId = transactionId;
        this.totalCostInMicros = totalCostInMicros;
    }

    public void addItem(Item item) {
        items.add(item);
    }

    public static class Builder {
        private final Transaction transaction;

        public Builder(String transactionId, long totalCostInMicros) {
            transaction = new Transaction(transactionId, totalCostInMicros);
        }

        public Builder setAffiliation(String affiliation) {
            transaction.affiliation = affiliation;
            return this;
        }

        public Builder setTotalTaxInMicros(long totalTaxInMicros) {
            transaction.totalTaxInMicros = totalTaxInMicros;
            return this;
        }

        public Builder setShippingCostInMicros(long shippingCostInMicros) {
            transaction.shippingCostInMicros = shippingCostInMicros;
            return this;
        }

        public Transaction build() {
            return transaction;
        }
    }

    public static class Item {
        final String sku;
        final String name;
        final long priceInMicros;
        final long quantity;
        String productCategory;

        private Item(String sku, String name, long priceInMicros, long quantity) {
            this.sku = sku;
            this.name = name;
            this.priceInMicros = priceInMicros;
            this.quantity = quantity;
        }

        public static class Builder {
            private final Item item;

            public Builder(String sku, String name, long priceInMicros, long quantity) {
                item = new Item(sku, name, priceInMicros, quantity);
            }

            public Builder setProductCategory(String productCategory) {
                item.productCategory = productCategory;
                return this;
            }

            public Item build() {
                return item;
            }
        }
    }
}
