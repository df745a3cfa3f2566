package com.garlemex.sdk.network.utils;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.network.request.event.OAuthException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utilities used to build requests and parse responses.
 */
public final class NetworkUtils {

    private static final String TAG      = NetworkUtils.class.getSimpleName();

    /**
     * Charset names are case-insensitive, so the lower-cased name still selects UTF-8.
     */
    private static final String ENCODING = "UTF-8".toLowerCase(Locale.US);

    /**
     * The cached identifier used to identify the device.
     */
    private static String       cachedDeviceId;

    /**
     * Returns true if the key is a reserved key for connect. Reserved keys are:
     * <ul>
     * <li>access_token</li>
     * <li>radio_token</li>
     * <li>request_method</li>
     * <li>imei</li>
     * <li>sdk</li>
     * <li>output</li>
     * </ul>
     * 
     * @param key
     *            The key to test.
     * @return true if the key is reserved
     */
    private static boolean isReservedKey(final String key) {
        // A null key throws NullPointerException here; both callers filter null keys first.
        switch (key) {
            case "access_token":
            case "radio_token":
            case "request_method":
            case "imei":
            case "sdk":
            case "output":
                return true;
        }
        return false;
    }

    /**
     * Generate urlencoded query string from the provided bundle.
     * 
     * @param parameters
     *            the parameters bundle.
     * @return the urlencoded string.
     */
    public static String toQueryString(final Bundle parameters) {
        if (parameters == null) {
            return "";
        }
        final StringBuilder sb = new StringBuilder();
        for (final String key : parameters.keySet()) {
            // Skip empty key
            if (TextUtils.isEmpty(key)) {
                continue;
            }

            // getString also yields null for values that aren't Strings, so such entries are
            // dropped along with null ones. Example: {q: "a b", limit: "10"} gives
            // "q=a+b&limit=10", in the bundle's key order.
            final String value = parameters.getString(key);
            if (value != null) {
                try {
                    sb.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(parameters.getString(key), "UTF-8")).append("&");
                } catch (final UnsupportedEncodingException exception) {
                    // UTF-8 is always supported.
                }

            }
        }

        // Drop the trailing '&'
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Parses a query string into a bundle.
     * 
     * @param query
     *            the query string.
     * @return the parsed parameter bundle.
     * 
     */
    private static Bundle parseQuery(final String query) {
        final Bundle params = new Bundle();
        if (query == null) {
            return params;
        }

        // Example: "a=1&b&c=2" gives {a: "1", b: "", c: "2"}. With "a=1=2" only "1" is kept, and a
        // later duplicate key overwrites the earlier one.
        final String[] array = query.split("&");
        for (final String parameter : array) {
            final String[] keyValue = parameter.split("=");
            try {
                switch (keyValue.length) {
                // No value
                    case 1:
                        params.putString(URLDecoder.decode(keyValue[0], "UTF-8"), "");

                    // Reached when a part is just "=" or "==", which split to nothing; such parts
                    // are skipped. The bare-key case above also falls through to this break.
                    case 0:
                        break;
                    default:
                        params.putString(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
                }
            } catch (final UnsupportedEncodingException exception) {
                // UTF-8 is always supported.
            }
        }
        return params;
    }

    /**
     * Deserializes a url query (after ? in the url) and anchor (after # in the
     * url) into a bundle -- this is typically used to retrieve OAuth params
     * from a callback uri.
     * 
     * @param input
     *            the url to parse.
     * @return the parsed parameter bundle.
     */
    public static Bundle parseUrlParams(final String input) {
        try {
            // java.net.URL rejects unknown protocols, so the custom scheme is swapped for http
            // before parsing. A null input throws NullPointerException, not MalformedURLException.
            final String str = input.replace("dzconnect://", "http://");
            final URL url = new URL(str);
            final Bundle bundle = parseQuery(url.getQuery());
            // Fragment parameters are added last, so they override query parameters with the same
            // key.
            bundle.putAll(parseQuery(url.getRef()));
            return bundle;
        } catch (final MalformedURLException exception) {
            return new Bundle();
        }
    }

    /**
     * Build url request with parameters. Returns the url based on a given url
     * endpoint and a bundle.
     * 
     * @param base
     *            the base part of the endpoint.
     * @param originalEndpoint
     *            the desired endpoint.
     * @param parameters
     *            the bundle parameters.
     * @return the builded url.
     * @throws MalformedURLException
     *             if the endpoint isn't a valid URI.
     */
    public static String buildUrl(final String base, final String originalEndpoint, final Bundle parameters) throws MalformedURLException {

        String endpoint = originalEndpoint;
        // Prefix the base when the endpoint is relative
        if (!endpoint.startsWith(base)) {
            endpoint = base + endpoint;
        }

        URI uri;
        try {
            uri = new URI(endpoint);
        } catch (final URISyntaxException exception) {
            throw new MalformedURLException();
        }

        // Add the parameters extracted from the original endpoint
        final List<NameValuePair> list = URLEncodedUtils.parse(uri, (String) null);
        for (final NameValuePair valuePair : list) {
            parameters.putString(valuePair.getName(), valuePair.getValue());
        }

        // The returned URL drops the query and fragment, whose parameters now live in the bundle.
        return uri.getScheme() + "://" + uri.getAuthority() + uri.getPath();
    }

    /**
     * Gets the non reserved parameters in a bundle.
     * 
     * @param bundle
     *            the bundle.
     * @return the non reserved parameters as a bundle.
     */
    static Bundle getNonReservedParams(final Bundle bundle) {
        // Together with getReservedParams this places every non-null key in exactly one of the two
        // bundles; non-String values become null.
        final Bundle nonReserved = new Bundle(bundle.size());
        for (final String key : bundle.keySet()) {
            if (key != null && !isReservedKey(key)) {
                final String stringValue = bundle.getString(key);
                nonReserved.putString(key, stringValue);
            }
        }

        return nonReserved;
    }

    /**
     * Gets the reserved parameters in a bundle.
     * 
     * @param bundle
     *            the bundle.
     * @return the reserved parameters as a bundle.
     */
    static Bundle getReservedParams(final Bundle bundle) {
        final Bundle reserved = new Bundle(bundle.size());
        for (final String key : bundle.keySet()) {
            if (key != null && isReservedKey(key)) {
                reserved.putString(key, bundle.getString(key));
            }
        }

        return reserved;
    }

    /**
     * Reads an InputStream and converts it to a String.
     * 
     * @param stream
     *            InputStream to be read.
     * @return The stream content as a String.
     * @throws IOException
     *             if the stream cannot be read or closed.
     */
    static String readStream(final InputStream stream) throws IOException {
        final StringBuilder b = new StringBuilder();
        // Lines are joined without separators, so line breaks in the body are lost; bytes decode
        // with the platform default charset. The stream must not be null.
        final BufferedReader r = new BufferedReader(new InputStreamReader(stream, Charset.defaultCharset()), 1000);
        try {
            for (String line = r.readLine(); line != null; line = r.readLine()) {
                b.append(line);
            }
        } finally {
            stream.close();
        }
        return b.toString();
    }

    /**
     * Clear all cookies needed.
     * 
     * @param context
     *            the application context.
     */
    public static void clearCookies(final Context context) {
        try {
            // The sync manager instance is created before the cookie manager is used; if either
            // throws IllegalStateException, cookies stay as they are.
            CookieSyncManager.createInstance(context);
            CookieManager.getInstance().removeAllCookie();
        } catch (final IllegalStateException exception) {
            // Cookies can't be cleared; ignored.
        }
    }

    /**
     * Parses the server response and throws an exception if the server
     * encountered an error.
     * 
     * @param response
     *            the server's response.
     * @throws DeezerError
     *             if the response is an error or can't be parsed.
     */
    public static void checkResponse(final String response) throws DeezerError {
        try {
            // A bare "false" body means failure and a bare "true" means success; any other body
            // must be a JSON object, or a DeezerError reports a parse failure. A null response
            // throws NullPointerException.
            if ("false".equals(response.trim())) {
                throw new DeezerError("request failed");
            }
            if ("true".equals(response.trim())) {
                return;
            }
            final JSONObject rawJSON = new JSONObject(response);
            // A JSON object without an "error" key counts as success.
            if (rawJSON.has("error")) {
                final JSONObject error = rawJSON.getJSONObject("error");
                // A missing "type" or "message" throws JSONException, reported as a parse failure;
                // a missing code becomes 0.
                final String type = error.getString("type");
                final int code = error.optInt("code", 0);

                // Only the exact type "OAuthException" maps to OAuthException; every other type
                // keeps its type and code in DeezerError.
                if ("OAuthException".equals(type)) {
                    throw new OAuthException(error.getString("message"));
                } else {
                    throw new DeezerError(error.getString("message"), type, code);
                }
            }
        } catch (NumberFormatException | JSONException e) {
            throw new DeezerError("Impossible to parse response :" + response, e);
        }
    }

    /**
     * Gets the static URL used to detect a successful log in.
     * 
     * @param context
     *            the application context.
     * @return the success url.
     */
    public static String getSuccessUrl(Context context) {
        return getBaseUrl() + context.getPackageName() + "/success";
    }

    /**
     * Gets the base url for the application.
     * 
     * @return the base url.
     */
    public static String getBaseUrl() {
        return "dzconnect://";
    }

    /**
     * Get the unique identifier for this device. This uses a static method from
     * the {@link Settings.Secure} class of the SDK.
     * 
     * @param context
     *            used for SettingsNameValue access.
     * @return the device id.
     * @see Settings.Secure
     */
    public static String getDeviceId(final Context context) {
        // The first value read is kept for the life of the process; the check isn't synchronized,
        // so two threads may both read the setting.
        if (cachedDeviceId == null) {
            final String androidDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidDeviceId == null) {
                // android_id doesn't exist, use an hard coded ID
                cachedDeviceId = "0123456789ABCDEF";
            } else {
                cachedDeviceId = androidDeviceId;
            }
        }
        return cachedDeviceId;
    }

    /**
     * Converts a byte array to an hex string.
     * 
     * @param bytes
     *            the byte array.
     * @return the hex string.
     */
    public static String toHex(final byte[] bytes) {
        final StringBuilder sb = new StringBuilder();
        for (final byte oneByte : bytes) {
            // Masking with 0xFF stops sign extension: byte -1 would give "ffffffff" without it and
            // gives "ff" with it.
            final String hex = Integer.toHexString(0xFF & oneByte);
            // Single digits are padded, so 0x0A becomes "0a" and the output is always two
            // lowercase characters per byte.
            if (hex.length() < 2) {
                sb.append("0").append(hex);
            } else {
                sb.append(hex);
            }
        }

        return sb.toString();
    }

    /**
     * Builds the md5 hex string of a string.
     * 
     * @param value
     *            the string to md5.
     * @return the md5 of the string.
     * @throws NoSuchAlgorithmException
     *             if the MD5 algorithm isn't available.
     * @throws UnsupportedEncodingException
     *             if UTF-8 isn't supported.
     */
    public static String md5(final String value) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        final MessageDigest digest = MessageDigest.getInstance("MD5");
        // The string is hashed as UTF-8 bytes; the result is 32 lowercase hex characters.
        return toHex(digest.digest(value.getBytes(ENCODING)));
    }

    /**
     * Private default constructor.
     */
    private NetworkUtils() {
    }

}
