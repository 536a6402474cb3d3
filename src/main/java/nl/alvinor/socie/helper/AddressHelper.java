/*
 * Formats an Address as display text and builds a static map image URL from it.
 * getAddressSingleLine joins street plus house number and city with a comma. getAddressMultiLine
 * puts street, addition, and postal code plus city on separate lines and skips empty parts.
 * getUrlEncodedAddress reuses the single-line form, turns its commas into spaces and URL-encodes
 * it. getMapsUrl(Address, ImageView) passes that result to the string-based getMapsUrl, which
 * sizes the image from the view's layout params. Each formatting method returns an empty string
 * for a null address.
 */
package nl.alvinor.socie.helper;

import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.net.URLEncoder;

import nl.alvinor.socie.model.nested.Address;

public class AddressHelper {

    /**
     * Street plus house number comes first, then ", " and the city, and each empty part is
     * dropped. For example, street "Dorpsstraat", number "12" and city "Utrecht" give "Dorpsstraat
     * 12, Utrecht", while an address without a street gives just the city.
     */
    public static String getAddressSingleLine(Address address) {
        String result = "";
        if (address != null) {
            String string1 = address.getStreetName();

            if (!TextUtils.isEmpty(string1)) {
                // The house number is appended only when a street exists, so a number never
                // appears on its own.
                if (!TextUtils.isEmpty(address.getHouseNumber())) {
                    string1 += " " + address.getHouseNumber();
                } else if (!TextUtils.isEmpty(address.getHouseNumber())) {
                    string1 += " " + address.getHouseNumber();
                }
            }

            if (!TextUtils.isEmpty(string1)) {
                result = string1;
            }

            if (!TextUtils.isEmpty(address.getCity())) {
                if (!TextUtils.isEmpty(result)) {
                    result += ", " + address.getCity();
                } else {
                    result = address.getCity();
                }
            }
        }

        return result;
    }

    /**
     * Builds up to three lines: street with house number, then the addition, then postal code with
     * city. A newline is prepended only when earlier text exists, so the result has no blank or
     * leading lines.
     */
    public static String getAddressMultiLine(Address address) {
        String result = "";
        if (address != null) {
            String streetNameString = address.getStreetName();

            if (!TextUtils.isEmpty(streetNameString)) {
                if (!TextUtils.isEmpty(address.getHouseNumber())) {
                    streetNameString += " " + address.getHouseNumber();
                } else if (!TextUtils.isEmpty(address.getHouseNumber())) {
                    streetNameString += " " + address.getHouseNumber();
                }
            }

            String zipCityString = address.getPostalCode();

            if (!TextUtils.isEmpty(zipCityString)) {
                zipCityString += address.getCity() != null ? " " + address.getCity() : "";
            } else if (!TextUtils.isEmpty(address.getCity())) {
                zipCityString = address.getCity();
            }

            if (!TextUtils.isEmpty(streetNameString)) {
                result = streetNameString;
            }

            String additionString = address.getAddition();
            if (!TextUtils.isEmpty(additionString)) {
                if (result.length() > 0) {
                    result += "\n" + additionString;
                } else {
                    result = additionString;
                }
            }

            if (!TextUtils.isEmpty(zipCityString)) {
                if (result.length() > 0) {
                    result += "\n" + zipCityString;
                } else {
                    result = zipCityString;
                }
            }
        }

        return result;
    }

    public static String getUrlEncodedAddress(Address address) {
        String result = "";
        if (address != null) {
            // Commas become spaces before encoding, and URLEncoder then turns each space into a
            // plus sign, so the text is safe to use as a query value.
            result = getAddressSingleLine(address).replace(",", " ");
            try {
                result = URLEncoder.encode(result, "UTF-8");
            } catch (Exception e) {
                Log.e("URLEncoder", e.getMessage());
            }
        }
        return result;
    }

    /**
     * center must already be URL-safe. The size defaults to 300x150, and each dimension is
     * replaced by the view's layout-param value only when that value is positive. MATCH_PARENT and
     * WRAP_CONTENT are negative constants, so they keep the default.
     */
    public static String getMapsUrl(String center, ImageView imageView) {
        int height = 150;
        int width = 300;

        if (imageView != null) {
            imageView.requestLayout();

            if (imageView.getLayoutParams().height > 0) {
                height = imageView.getLayoutParams().height;
            }

            if (imageView.getLayoutParams().width > 0) {
                width = imageView.getLayoutParams().width;
            }
        }

        // The zoom is fixed at 15 and the style parameter hides every map label.
        return "https://maps.googleapis.com/maps/api/staticmap?" +
                "center=" + center +
                "&zoom=15" +
                "&size=" + width + "x" + height +
                "&style=feature:all|element:labels|visibility:off";
    }

    public static String getMapsUrl(Address address, ImageView imageView) {
        return getMapsUrl(getUrlEncodedAddress(address), imageView);
    }
}
