// Stand-in for the Domob ad SDK's banner callbacks; the stand-in banner calls none of them.
package cn.domob.android.ads;

import android.content.Context;

public interface DomobAdEventListener {

	void onDomobAdReturned(DomobAdView adView);

	void onDomobAdFailed(DomobAdView adView, DomobAdManager.ErrorCode errorCode);

	void onDomobAdClicked(DomobAdView adView);

	void onDomobAdOverlayPresented(DomobAdView adView);

	void onDomobAdOverlayDismissed(DomobAdView adView);

	void onDomobLeaveApplication(DomobAdView adView);

	Context onDomobAdRequiresCurrentContext();
}
