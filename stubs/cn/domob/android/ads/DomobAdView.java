// Stand-in for the Domob ad SDK's banner view, which no registry serves: a plain, empty view
// that requests and shows no ads.
package cn.domob.android.ads;

import android.content.Context;
import android.view.View;

public class DomobAdView extends View {

	public DomobAdView(Context context, String publisherId, String placementId, String adSize) {
		super(context);
	}

	public void setAdEventListener(DomobAdEventListener adEventListener) {
	}
}
