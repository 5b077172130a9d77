/* Stand-in for the Xiaomi ad SDK (not served by any registry): the ad kinds the app asks for. */
package com.xiaomi.ad.common.pojo;

public enum AdType {
    AD_BANNER
}
