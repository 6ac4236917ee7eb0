// Stand-in for the ads service (Google Mobile Ads, pre-20 API): a request carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {
    /** The service's "no fill" error code, which every load reports here. */
    static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {}

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
