/*
 * Keeps one shared HTTP client for the platform; init must run first to give it a parameter
 * encoder, form-encoded and close-connection headers, and base parameters built from the platform
 * config and device identifiers.
 */
package com.dorbebex.platform.utils;

import android.content.Context;

import com.dorbebex.common.net.DefaultHttpClient;
import com.dorbebex.common.net.HttpConfig;
import com.dorbebex.common.net.ParameterMap;
import com.dorbebex.common.utils.Utils;
import com.dorbebex.platform.HpConfig;
import com.dorbebex.platform.impl.HpParamsEncode;

public class HpHttpUtils {
    private static DefaultHttpClient mClient = new DefaultHttpClient();
    private static Context mContext;

    public static DefaultHttpClient getHttpClient() {
        return mClient;
    }

    public static void init(Context context) {
        // Set before configBaseParams runs, because the device ID, IMEI and IMSI lookups there
        // read mContext.
        mContext = context;
        HttpConfig httpConfig = mClient.getConfig();
        httpConfig.setParamsEncode(new HpParamsEncode());
        // The base values are read once, at this call, and stored in the client's base parameter
        // map.
        configBaseParams(httpConfig.getBaseParams());
        httpConfig.getHeaders().put("Content-Type", "application/x-www-form-urlencoded");
        httpConfig.getHeaders().put("Connection", "close");
    }

    private static ParameterMap configBaseParams(ParameterMap baseParams) {
        HpConfig config = HpConfig.getConfig();
        baseParams.put("pkid", config.getPkId());
        baseParams.put("avc", config.getGameVersionCode());
        baseParams.put("svc", HpConfig.SDK_VERSION_CODE);
        baseParams.put("dn", Utils.getDeviceID(mContext));
        baseParams.put("imei", Utils.getIMEI(mContext));
        baseParams.put("imsi", Utils.getIMSI(mContext));
        return baseParams;
    }
}
