// Stand-in for the JD Kepler SDK's page parameters: the app only constructs it.
package com.kepler.jd.sdk.bean;

public class KeplerAttachParameter {
}
