/*
 * Initializes the shell's singletons once per process, in order: ShellContextParamsModule reads
 * preferences that ShellSPConfigModule must already have opened.
 */
package com.dornemex.emp.shell.ui;

import android.app.Application;

import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;
import com.dravevex.utils.AndroidUtils;

/**
 * 启动时初始化壳的各模块
 */
public class ShellApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		AndroidUtils.init(this);
		ShellSPConfigModule.getInstance().init(this);
		ShellContextParamsModule.getInstance().init(this);
	}
}
