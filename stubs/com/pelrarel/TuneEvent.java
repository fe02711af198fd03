// Stand-in for the tracking SDK's event (see Tune): keeps what it is given, for Tune to log.
package com.pelrarel;

import java.util.List;

public class TuneEvent {
    private final String name;
    private List<TuneEventItem> items;
    private double revenue;
    private String currencyCode;
    private String advertiserRefId;

    public TuneEvent(String name) {
        this.name = name;
    }

    public TuneEvent withEventItems(List<TuneEventItem> items) {
        this.items = items;
        return this;
    }

    public TuneEvent withRevenue(double revenue) {
        this.revenue = revenue;
        return this;
    }

    public TuneEvent withCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
        return this;
    }

    public TuneEvent withAdvertiserRefId(String advertiserRefId) {
        this.advertiserRefId = advertiserRefId;
        return this;
    }

    @Override
    public String toString() {
        return name + " revenue " + revenue + " " + currencyCode + " ref " + advertiserRefId + " items " + items;
    }
}
