/*
 * Checks a remote endpoint for the latest app version, asks the user whether to upgrade, then
 * downloads and hands the APK to the system installer. The version check runs on a worker thread
 * and posts its result to the handler, which shows the upgrade dialog on the UI thread. On older
 * platforms the APK is fetched by DownFile, whose progress and completion arrive through the same
 * handler. On newer ones it goes through DownloadManager, and a registered completion receiver
 * launches the install. isShowBusy decides whether failures and "already up to date" are shown to
 * the user. The host must call onDestroy so the receiver is unregistered.
 */
package com.dornemex.kisflag.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dravevex.utils.AndroidUtils;
import com.dornemex.kisflag.R;
import com.dornemex.kisflag.common.Const;
import com.dornemex.kisflag.util.DownFile;
import com.dornemex.kisflag.util.InternetHelper;
import com.dornemex.kisflag.util.KDHttp;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UpdateApp {

	private Activity mActivity;

	private Context mContext;

	/**
	 * When false, SendMessage drops HAND_ERROR and ShowNewVer skips the "already latest" toast, so
	 * background checks stay silent.
	 */
	private boolean isShowBusy = false;

	/**
	 * The progress dialog is created once and reused; its text view is updated through HAND_DOING
	 * messages.
	 */
	private View processView;
	private TextView hprocessTextView;
	private Dialog processDlg;

	// 安装
	private DownloadManager manager;
	/**
	 * Registered in DownAPKBymng; unregistered either after the install prompt or in onDestroy.
	 */
	private DownloadCompleteReceiver receiver;

	// 弹出框
	Handler handler = new Handler() {
		// A no-argument Handler binds to the looper of the thread that builds this object, so
		// UpdateApp must be constructed on the UI thread. Worker threads reach the UI only through
		// these messages. What 0 carries an AppUpdateInfo or null, and null is ignored.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if (msg.obj != null) {
					AppUpdateInfo pi = (AppUpdateInfo) msg.obj;
					ShowNewVer(pi);
				}
				break;
			case Const.HAND_DONE:
				if (processDlg != null && processDlg.isShowing())
					processDlg.dismiss();
				break;
			// Installs the file at the fixed external-storage path that downloadNewApp saves to on
			// older platforms.
			case Const.HAND_THEEAD:
				Uri uriData = Uri.fromFile(new File(Environment
						.getExternalStorageDirectory(), "KISQJSaler.apk"));
				updateApk(uriData);
				break;
			case Const.HAND_DOING:
				// Relies on CreatePDLG having run first; otherwise hprocessTextView is still null.
				hprocessTextView.setText(msg.obj.toString());
				break;
			// Only reached when isShowBusy is true, because SendMessage filters this case
			// otherwise.
			case Const.HAND_ERROR:
				ShowToast("检查更新失败");
				break;
			}
		}
	};
	boolean mKeepListenFlag = true;

	public UpdateApp(Activity mActivity) {
		super();
		this.mActivity = mActivity;
		// The application context is used for toasts and inflation; dialogs and intents need the
		// activity itself.
		mContext = this.mActivity.getApplicationContext();

	}

	public void SetShowHint(boolean bflag) {
		isShowBusy = bflag;
	}

	/**
	 * The dialog is reused, but its content is re-inflated on every call, so hprocessTextView
	 * always points at the currently shown view.
	 */
	private void CreatePDLG(String msg) {
		if (processDlg == null)
			processDlg = new Dialog(mActivity, R.style.dialog);
		processView = LayoutInflater.from(mContext).inflate(
				R.layout.loading_process_dialog_color, null);
		processDlg.setContentView(processView);
		hprocessTextView = (TextView) processView
				.findViewById(R.id.process_textview_tips);
		hprocessTextView.setText(msg);

		if (!processDlg.isShowing()) {
			processDlg.show();
		}
	}

	public void checkVersion() {
		if (!isNetworkAvailable()) {
			ShowToast("你的手机没有链接到网络");
		} else {
			CreatePDLG("正在检查更新");
			new Thread() {
				public void run() {
					try {
						// 获取新版本信息
						AppUpdateInfo result = getNewVersion();
						// 把版本信息送消息
						SendMessage("", Const.HAND_DONE);
						// HAND_DONE is posted first so the progress dialog closes before the
						// upgrade dialog appears. A null result from a failed or empty response is
						// dropped by the handler.
						SendMessage(result, 0);
					} catch (Exception e) {
						SendMessage("", Const.HAND_DONE);
					}
				}
			}.start();
		}
	}

	/**
	 * Same check without the progress dialog. If isShowBusy is false, a failure produces no
	 * visible output at all.
	 */
	public void checkVersionNoDlg() {
		StringBuffer sb = new StringBuffer();
		if (isNetworkAvailable()) {
			new Thread() {
				public void run() {
					try {
						// 获取新版本信息
						AppUpdateInfo result = getNewVersion();
						SendMessage(result, 0);
					} catch (Exception e) {
					}

				}
			}.start();
		}
	}

	/**
	 * Messages are queued in order, so the UI thread handles them in the order this method is
	 * called.
	 */
	public void SendMessage(final Object msg, int what) {
		if (what == Const.HAND_ERROR && !isShowBusy)
			return;
		Message message = Message.obtain();
		message.what = what;
		message.obj = msg;
		handler.sendMessage(message);
	}

	/**
	 * Returns without a dialog when pi reports no version newer than the installed version name.
	 * Confirming passes pi's URL to downloadNewApp.
	 */
	private void ShowNewVer(final AppUpdateInfo pi) {
		String currenVer = AndroidUtils.System.getVersionName();
		if (!pi.isHasNewVersion(currenVer)) {
			if (isShowBusy)
				ShowToast("你已经安装最新版本,无需更新");
			return;
		}
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本:").append(currenVer).append(", 发现新版本:")
				.append(pi.getLastVersion()).append(", 是否升级?");

		sb.append("\n\n版本更新记录:\n")

		.append(pi.GetMsg());

		Dialog dialog = new AlertDialog.Builder(mActivity)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(sb.toString())
				.setPositiveButton("现在升级", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						downloadNewApp(pi.getUrl());
					}
				}).setNegativeButton("暂不升级", null).create();
		dialog.show();
	}

	private boolean isNetworkAvailable() {
		InternetHelper internetHelper = new InternetHelper(mActivity);
		return internetHelper.getNetworkIsAvailable();

	}

	public void downloadNewApp(String url) {
		// Build.VERSION.SDK is a string and is parsed here. Below API 11, DownFile saves to the
		// storage root; otherwise DownloadManager saves into the public Downloads folder under the
		// same file name.
		if (Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB) {
			CreatePDLG("准备下载数据");
			DownFile downURL = new DownFile(handler, null);
			String saveFilePath = Environment.getExternalStorageDirectory()
					+ "/KISQJSaler.apk";
			downURL.downFile(url, saveFilePath);
		} else {
			DownAPKBymng(url);
		}
	}

	private void ShowToast(String text) {
		Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Runs on a worker thread. Returns null for an empty response. On any exception it returns
	 * null after posting HAND_ERROR. If the body does not start with "{", exactly one leading
	 * character is dropped: "x{...}" parses, but two extra characters make JSONObject throw.
	 * "lastversion" and "appurl" are required, so if either is missing, getString throws. The
	 * other fields are optional.
	 */
	public AppUpdateInfo getNewVersion() {
		try {
			String versionjson = KDHttp
					.getContent(Const.CHECK_VERSION_API_URL);
			AppUpdateInfo upinfor = null;
			if (versionjson != null && versionjson.length() > 0) {
				JSONObject jb;
				upinfor = new AppUpdateInfo();
				if (versionjson.startsWith("{"))
					jb = new JSONObject(versionjson);
				else
					jb = new JSONObject(versionjson.substring(1));
				upinfor.setLastVersion(jb.getString("lastversion"));
				upinfor.setUrl(jb.getString("appurl"));
				if (jb.has("appsize"))
					upinfor.setAppSize(jb.getString("appsize"));
				if (jb.has("msg"))
					upinfor.SetMsg(jb.getString("msg"));
				if (jb.has("signatured"))
					upinfor.setSignatured(jb.getString("signatured"));
			}

			return upinfor;
		} catch (Exception e) {
			SendMessage(e, Const.HAND_ERROR);
		}
		return null;
	}

	// 卸载
	void delApk() {
		// The new Handler binds to the calling thread's looper, so this must be called from a
		// looper thread.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			public void run() {
				try {
					Uri packageURI = Uri.parse("package:kingdee.kis.report");
					Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
					mActivity.startActivity(intent);
				} catch (Exception e) {
				}
			}
		});
	}

	// 安装
	void updateApk(final Uri data) {
		// FLAG_ACTIVITY_NEW_TASK starts the installer in its own task. As in delApk, the caller
		// must be on a looper thread.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			public void run() {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(data,
						"application/vnd.android.package-archive");
				mActivity.startActivity(intent);
			}
		});
	}

	/**
	 * Gathers every installed package name and checks membership. A null package list yields an
	 * empty list and so false.
	 */
	private boolean isAvilible(Context context, String packageName) {
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名
		// 从pinfo中将包名字逐一取出，压入pName list中
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
	}

	/**
	 * Clears the log buffer and waits for that to finish before streaming, so only new lines are
	 * read. The loop ends at end of stream or once mKeepListenFlag is false. The flag is checked
	 * after each read, so stopping takes effect on the next line. Lines carrying its own tag are
	 * skipped so its echoes are not read back in.
	 */
	private void ListenLog() {
		Thread reader = new Thread(new Runnable() {
			public void run() {
				Log.v("LogListen", "Start listening log");
				final String CMD_DISMIS = "logcat";
				final String[] CLEAR_CMD = { "logcat", "-c" };
				String shellCmd = "logcat";
				Process process = null;
				InputStream is = null;
				DataInputStream dis = null;
				String line;

				Runtime runtime = Runtime.getRuntime();
				try {
					Process clearProcess = runtime.exec(CLEAR_CMD);
					clearProcess.waitFor();
					shellCmd = CMD_DISMIS;
					process = runtime.exec(shellCmd); // 执行
					is = process.getInputStream();

					dis = new DataInputStream(is);
					while ((line = dis.readLine()) != null && mKeepListenFlag) {
						if (!line.contains("LogListen")) {
							Log.v("LogListen", line);
							line.contains("Uninstalling process kingdee.kis.report");
						}
					}
					Log.v("LogListen", "finished listen");
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if (dis != null) {
							dis.close();
						}
						if (is != null) {
							is.close();
						}
						if (process != null) {
							process.destroy();
						}
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			}
		});
		reader.start();
	}

	/**
	 * 使用DownloadManager下载
	 * 
	 */

	@SuppressWarnings("deprecation")
	private void DownAPKBymng(String downURL) {
		// create the download request and set some basic download

		// parameters
		 onDestroy();
		// The onDestroy call just above unregisters any receiver from an earlier download, so two
		// receivers are never registered at once.
		manager = (DownloadManager) mActivity
				.getSystemService(Context.DOWNLOAD_SERVICE);
		// The filter matches every completed download on the device, not just this request.
		receiver = new DownloadCompleteReceiver();
		// 注册广播
		mActivity.registerReceiver(receiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		DownloadManager.Request down = new DownloadManager.Request(
				Uri.parse(downURL));
		down.setTitle("旗舰销售助手");
		down.setDescription("下载升级包");
		// 设置允许使用的网络类型，这里是移动网络和wifi都可以
		down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
				| DownloadManager.Request.NETWORK_WIFI);
		// 设置下载后文件存放的位置
		down.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
				"KISQJSaler.apk");
		// 将下载请求放入队列
		manager.enqueue(down);
	}

	/* 监听下载广播 */
	class DownloadCompleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// The flag is set before the action is checked, so only the first broadcast this
			// instance receives leads to the prompt.
			if (isInstall)
				return;
			isInstall = true;
			String action = intent.getAction();
			// 下载完成
			if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				AndroidUtils.Dialog.showConfirm(mActivity,
						AndroidUtils.s(R.string.app_name),
						AndroidUtils.s(R.string.updataDlg),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 关闭操作提示框
								dialog.dismiss();
								// 得到下载APK的ID
								long downId = intent.getLongExtra(
										DownloadManager.EXTRA_DOWNLOAD_ID, -1);
								// The download id comes from the broadcast extra, or -1 if it is
								// absent. The cursor has no row for an unknown id, which leaves
								// strFileName null.
								DownloadManager.Query query = new DownloadManager.Query()
										.setFilterById(downId);
								Cursor c = manager.query(query);
								String strFileName = null;
								if (c.moveToFirst())
									strFileName = c
										.getString(c
												.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
								c.close();
								// The download failed or was cancelled: there is no file to install.
								if (strFileName == null)
									return;

								strFileName = strFileName.replaceFirst(
										"file://", "");

								// 执行安装
								Uri uriData = Uri.fromFile(new File(strFileName));
								
								mActivity.finish();
								Intent intentInstaill = new Intent(
										Intent.ACTION_VIEW);
								intentInstaill
										.addCategory(Intent.CATEGORY_DEFAULT);
								intentInstaill.setDataAndType(uriData,
										"application/vnd.android.package-archive");
								mActivity.startActivity(intentInstaill);
								// Nulling receiver after unregistering keeps a later onDestroy
								// from unregistering it a second time.
								mActivity.unregisterReceiver(receiver);
								receiver = null;
								manager = null;

								mActivity.finish();
							}
						});
			}
		}
	}

	/**
	 * Shared across all broadcasts for this instance; once true, later completions are ignored.
	 */
	private Boolean isInstall = false;

	public void onPause() {
	}

	public void onResume() {

	}

	/**
	 * The host activity must call this from its own lifecycle; it unregisters the receiver only if
	 * one is set.
	 */
	public void onDestroy() {
		if (receiver != null)
			mActivity.unregisterReceiver(receiver);
	}

}
