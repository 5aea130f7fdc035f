/*
 * Builds and shows the avatar source dialog on the calling thread, so it must run on the UI
 * thread. Item order must match the indexes AvatarDialogListener switches on; a third entry
 * appears only when hasPhoto.
 */
package org.cocos2dx.lib;

import android.app.AlertDialog;

class AvatarDialogRunnable implements Runnable {
	private final boolean hasPhoto;

	AvatarDialogRunnable(boolean hasPhoto) {
		this.hasPhoto = hasPhoto;
	}

	@Override
	public void run() {
		AlertDialog.Builder avatarDialog = new AlertDialog.Builder(
				Cocos2dxInterfaceActivity.sActivity);
		avatarDialog.setTitle("Choose your avatar");

		String[] strArray = null;
		if (hasPhoto) {
			strArray = new String[3];
			strArray[2] = "Remove photo";
		} else
			strArray = new String[2];

		strArray[0] = "From Camera";
		strArray[1] = "From Gallery";
		avatarDialog.setItems(strArray, new AvatarDialogListener(this));

		avatarDialog.show();
	}
}
