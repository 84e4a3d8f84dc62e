/*
 * Groups DLNA integer constants into nested holder classes: an error code, init modes naming which
 * combination of DMS, DMR, DMP and DMC to start, product types, and log levels. Callers read the
 * static fields directly and never create instances.
 */
package com.huawei.android.multiscreen.dlna.sdk.jni;

public final class DlnaParas {
    public static final class DLNA_ERROR_TYPE {
        /**
         * Zero is the only error code defined here, and it means success.
         */
        public static final int DANA_ERROR_NOERROR = 0;
    }

    public static final class DLNA_INIT_MODE {
        /**
         * The numbers do not follow the order of role combinations; for example, DMS_DMR is 1
         * while DMS_DMP is 2. Compare modes by named constant, not by numeric range.
         */
        public static final int DLNA_INIT_MODE_DMS_DMR_DMP = 0;
        public static final int DLNA_INIT_MODE_DMS_DMP = 2;
        public static final int DLNA_INIT_MODE_DMS_DMR = 1;
        public static final int DLNA_INIT_MODE_DMS = 3;
        public static final int DLNA_INIT_MODE_DMP = 4;
        public static final int DLNA_INIT_MODE_DMR = 5;
        public static final int DLNA_INIT_MODE_DMR_DMP = 6;
        public static final int DLNA_INIT_MODE_DMS_DMC = 7;
        public static final int DLNA_INIT_MODE_DMR_DMC = 8;
        public static final int DLNA_INIT_MODE_DMC = 9;
        public static final int DLNA_INIT_MODE_DMS_DMR_DMC = 10;
        /**
         * 0XFFFF is 65535, well above the last real mode, 10; INVALID is -1, below every real
         * mode.
         */
        public static final int DLNA_INIT_MODE_BUTT = 0XFFFF;
        public static final int DLNA_INIT_MODE_INVALID = -1;
    }

    public static final class DlnaProductTypeEn {
        public static final int DLNA_INVALID_PRODUCT = -1;
        /**
         * The Huawei product codes run from 1 to 4, and 0 covers products from other makers.
         */
        public static final int DLNA_HUAWEI_PHONE = 1;
        public static final int DLNA_HUAWEI_STB = 2;
        public static final int DLNA_HUAWEI_PAD = 3;
        public static final int DLNA_HUAWEI_OTHER = 4;
        public static final int DLNA_OTHER_PRODUCT = 0;
        /**
         * 0XFFFFFFF has seven F digits, which is 268435455.
         */
        public static final int DLNA_PRODUCT_BUTT = 0XFFFFFFF;
    }

    
    public static final class DlnaLogLevelEn {
        /**
         * Levels rise from 0 to 2, with -1 outside that range.
         */
        public static final int DLNA_LOG_LEVEL_ERROR = 0;
        public static final int DLNA_LOG_LEVEL_INFO = 1;
        public static final int DLNA_LOG_LEVEL_TRACE = 2;
        public static final int DLNA_LOG_LEVEL_INVALID = -1;
    }
}
