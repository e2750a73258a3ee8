// Stand-in for the Domob offer wall, which no registry serves: there is no ad server, so
// loadOfferWall answers its listener at once with success and shows no wall.
package cn.domob.offer.wall.data;

import android.content.Context;

public class DomobOfferWallManager {

	public interface AddWallListener {
		void onAddWallSucess();

		void onAddWallFailed(DomobOfferWallErrorInfo errorInfo);

		void onAddWallClose();
	}

	private AddWallListener addWallListener;

	public DomobOfferWallManager(Context context, String publisherId) {
	}

	public void setAddWallListener(AddWallListener addWallListener) {
		this.addWallListener = addWallListener;
	}

	public void loadOfferWall() {
		if (addWallListener != null) {
			addWallListener.onAddWallSucess();
		}
	}
}
