package com.garlemex.sdk.network.request.event;

import com.garlemex.sdk.network.request.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Request listener to use when the result contains valid JSON.
 *
 * If the JSON content can be parsed to a known Java object (@see JsonUtils.deserializeObject),
 * then the listener will be notified of onResult with the result being the generated Java object.
 * Otherwise, the listener will receive onUnparsedResult.
 *
 * If the JSON content cannot be parsed into a whole JSON object (or array), onException will be
 * called.
 */
public abstract class JsonRequestListener implements RequestListener {

  /**
   * Notify the listener of a result.
   * The Java object matching the server answer will be provided.
   *
   * @param result The result of the request.
   * @param requestId An identifier of the request whose call back you are receiving.
   */
  public abstract void onResult(final Object result, final Object requestId);

  /**
   * Notify the listener of an unparsed result (the server response does not match the expected
   * value). The unparsed server response will be provided.
   * This method will only be called if the message can be parsed as JSON, but that cannot be
   * translated to a proper Java object.
   *
   * @param result The result of the request.
   * @param requestId An identifier of the request whose call back you are receiving.
   */
  public abstract void onUnparsedResult(final String result, final Object requestId);

  @Override
  public final void onComplete(final String response, final Object requestId) {
    Object deserializedResponse = null;
    try {
      // Only the first JSON value is read. Malformed text throws here and ends in onException.
      Object jsonObject = new JSONTokener(response).nextValue();
      if (jsonObject instanceof JSONObject) {
        deserializedResponse = JsonUtils.deserializeObject((JSONObject) jsonObject);
      } else if (jsonObject instanceof JSONArray) {
        deserializedResponse = JsonUtils.deserializeArray((JSONArray) jsonObject);
      }
    } catch (JSONException e) {
      // Any JSONException, including an unknown "type" anywhere in the payload, goes only to
      // onException. Neither result callback is then called.
      onException(e, requestId);
      return;
    }

    // A top-level array always gives a non-null list, even an empty one. onUnparsedResult is
    // therefore reached only for objects matching no known shape, or for scalar JSON values.
    if (deserializedResponse != null) {
      onResult(deserializedResponse, requestId);
    } else {
      // The raw response text is passed on unchanged.
      onUnparsedResult(response, requestId);
    }
  }
}
