/* Stand-in for Google Mobile Ads' AdValue: an estimated (precision 1) value in USD micros. */
package com.google.android.gms.ads;

public class AdValue {
    private final long valueMicros;

    public AdValue(long valueMicros) {
        this.valueMicros = valueMicros;
    }

    public long getValueMicros() {
        return valueMicros;
    }

    public int getPrecisionType() {
        return 1;
    }

    public String getCurrencyCode() {
        return "USD";
    }
}
