// Stand-in for the Huawei push SDK's instance id (not served by any registry): the id and the
// token are made from the package (and, for the token, the app id and scope asked for).
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

import java.util.UUID;

public class HmsInstanceId {

    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public String getId() {
        return UUID.nameUUIDFromBytes(context.getPackageName().getBytes()).toString();
    }

    public String getToken(String appId, String scope) throws ApiException {
        return UUID.nameUUIDFromBytes((appId + scope + context.getPackageName()).getBytes()).toString();
    }
}
