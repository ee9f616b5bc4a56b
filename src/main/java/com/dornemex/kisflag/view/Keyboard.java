/*
 * Shows a numeric keypad popup in one of two modes. Given an EditText, the keypad edits that field
 * in place at its selection. Given no EditText, it builds the value in its own TextView and on OK
 * sends it to a Handler with what set to the field type. Every key goes through KbClick to
 * ProcessKeypadInput, del or clearText. Each candidate value is checked with checkInt; a rejected
 * one is undone and an error message is sent with what 3573. After each open, bFirstInput makes
 * the first key press clear the old text.
 */
package com.dornemex.kisflag.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dornemex.kisflag.R;

public class Keyboard extends PopupWindow{
	private EditText mText = null;
	private LinearLayout numLayout;
	private TextView textView;
	/**
	 * Set to the open type. In EditText mode a value of 1 blocks the decimal point.
	 */
	private int mode = 0;
	private int fieldType = 0;
	/**
	 * Static, so it is shared by every Keyboard and read by checkInt. Only the TextView-mode open
	 * sets it, so EditText mode uses whatever value was set last, or 4 by default.
	 */
	private static int pointNum = 4;
	/**
	 * Set on open and cleared after any click, so only the first key press replaces the existing
	 * text.
	 */
	private boolean bFirstInput = false;
	private Button[] kb;
	private TextView textViewTitle;
	private Button btnDel;
	private Button btnOK;
	private Button btnExit;
	private LinearLayout lyLayout;
	private Handler handler;
	
	public Keyboard(View contentView, Context context, int width, int height) {
		super(contentView, width, height);
		// Indexes 0 to 9 are the digit keys, 10 is the dot and 11 is clear; all twelve share one
		// click handler.
		kb = new Button[12];
		kb[0] = (Button) contentView.findViewById(R.id.kb_0);
		kb[1] = (Button) contentView.findViewById(R.id.kb_1);
		kb[2] = (Button) contentView.findViewById(R.id.kb_2);
		kb[3] = (Button) contentView.findViewById(R.id.kb_3);
		kb[4] = (Button) contentView.findViewById(R.id.kb_4);
		kb[5] = (Button) contentView.findViewById(R.id.kb_5);
		kb[6] = (Button) contentView.findViewById(R.id.kb_6);
		kb[7] = (Button) contentView.findViewById(R.id.kb_7);
		kb[8] = (Button) contentView.findViewById(R.id.kb_8);
		kb[9] = (Button) contentView.findViewById(R.id.kb_9);
		kb[10] = (Button) contentView.findViewById(R.id.kb_dot);
		kb[11] = (Button) contentView.findViewById(R.id.kb_c);
		btnExit = (Button)contentView.findViewById(R.id.kb_close);
        btnOK = (Button)contentView.findViewById(R.id.kb_ok);
        btnDel = (Button)contentView.findViewById(R.id.kb_del);

        numLayout = (LinearLayout) contentView.findViewById(R.id.kb_ll_num);
        textView = (TextView) contentView.findViewById(R.id.kb_textview_num);
        textViewTitle = (TextView) contentView.findViewById(R.id.kb_textview_num_title);
        
		for (int i = 0; i < kb.length; i++) {
			kb[i].setOnClickListener(new KbClick());
		}
		btnExit.setOnClickListener(new KbClick());
		btnDel.setOnClickListener(new KbClick());
		btnOK.setOnClickListener(new KbClick());
	}
	
	private void clearText(){
    	if(textView != null)
    		textView.setText("");
    	if(mText != null)
    		mText.setText("");
    }
	
	/**
	 * In TextView mode it removes the last character, but only when a handler is set. In EditText
	 * mode it deletes the selection, or the character before the cursor.
	 */
	private void del() {
		if(mText == null)
		{
			if(handler != null)
			{
				String srcStr = textView.getText().toString();
				if(srcStr.length() > 0)
				{
					textView.setText(srcStr.subSequence(0, srcStr.length()-1));
				}	
			}
			return;
		}
		
		int selStart = mText.getSelectionStart();
		int selEnd = mText.getSelectionEnd();
		
        int nch;
        // Normalises a reversed selection so that selStart is the start.
        if(selEnd < selStart) {
            nch = selStart;
            selStart = selEnd;
            selEnd = nch;
        }
        
        // For example, "12345" with selection 1 to 3 becomes "145" with the cursor at 1.
        if(selEnd > selStart){
        	String str = mText.getText().toString();
            nch = str.length();
            mText.setText(str.subSequence(0, selStart).toString()
            			 +str.subSequence(selEnd, nch).toString());
            mText.setSelection(selStart, selStart);
        } else if(selStart > 0) {
            // With no selection and the cursor at 3 in "1234", this removes "3" and leaves "124".
            mText.getText().delete(selStart-1, selStart);
        } 
	}
	
	/**
	 * Error codes 1 to 3 pick the text; 0, or no handler, sends nothing.
	 */
	private void sendMsg(int errorCode){
		if(handler == null || errorCode == 0) 
			return;
		
		Message msg;
		msg = Message.obtain();
		msg.what = 3573;
		switch(errorCode){
		case 1:
			msg.obj = "非法数据:数值不能大于"+pointNum+"位小数";
			break;
		case 2:
			msg.obj = "非法数据:数值不能大于最大整型2147483647";
			break;
		case 3:
			msg.obj = "非法数据,请确认";
			break;
		default:
		}
		
		handler.sendMessage(msg);
	}

	/**
	 * Any exception is swallowed, so a key that fails leaves the text as it was at that point.
	 */
	private void ProcessKeypadInput(String chStrs) {
		try {		        
	        if(bFirstInput)
	        {
	        	clearText();
	        }
	        
	        String str;
			if(mText == null){
				//没有指定输出框数字键盘
				if(handler == null || textView == null) return;
				
				str = textView.getText().toString();  
				// Refuses a second 0 after a lone 0, so the value cannot become "00".
				if ((textView.getText().toString()).equals("0") &&
				     chStrs.equals("0")) return;
				else{
					// Validates the text as it would be after the key before appending. For
					// example, with pointNum 2, "1.25" plus "3" gives three decimals, so checkInt
					// returns 1 and the text stays "1.25".
					int errorCode = checkInt(str + chStrs);
					if(errorCode == 0)
					{
						textView.append( chStrs );
					}
					else
					{
						textView.setText(str);
						sendMsg(errorCode);
					}
				}
			}	
			else{		
		        int nch;
		        int selStart = mText.getSelectionStart();
		        int selEnd = mText.getSelectionEnd();
		        str = mText.getText().toString();		        
		        // The dot is refused at the start of the field, where selStart is taken before the
		        // swap below, and in mode 1.
		        if(chStrs.equals(".") && (selStart == 0 || mode == 1)) return;
		        
		        //如果两者不等,则清除这中间的
		        if(selEnd < selStart) {
		            nch = selStart;
		            selStart = selEnd;
		            selEnd = nch;
		        }
		        
		        if(selEnd > selStart){
		            nch = str.length();
		            
		            mText.setText(str.subSequence(0, selStart).toString() + str.subSequence(selEnd, nch).toString()); 
		        } 
		        
		        //插入
		        mText.getText().insert(selStart, chStrs);
		        mText.setSelection(selStart+chStrs.length(), selStart+chStrs.length());  
		        
		        // Checks the whole field after the insert. On failure it restores the old text,
		        // puts the cursor back at selStart and reports the error.
		        int errorCode = checkInt(mText.getText().toString());
		        if(errorCode != 0)
		        {
		        	mText.setText(str);
		        	mText.setSelection(selStart, selStart);
		        	sendMsg(errorCode);
		        } 
			}
		}catch (Exception e) {
		
		}
	}
		
	/**
	 * Edits the given EditText directly. The handler only receives error messages, and the
	 * optional layout is shown while the keypad is open.
	 */
	public void open(View parent, EditText text, final LinearLayout layout, final int type, Handler handle) {		
		bFirstInput = true;
		fieldType = type;
		mode = type;
		handler = handle;
		numLayout.setVisibility(View.INVISIBLE);
		mText = text; 
		
		if (!isShowing()) {
			super.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			super.setAnimationStyle(R.style.kb_anim_style);
		}
		
		lyLayout = layout;
		if(lyLayout != null)
		{
			lyLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Edits the keypad's own TextView. Type 11, 22, 33 or 44 picks the title, and any other type
	 * shows the quantity title. pointNumber replaces the decimal limit for every Keyboard.
	 */
	public void open(View parent, Handler handle, String text,  
			                 int type, int pointNumber) {		
		bFirstInput = true;
		fieldType = type;
		pointNum = pointNumber;
		mode = type;
		if(fieldType == 11)
			textViewTitle.setText("数量");
		else if(fieldType == 22)
			textViewTitle.setText("单价");
		else if(fieldType == 33)
			textViewTitle.setText("换算率");
		else if(fieldType == 44)
			textViewTitle.setText("辅助数量");
		else
			textViewTitle.setText("数量");
		
		mText = null; 
		numLayout.setVisibility(View.VISIBLE);
		if (!isShowing()) {
			super.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			super.setAnimationStyle(R.style.kb_anim_style);
		}
		
		handler = handle;
		textView.setText(text);
	}
	
	public class KbClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.kb_0:    
				ProcessKeypadInput("0");
				break;
			case R.id.kb_1:
				ProcessKeypadInput("1");
				break;
			case R.id.kb_2:
				ProcessKeypadInput("2");
				break;
			case R.id.kb_3:
				ProcessKeypadInput("3");
				break;
			case R.id.kb_dot:
				// A limit of 0 or less means no decimals are allowed, so the dot reports error 1
				// instead of inserting anything.
				if(pointNum <= 0)
					sendMsg(1);
				else		
					ProcessKeypadInput(".");
				break;
			case R.id.kb_4:
				ProcessKeypadInput("4");
				break;
			case R.id.kb_5:
				ProcessKeypadInput("5");
				break;
			case R.id.kb_6:
				ProcessKeypadInput("6");
				break;
			case R.id.kb_c:
				clearText();
				break;
			case R.id.kb_7:
				ProcessKeypadInput("7");
				break;
			case R.id.kb_8:
				ProcessKeypadInput("8");
				break;
			case R.id.kb_9:
				ProcessKeypadInput("9");
				break;
			case R.id.kb_del:
				del();
				break;
				
			case R.id.kb_ok:
				// Only TextView mode sends the value, and a blank value is not sent. In EditText
				// mode the edits are already in the field, so OK just closes.
				if (handler != null&&mText==null) {
					if (!textView.getText().toString().trim().equals("")) {	
						Message msg = Message.obtain();
						msg.what = fieldType;
						msg.obj = textView.getText().toString();
						handler.sendMessage(msg);
					}
					
				} 
				close();
				break;
			case R.id.kb_close:	
				close();
				break;
			default:
				break;
			}	
			bFirstInput = false;
		}		
	}
	
	/**
	 * Returns true only when the popup was showing and has been dismissed. The optional layout is
	 * animated and hidden first, and any exception yields false.
	 */
	public boolean close() {
		try{
			if (isShowing()) {
				if (lyLayout != null) {
					TranslateAnimation animation = new TranslateAnimation(0, 0, 0 - lyLayout.getHeight(), 0);
					animation.setFillAfter(true);
					animation.setDuration(500);
					lyLayout.startAnimation(animation);
					lyLayout.setVisibility(View.GONE);
				}
				this.dismiss();
				return true;
			} 
		}catch(Exception ex){
			
		}
		return false;
	}
	
	/**
	 * Returns 0 for a valid value, 1 for more than pointNum decimals, 2 for a value above
	 * Integer.MAX_VALUE, and 3 for text that does not parse. For example, with pointNum 4,
	 * "3.14159" gives 1, "2147483648" gives 2, "12." gives 0, and "." or "" gives 3.
	 */
	public static int checkInt(String fieldString){
		int iRet = 3;
		try{
			int pointStart = fieldString.indexOf('.');
			if(-1 != pointStart) {
				String str = fieldString.substring(pointStart+1);
				
				int len = str.length();
				if(len > pointNum) return 1;
			}
			
			if(Double.valueOf(fieldString) - Integer.MAX_VALUE > 0) return 2;
			else return 0;
		}catch(Exception ex){
			
		}
		return iRet;
	}
}
