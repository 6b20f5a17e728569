// Stand-in for the JD Kepler SDK's open-page callback: only the member this app calls.
package com.kepler.jd.Listener;

public interface OpenAppAction {
    void onStatus(int status, String msg);
}
