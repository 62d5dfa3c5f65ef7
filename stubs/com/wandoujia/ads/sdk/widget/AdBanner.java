// Stand-in for the second ad SDK's banner, which the app only declares; ad services are not
// rebuilt here.
package com.wandoujia.ads.sdk.widget;

public class AdBanner {
}
