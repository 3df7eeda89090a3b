/*
 * Connects a camera to a SurfaceView. setCamera attaches the preview display if the surface
 * already exists; otherwise surfaceCreated attaches it and starts the preview. surfaceDestroyed
 * stops the preview. Camera exceptions are swallowed in each case.
 */
package com.obremex.secretlock.calculator.applock;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

/**
 * Runs the camera preview of the intruder selfie on the given SurfaceView.
 */
public class CameraPreview extends View implements SurfaceHolder.Callback {
	SurfaceHolder holder;
	Camera camera;

	public CameraPreview(Context context, SurfaceView surfaceView) {
		super(context);
		holder = surfaceView.getHolder();
		holder.addCallback(this);
	}

	public void setCamera(Camera camera) {
		this.camera = camera;
		// Attaching to a surface that is not valid yet would fail, so that case is left to
		// surfaceCreated; setCamera itself never starts the preview.
		if (camera != null && holder.getSurface() != null && holder.getSurface().isValid()) {
			try {
				camera.setPreviewDisplay(holder);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		if (camera != null) {
			try {
				camera.setPreviewDisplay(surfaceHolder);
				camera.startPreview();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		if (camera != null) {
			try {
				camera.stopPreview();
			} catch (Exception e) {
			}
		}
	}
}
