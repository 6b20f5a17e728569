/*
 * Subclasses JPush's JCommonService without overrides, so all service behavior comes from the SDK.
 */
package com.calrivan.aff.jpush;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
