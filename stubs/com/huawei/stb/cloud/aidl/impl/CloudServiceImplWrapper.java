// Stand-in for the vendor cloud service client (com.huawei.stb.cloud.aidl.impl.CloudServiceImplWrapper).
// No cloud service exists here, so no session is ever open: logout only records the request in the log.
package com.huawei.stb.cloud.aidl.impl;

import android.util.Log;

/**
 * Process-wide access to the cloud service.
 */
public final class CloudServiceImplWrapper
{
    private static final String TAG = "CloudServiceImplWrapper";

    private static final CloudServiceImplWrapper INSTANCE = new CloudServiceImplWrapper();

    private CloudServiceImplWrapper()
    {
    }

    public static CloudServiceImplWrapper getSingleton()
    {
        return INSTANCE;
    }

    /**
     * Signs the account of this product type out of the cloud service.
     */
    public void logout(String accountName, int productType)
    {
        Log.i(TAG, "logout " + accountName + " (product " + productType + ")");
    }
}
