// Stand-in for the Udesk customer-service SDK (udesk.core, not on Maven Central): a request's
// answer.
package udesk.core;

public interface UdeskCallBack {
    void onSuccess(String json);

    void onFail(String message);
}
