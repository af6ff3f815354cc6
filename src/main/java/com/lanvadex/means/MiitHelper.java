/*
 * Asks the MSA identifier library for the device OAID and hands it to an AppIdsUpdater callback.
 * getDeviceIds starts the library and logs its return code; the result arrives through OnSupport,
 * which passes the OAID on.
 */
package com.lanvadex.means;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdk;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class MiitHelper implements IIdentifierListener {

    private AppIdsUpdater _listener;

    public MiitHelper(AppIdsUpdater callback) {
        _listener = callback;
    }

    public void getDeviceIds(Context cxt) {
        int errCode = CallFromReflect(cxt);

        // Known failure codes are logged by name; any other value, success included, shows only in
        // the final log line.
        if (errCode == 1008612) {
            Log.e("ErrorCode", "Device Not Support");
        } else if (errCode == 1008613) {
            Log.e("ErrorCode", "Load Config File ERROR");
        } else if (errCode == 1008611) {
            Log.e("ErrorCode", "Manufacturer not Support");
        } else if (errCode == 1008614) {
            Log.e("ErrorCode", "Result Delay");
        } else if (errCode == 1008615) {
            Log.e("ErrorCode", "Reflect Error");
        }

        Log.e(this.getClass().getSimpleName(), "return value: " + errCode);
    }

    private int CallFromReflect(Context cxt) {
        return MdidSdkHelper.InitSdk(cxt, true, this);
    }

    private int DirectCall(Context cxt) {
        return new MdidSdk().InitSdk(cxt,  this);
    }

    @Override
    public void OnSupport(boolean _isSupport, IdSupplier _supplier) {
        // With no supplier there is no OAID to read, so the callback is never called.
        if (_supplier == null) {
            return;
        }
        String oaid = _supplier.getOAID();

        if (_listener != null) {
            _listener.OnIdsAvalid(oaid);
        }
    }

    public interface AppIdsUpdater {
        void OnIdsAvalid(String ids);
    }
}
