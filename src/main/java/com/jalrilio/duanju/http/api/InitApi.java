/*
 * Request for the start-up config. Bean keeps the answer's snake_case fields private; Gson fills
 * them by name, and callers read them through getters. SemInfo is Serializable, so it can go into
 * an Intent extra. UpgradeBean is the version record that UpgradeApi's answer uses, with a
 * download URL and an MD5 value.
 */
package com.jalrilio.duanju.http.api;

import com.hjq.http.config.IRequestApi;
import java.io.Serializable;

/**
 * The start-up config: store switches, P2P switch and the promoted series.
 */
public class InitApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/api/app/init";
    }

    /**
     * There are no setters; Gson writes these private fields directly, and missing ones stay 0 or
     * null.
     */
    public static class Bean {
        private int is_show_tab;
        private int order_buy_type;
        private String p2p_enable;
        private SemInfo sem_info;

        public int getIsShowTab() {
            return is_show_tab;
        }

        public int getOrderBuyType() {
            return order_buy_type;
        }

        public String getP2pEnable() {
            // A missing p2p_enable reads as "0", so this getter never returns null.
            return p2p_enable == null ? "0" : p2p_enable;
        }

        public SemInfo getSemInfo() {
            return sem_info;
        }
    }

    /** A promoted series; vod_id 0 means none. */
    public static class SemInfo implements Serializable {
        public int vod_id;
        public int collection_id;
    }

    /**
     * This class is not part of InitApi's own answer; it is defined here so UpgradeApi can share
     * it.
     */
    public static class UpgradeBean {
        private int version_code;
        private String version_name;
        private int force_update;
        private String update_log;
        private String download_url;
        private String file_md5;

        public int getVersionCode() {
            return version_code;
        }

        public String getVersionName() {
            return version_name;
        }

        public int getForceUpdate() {
            return force_update;
        }

        public String getUpdateLog() {
            return update_log;
        }

        public String getDownloadUrl() {
            return download_url;
        }

        public String getFileMd5() {
            return file_md5;
        }
    }
}
