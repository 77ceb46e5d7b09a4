// Replacement for the outside com.brixzen.request library, which no reachable registry serves.
package com.brixzen.request;

public interface RequestListener {
    void onFinish(Object data);

    void onError(String message);
}
