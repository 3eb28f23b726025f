// Stand-in for Vivo's unified push (UPS) callback.
package com.vivo.push.ups;

public interface UPSRegisterCallback {
    void onResult(TokenResult result);
}
