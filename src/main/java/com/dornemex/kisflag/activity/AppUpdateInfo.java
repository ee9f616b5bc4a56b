/*
 * Holds details of an available app update. It decides whether that update is newer than the
 * running version and whether the installed signature differs. Versions are compared as four
 * dot-separated integers, most significant first.
 */
package com.dornemex.kisflag.activity;

import android.util.Log;

public class AppUpdateInfo {

	private String lastVersion;
	private String url;
	private String msg;
	private String appSize;
	private String Signatured;
	
	public String getLastVersion() {
		return lastVersion;
	}
	public String getUrl() {
		return url;
	}
	public void setLastVersion(String lastVersion) {
		this.lastVersion = lastVersion;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	public void SetMsg( String msgStr){
		msg=msgStr;
	}
	
	
	
	public String getAppSize() {
		return appSize;
	}
	public void setAppSize(String appSize) {
		this.appSize = appSize;
	}
	
	public String GetMsg(){
		
		// A null or empty message is replaced by a default text that includes appSize, and that
		// text is kept for later calls.
		if(msg==null||msg.length()<1){
			msg=String.format("有新版本可下载使用，大小%s\n是否要下载更新",appSize);
		}
		return msg;
	}
	
	
	
	public boolean isHasNewVersion(String curVer){
		
		boolean hasNewVersion = false;
		Log.d("checkVer",lastVersion+curVer);
		try {
			int[] lastV = getVerCode(lastVersion);
			int[] curV = getVerCode(curVer);
			
			// The first unequal part decides. For current 1.2.9 against latest 1.3.0, index 1 has
			// 2 < 3, so an update exists; equal versions return false.
			for(int i =0;i<4;i++){
				if(curV[i] < lastV[i]){//有新版本
					hasNewVersion=true;
					break;
				}else if(curV[i] > lastV[i]){
					break;
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return hasNewVersion;
	}
	
	private int[] getVerCode( String verName){
		
		int[] ret = new int[4];
		try {
			String[] parts = verName.split("\\.");
			int index = 0;
			for( String s : parts){
				// Missing or empty parts stay 0 and parts past the fourth are skipped, so 2.0..5
				// gives [2,0,0,5]. A non-numeric part ends parsing and leaves the later slots at
				// 0.
				if( s.length()>0&&index<4){
					ret[index] = Integer.valueOf(s);	
				}
				index++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public String getSignatured() {
		return Signatured;
	}
	public void setSignatured(String sign) {
		this.Signatured = sign;
	}
	
	public boolean needUnstal( String curSign){
		
		try{
			// A null curSign throws, is caught and gives false; otherwise true means the
			// signatures differ, ignoring case.
			if(curSign.equalsIgnoreCase(Signatured) )
				return false;
			return true;
		}catch(Exception ex){}
		
		return  false;
	}
	

	
}
