/*
 * Runs a RequestParams request on the AsyncTask background thread and hands the outcome to a
 * RequestCallback in onPostExecute. doInBackground calls runRequest, which calls fetchResult;
 * onPostExecute passes the result through deliverResult. A null or empty response gives a null
 * result together with the RequestParams error message.
 */
package com.talverix.b7buyer.request;

import android.os.AsyncTask;

import com.talverix.b7core.json.JsonObject;

import java.util.Map;

/**
 * Asynchronous task that runs a request and passes the result to a callback
 */
public class RequestTask extends AsyncTask {
  private RequestCallback callback;
  private RequestParams params;
  private String errorMessage;

  public interface RequestCallback {
    void onResult(JsonObject result, String errorMessage);
  }

  public RequestTask(String url, Map<String, Object> params, RequestCallback callback) {
    this.callback = callback;
    this.params = new RequestParams(url, params);
    this.errorMessage = null;
  }

  /**
   * Changes the same RequestParams that fetchResult sends, so it only has effect before the task
   * runs.
   */
  public void putParam(String name, String value) {
    params.put(name, value);
  }

  /**
   * The arguments are not used; the request comes entirely from the url and params given to the
   * constructor.
   */
  protected JsonObject runRequest(String... params) {
    return fetchResult();
  }

  protected void deliverResult(JsonObject result) {
    callback.onResult(result, errorMessage);
  }

  @Override
  protected Object doInBackground(Object[] params) {
    return runRequest((String[]) params);
  }

  @Override
  protected void onPostExecute(Object s) {
    deliverResult((JsonObject) s);
  }

  private JsonObject fetchResult() {
    String s = params.request();
    JsonObject result = null;
    // An empty body such as "" counts as no response, like null, and is not parsed.
    if (s != null && !s.isEmpty()) {
      result = new JsonObject(s);
    } else {
      // No response body: keep the error message for the callback
      errorMessage = params.getErrorMessage();
    }
    return result;
  }

}
