/*
 * Owns at most one printer connection. connect tears down the old one and opens the socket on a
 * new thread, write sends bytes over the open stream, and stop closes everything. mConnectThread
 * marks the one attempt whose result still counts. connected and connectionFailed compare their
 * thread with it, so an attempt cancelled by stop or by a newer connect is discarded. Every state
 * change and error reaches the handler as a message.
 */
package com.dornemex.kisflag.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dornemex.kisflag.activity.BluetoothPrint;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 蓝牙打印机连接：在工作线程上通过RFCOMM(SPP)连接设备，连接后写入打印数据。
 * 状态 0 未连接、1 监听、2 正在连接、3 已连接，每次变化都发给BluetoothPrint的Handler。
 */
public class BluetoothService {
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	private final Handler mHandler;
	private BluetoothSocket mSocket;
	private OutputStream mOutStream;
	private Thread mConnectThread;
	private int mState = STATE_NONE;

	public BluetoothService(Context context, Handler handler) {
		mHandler = handler;
	}

	public synchronized int getState() {
		return mState;
	}

	// 先设置状态再通知，已连接的处理会立即读取状态
	private synchronized void setState(int state) {
		mState = state;
		mHandler.obtainMessage(BluetoothPrint.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	public synchronized void connect(final BluetoothDevice device) {
		// The old socket is closed first. If the state was not NONE, the handler sees NONE and
		// then CONNECTING.
		stop();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			adapter.cancelDiscovery();
		}
		setState(STATE_CONNECTING);
		mConnectThread = new Thread() {
			public void run() {
				BluetoothSocket socket = null;
				try {
					socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
					// socket.connect blocks until the link opens or fails, which is why this runs
					// off the caller's thread.
					socket.connect();
					connected(this, socket, device);
				} catch (IOException e) {
					close(socket);
					connectionFailed(this, "无法连接打印机");
				}
			}
		};
		mConnectThread.start();
	}

	private synchronized void connected(Thread thread, BluetoothSocket socket, BluetoothDevice device) throws IOException {
		if (thread != mConnectThread) {// 已被stop或新的连接取代
			close(socket);
			return;
		}
		mConnectThread = null;
		mSocket = socket;
		mOutStream = socket.getOutputStream();
		Message msg = mHandler.obtainMessage(BluetoothPrint.MESSAGE_DEVICE_NAME);
		Bundle bundle = new Bundle();
		bundle.putString(BluetoothPrint.DEVICE_NAME, device.getName());
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		setState(STATE_CONNECTED);
	}

	private synchronized void connectionFailed(Thread thread, String text) {
		// A stale attempt fails silently, with no toast and no state change, because the newer
		// attempt owns the state.
		if (thread != mConnectThread) {
			return;
		}
		mConnectThread = null;
		Message msg = mHandler.obtainMessage(BluetoothPrint.MESSAGE_TOAST);
		Bundle bundle = new Bundle();
		bundle.putString(BluetoothPrint.TOAST, text);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		setState(STATE_NONE);
	}

	public void write(byte[] out) {
		OutputStream os;
		synchronized (this) {
			// Bytes written while not connected are dropped without notice.
			if (mState != STATE_CONNECTED) {
				return;
			}
			// Only the stream reference is taken under the lock. The blocking write runs outside
			// it, so a slow printer does not hold up getState or stop.
			os = mOutStream;
		}
		try {
			os.write(out);
			os.flush();
		} catch (IOException e) {
			synchronized (this) {
				closeSocket();
			}
			Message msg = mHandler.obtainMessage(BluetoothPrint.MESSAGE_TOAST);
			Bundle bundle = new Bundle();
			bundle.putString(BluetoothPrint.TOAST, "打印机连接已断开");
			msg.setData(bundle);
			mHandler.sendMessage(msg);
			setState(STATE_NONE);
		}
	}

	public synchronized void stop() {
		// Clearing mConnectThread is how a running attempt is cancelled. Its thread is not
		// interrupted, and if it connects later, connected closes that socket.
		mConnectThread = null;
		closeSocket();
		if (mState != STATE_NONE) {
			setState(STATE_NONE);
		}
	}

	private void closeSocket() {
		close(mSocket);
		mSocket = null;
		mOutStream = null;
	}

	private static void close(BluetoothSocket socket) {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}
}
