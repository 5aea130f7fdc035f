/*
 * Maps a tap in the avatar dialog to a photo source: index 0 starts camera capture and index 1 the
 * gallery picker. Exceptions are printed, and any other index does nothing.
 */
package org.cocos2dx.lib;

import android.content.DialogInterface;

class AvatarDialogListener implements DialogInterface.OnClickListener {
	final AvatarDialogRunnable avatarDialog;
	
	AvatarDialogListener(AvatarDialogRunnable avatarDialog) {
		this.avatarDialog = avatarDialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0: {
			try {
				Cocos2dxInterfaceActivity.choosePhotoFromCamera();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		case 1: {
			try {
				Cocos2dxInterfaceActivity.choosePhotoFromGallary();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		default:
			break;
		}
	}
}
