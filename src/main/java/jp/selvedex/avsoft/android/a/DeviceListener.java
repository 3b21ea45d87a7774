/*
 * Callback that receives each DeviceEvent fired by ConnectionBroadcaster.
 */
package jp.selvedex.avsoft.android.a;

import java.util.EventListener;

/**
 * コネクション対象機器のリスナー Interface
 */
public interface DeviceListener extends EventListener {

    public void onDeviceEvent(DeviceEvent event);
}
