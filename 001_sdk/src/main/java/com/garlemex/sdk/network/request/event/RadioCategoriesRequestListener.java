package com.garlemex.sdk.network.request.event;

import com.garlemex.sdk.model.RadioCategory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RequestListener implementation that parses a radio categories response from a deezer paginated
 * list of data.
 */
public abstract class RadioCategoriesRequestListener implements RequestListener {

    @Override
    public final void onComplete(final String response, final Object requestId) {
        List<RadioCategory> list;
        try {
            // The response must be a JSON object. A top-level array or invalid JSON goes to
            // onException.
            final JSONObject jsonResponse = new JSONObject(response);
            // Without a "data" array, such as in an error answer, this throws to onException.
            final JSONArray data = jsonResponse.getJSONArray("data");
            // Only the "data" items are used. Paging fields such as total, next and prev are
            // ignored.
            list = parseCategories(data);

        } catch (final JSONException e) {
            onException(e, requestId);
            return;
        }
        onResult(list, requestId);
    }

    /**
     * On success the result is a List of RadioCategory, one per element of "data" in order.
     */
    public abstract void onResult(final Object result, final Object requestId);

    private static List<RadioCategory> parseCategories(final JSONArray data)
            throws JSONException {
        final List<RadioCategory> list = new ArrayList<RadioCategory>();
        final int length = data.length();
        for (int i = 0; i < length; i++) {
            final JSONObject object = data.optJSONObject(i);
            // Every element is wrapped as-is, with no filtering or type check.
            final RadioCategory item = new RadioCategory(object);
            list.add(item);
        }
        return list;
    }

}
