/*
 * Returns false only when a remote JSON lookup gives one of the two listed country codes. Any
 * download, parse or missing-field failure leaves the default true.
 */
package com.quavozo.utils.apk;

public final class CountryCheck {
    public static boolean isAllowedCountry() {
        boolean result = true;

        try {
            String countryCode = new JsonDownloader("http://ip-api.com/json").download().getString("countryCode");

            if(countryCode.equals("IR") || countryCode.equals("CN"))
                result = false;
        } catch (Exception ignore) {
        }

        return result;
    }
}
