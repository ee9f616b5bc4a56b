/*
 * Scans one barcode from the camera preview. onResume opens the camera and asks for a single
 * frame, and onPreviewFrame posts that frame to the decode thread. decode reports success or
 * failure to the main-thread handler, which either returns the text and finishes or asks for the
 * next single frame. So only one frame is in flight at a time, and the reader is used only on the
 * decode thread. onPause releases the camera and onDestroy stops the decode thread.
 */
package com.dornemex.kisflag.scan;

import java.io.IOException;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.dornemex.kisflag.R;

/**
 * Barcode scanner: shows the camera preview and decodes its frames; the first decoded text is
 * returned with RESULT_OK as the String extra "RESULT".
 */
public class CaptureActivity extends Activity implements Camera.PreviewCallback {

	private Camera camera;
	private SurfaceView surfaceView;
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	private Handler handler;
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan);
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);

		// This handler is created on the main thread, so its messages run there, where the camera
		// is driven.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The camera != null check keeps a failure that arrives after onPause from
				// touching the released camera.
				if (msg.what == R.id.decode_succeeded) {
					Intent intent = new Intent();
					intent.putExtra("RESULT", (String) msg.obj);
					setResult(RESULT_OK, intent);
					finish();
				} else if (msg.what == R.id.decode_failed && camera != null) {
					// 识别失败，取下一帧
					camera.setOneShotPreviewCallback(CaptureActivity.this);
				}
			}
		};
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == R.id.decode) {
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(surfaceView.getHolder());
		} catch (IOException e) {
			// A failed setPreviewDisplay is only logged, and the preview still starts.
			e.printStackTrace();
		} catch (RuntimeException e) {
			// Camera.open throws RuntimeException when the camera is busy or not permitted. The
			// screen then closes without setting a result.
			Toast.makeText(this, "无法打开摄像头", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		camera.setOneShotPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// quit drops any frame still queued for decoding.
		decodeThread.quit();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		decodeHandler.obtainMessage(R.id.decode, size.width, size.height, data)
				.sendToTarget();
	}

	/** Decodes the luminance plane of one NV21 preview frame. */
	private void decode(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
				width, height, 0, 0, width, height, false);
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(
					new HybridBinarizer(source)));
			handler.obtainMessage(R.id.decode_succeeded, result.getText())
					.sendToTarget();
		} catch (ReaderException e) {
			handler.sendEmptyMessage(R.id.decode_failed);
		} finally {
			// The reader's state is cleared after every frame, whether decoding succeeded or
			// failed.
			reader.reset();
		}
	}
}
