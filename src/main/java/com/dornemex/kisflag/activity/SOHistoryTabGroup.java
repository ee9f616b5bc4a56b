/*
 * Tab-group host that registers a logout receiver on create, unregisters it on destroy, and opens
 * HistoryActivity as its first child under the id "SOListActivity".
 */
package com.dornemex.kisflag.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import zlib.widget.tabbar.BaseGroupActivity;

public class SOHistoryTabGroup extends BaseGroupActivity {
	
	private LogoutReceiver logoutReceiver;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logoutReceiver = new LogoutReceiver(this);
		logoutReceiver.regLogout();
        fillViews();
    }

    protected void onDestroy() {
		unregisterReceiver(logoutReceiver);
		super.onDestroy();
	}

    private void fillViews() {
        Intent mainIntent = new Intent(this, HistoryActivity.class);        
        switchActivity("SOListActivity", mainIntent, -1, -1);
          
    }

    @Override
	public boolean onTouchEvent(MotionEvent event) {
    	// Touch events go to the child on top of the stack; false is returned when it has none.
    	Activity a = getLocalActivityManager().getActivity(stack.top());
    	if (a != null) {
    		return a.onTouchEvent(event);
    	}
		return false;
	}
    
}
