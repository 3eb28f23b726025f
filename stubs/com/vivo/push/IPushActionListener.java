// Stand-in for Vivo's push SDK action listener: state 0 is success.
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
