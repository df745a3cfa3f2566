package com.garlemex.sdk.network.request;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.Locale;
import java.util.Set;

/**
 * Class which represent a request to Deezer API server and contains all parameters needed.
 *
 */
public class DeezerRequest {

	/**
	 * HTTP Get Request.
	 */
	public static final String GET = "GET";

	/**
	 * HTTP Post Request.
	 */
	public static final String POST = "POST";

	/**
	 * HTTP Delete Request.
	 */
	public static final String DELETE = "DELETE";

	/**
	 * The path of the request to request Deezer API server.
	 */
	private final String servicePath;

	/**
	 * The URL parameters of the request, in a {@link android.os.Bundle} object.
	 */
	private final Bundle params;

	/**
	 * The HTTP method of the request, by default "GET".
	 */
	private final String httpMethod;

	/**
	 * ID, can be any object; defaults to the request itself.
	 */
	private Object id;

	/**
	 * Deezer Request, constructor from a path only (params are {@code null}).
	 *
	 * @param deezerServicePath The service path which identify the service used.
	 */
	public DeezerRequest(final String deezerServicePath) {
		this(deezerServicePath, null, GET);
	}

	/**
	 * Deezer Request, constructor from a path and parameters.
	 *
	 * @param deezerServicePath The service path which identify the service used, should not be
	 *                          {@code null}.
	 * @param requestParams     The parameters associated with the request, could be {@code null}.
	 */
	public DeezerRequest(final String deezerServicePath, final Bundle requestParams) {
		this(deezerServicePath, requestParams, GET);
	}

	/**
	 * Deezer Request, constructor from a path,parameters and http Method.
	 *
	 * @param deezerServicePath The service path which identify the service used, should not be
	 *                          {@code null}.
	 * @param requestParams     The parameters associated with the request, could be {@code null}.
	 * @param method            Must be "GET", "POST" or "DELETE", can't be {@code null}.
	 */
	public DeezerRequest(final String deezerServicePath, final Bundle requestParams, final
	String method) {
		// Compared with equals against the three constants. A null or lower-case method such as
		// "get" is rejected before the path is checked.
		if (!GET.equals(method) && !POST.equals(method) && !DELETE.equals(method)) {
			throw new IllegalArgumentException("Http Method must match GET, POST or DELETE.");
		}

		// TextUtils.isEmpty rejects both null and "".
		if (TextUtils.isEmpty(deezerServicePath)) {
			throw new IllegalArgumentException("Service path should not be null or empty.");
		}

		// The caller's bundle is copied, so later changes to it do not reach this request. A null
		// bundle becomes an empty one, so params is never null and the add methods can write to it
		// directly.
		this.params = requestParams == null ? new Bundle() : new Bundle(requestParams);
		this.servicePath = deezerServicePath;
		this.httpMethod = method;

		// By default listener callbacks receive the request object itself as its id, until setId
		// replaces it.
		id = this;
	}

	/**
	 * Getter for service path.
	 *
	 * @return The service path associated with the request.
	 */
	public String getDeezerServicePath() {
		return servicePath;
	}

	/**
	 * Getter for parameters associated with request.
	 *
	 * @return The parameters associated with request.
	 */
	public Bundle getParams() {
		// This returns the internal bundle, not a copy. Changes made through it change the
		// request.
		return params;
	}

	/**
	 * Getter for http method.
	 *
	 * @return The http method of the request.
	 */
	public String getHttpMethod() {
		return httpMethod;
	}

	/**
	 * Get this request ID, used to identify request in {@link com.garlemex.sdk.network.request.event
	 * .RequestListener} implementations methods.
	 *
	 * @return The Object that identifies the DeezerRequest.
	 */
	public Object getId() {
		return id;
	}

	/**
	 * Set this request ID, used to identify request in {@link com.garlemex.sdk.network.request
	 * .event.RequestListener} implementations methods.
	 */
	public void setId(final Object id) {
		this.id = id;
	}

	/**
	 * Sets the parameter required to obtain wanted output format.
	 *
	 * @param format Format constant.
	 */
	public void setOutputFormat(final Format format) {
		// For example, JSON gives output=json. Locale.US keeps the lower-casing the same whatever
		// the device locale is.
		this.params.putString("output", format.name().toLowerCase(Locale.US));
	}

	/**
	 * Add a request parameter to this request. Convenient shortcut to insert values into {@link
	 * android.os.Bundle}.
	 *
	 * @param key   The parameter name, should not be {@code null}.
	 * @param value The parameter value, can be {@code null}.
	 */
	public void addParam(final String key, final String value) {
		// putString replaces any value already stored under the same key.
		params.putString(key, value);
	}

	/**
	 * Adds a bundle of parameter to this request.
	 *
	 * @param newParams The given parameters.
	 */
	public void addParam(final Bundle newParams) {
		// Every value is stored as its toString form, so params only ever hold strings. For
		// example, an Integer 5 becomes "5". A null value keeps its key with a null string, and
		// existing keys are overwritten.
		for (String key : (Set<String>) newParams.keySet()) {
			if (newParams.get(key) == null) {
				params.putString(key, null);
			} else {
				params.putString(key, newParams.get(key).toString());
			}
		}
	}

	/**
	 * Available output format for results.
	 */
	public enum Format {

		/**
		 * JavaScript Object Notation.
		 */
		JSON,

		/**
		 * eXtended Markup Language.
		 */
		XML;
	}

}
