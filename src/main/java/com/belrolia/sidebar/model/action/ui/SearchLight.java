package com.belrolia.sidebar.model.action.ui;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.belrolia.sidebar.R;

/**
 * Torch screen opened by TorchAction: the torch comes on when it opens, the toggle turns it off and
 * on, and it goes off when the screen closes.
 */
public class SearchLight extends Activity implements CompoundButton.OnCheckedChangeListener {
	private CameraManager cameraManager;
	private String cameraId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_light);
		cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
		// The first camera that reports a flash unit drives the torch.
		try {
			for (String id : cameraManager.getCameraIdList()) {
				Boolean flash = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
				if (flash != null && flash) {
					cameraId = id;
					break;
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		CompoundButton toggle = (CompoundButton) findViewById(R.id.toggle_torch);
		toggle.setOnCheckedChangeListener(this);
		toggle.setChecked(true);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		setTorch(isChecked);
	}

	@Override
	protected void onDestroy() {
		setTorch(false);
		super.onDestroy();
	}

	/**
	 * Without a flash camera, or when the camera is busy, the torch stays as it is.
	 */
	private void setTorch(boolean on) {
		if (cameraId == null) return;
		try {
			cameraManager.setTorchMode(cameraId, on);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
