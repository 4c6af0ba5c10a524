/*
 * Receives start, success body, failure message and finish events for a plain-string request.
 */
package com.fenmerix.guoranhao.https;

public interface RequestCallback {
    void onStart();

    void onSucceed(String response);

    void onFailed(String meg);

    void onFinish();
}
