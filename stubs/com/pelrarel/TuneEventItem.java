// Stand-in for the tracking SDK's event item (see Tune): keeps what it is given, for Tune to log.
package com.pelrarel;

public class TuneEventItem {
    private final String name;
    private int quantity;
    private double unitPrice;
    public double revenue;

    public TuneEventItem(String name) {
        this.name = name;
    }

    public TuneEventItem withQuantity(int quantity) {
        this.quantity = quantity;
        return this;
    }

    public TuneEventItem withUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
        return this;
    }

    public TuneEventItem withRevenue(double revenue) {
        this.revenue = revenue;
        return this;
    }

    @Override
    public String toString() {
        return quantity + " x " + name + " at " + unitPrice + " revenue " + revenue;
    }
}
