/*
 * Base screen for sharing, replying to or forwarding a conversation. onCreate looks up every
 * widget of the shared reply/copy layout and reads the Conversation from the launching intent. It
 * then calls setData, which subclasses override to fill the screen. The emoticon pager, dragSpace,
 * and its three page indicators are not set by findControl, so a subclass must assign them before
 * calling setImageViewFocus. setFace inserts an emoticon title into an EditText and covers it with
 * an IconSpan drawn at text size, and btnReplyCopyBack hides the keyboard and returns RESULT_OK
 * with res set to 0.
 */
package com.telvanex.main.activity.sns;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telvanex.framework.BaseActivity;
import com.telvanex.main.R;
import com.telvanex.main.model.sns.Conversation;
import com.telvanex.main.widget.DragableSpace;
import com.telvanex.main.widget.FlowLayout;
import com.telvanex.framework.widget.emoj.IconSpan;

/**
 * Declared abstract and implementing View.OnClickListener with no onClick body, so each concrete
 * subclass must supply the click handling for these widgets.
 */
public abstract class ConvReplyBaseActivity extends BaseActivity implements View.OnClickListener{
	
	/*展现分享回复界面*/
    protected Button replyCopyBack; //返回按钮
    protected TextView replyCopyType; //界面title，如：分享、回复、转发
    protected EditText replyCopyContent; //分享、转发内容，非回复
    protected RelativeLayout copyTool;
    protected ImageButton copyAtBut;
    protected ImageButton copyFaceBut;
    protected ImageButton copyInputBut;
    protected TextView replyCopySendTo;
    protected Button copySendBut;
    protected LinearLayout replyTool;
    protected Button replyAtBut;
    protected Button replyFaceBut;
    protected Button replyCameraBut;
    protected Button replyFileBut;
    protected Button replyInputBut;
    protected Button replySenBut;
    protected FlowLayout replyAttach;
    
    protected InputMethodManager inputMethodManager;
    
    protected Intent intent;
    
    protected Conversation conv ;
	
	/**
	 * Static, so one array is shared by every instance of every subclass.
	 */
	protected static String[] msgStrings;
    
    //分享、回复、转发ViewStub
    protected ViewStub snsStub;

    protected KeyEvent mKeyEventDel;
    protected View emoView;
    protected DragableSpace dragSpace;
    protected ImageView emoPage1;
    protected ImageView emoPage2;
    protected ImageView emoPage3;
    /**
     * Sized three to match the three emoticon pages shown by emoPage1 to emoPage3; the entries
     * start out null.
     */
    protected GridView[] mGridViews = new GridView[3];
    
    protected ScrollView scrollView; //父ScrollView
    
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// findControl must run before setData so that overrides of setData can use the looked-up
		// views and conv.
		findControl();
		setData();
	};
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_copy_reply;
	}
	
	/**
	 * find all the control
	 */
	protected void findControl(){
		
		intent = this.getIntent();
		// Yields null when the launching intent carries no parcelable under "conv".
		conv = intent.getParcelableExtra("conv");
		
		replyCopyBack = (Button)findViewById(R.id.sns_reply_copy_back);
		replyCopyType = (TextView)findViewById(R.id.sns_reply_copy_type);
		replyCopyContent = (EditText)findViewById(R.id.copy_reply_Content);
		
		copyTool = (RelativeLayout)findViewById(R.id.copy_tool);
		copyAtBut = (ImageButton)findViewById(R.id.copy_AtBut);
		copyFaceBut = (ImageButton)findViewById(R.id.copy_FaceBut);
		copyInputBut = (ImageButton)findViewById(R.id.copy_InputBut);
		replyCopySendTo = (TextView)findViewById(R.id.copy_SendTo);
		copySendBut = (Button)findViewById(R.id.copy_SendBut);
		
		replyTool = (LinearLayout)findViewById(R.id.repy_tool);
		replyAtBut = (Button)findViewById(R.id.repy_AtBut);
		replyFaceBut = (Button)findViewById(R.id.repy_FaceBut);
		replyCameraBut = (Button)findViewById(R.id.repy_CameraBut);
		replyFileBut = (Button)findViewById(R.id.repy_FileBut);
		replyInputBut = (Button)findViewById(R.id.repy_InputBut);
		replySenBut = (Button)findViewById(R.id.reply_SendBut);
		replyAttach = (FlowLayout)findViewById(R.id.reply_Attach);
		
		inputMethodManager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE); 
		
		// The ViewStub is only looked up here, not inflated.
		snsStub = (ViewStub)findViewById(R.id.copy_reply_SendViewStub);
		
		scrollView = (ScrollView)findViewById(R.id.scrollView);
	}
	
	/**
	 * 初始化数据
	 */
	protected void setData(){
		
	}
	
	/**
	 * 关闭临时页面
	 */
    public final void btnReplyCopyBack(){
	   // Uses the content field's window token to hide the soft keyboard before finishing, so it
	   // does not stay open over the previous screen.
	   inputMethodManager.hideSoftInputFromWindow(replyCopyContent.getWindowToken(), 0 );
	   Intent intent = new Intent();
	   // The caller receives RESULT_OK with res set to 0; this local intent shadows the intent
	   // field and is a separate object.
	   intent.putExtra("res", 0);
	   setResult(RESULT_OK, intent);
	   finish();
	}
	
	/**
	 * 设置表情翻页图片
	 * @param position
	 */
	 public void setImageViewFocus(int position) {
		 // The pager snaps only when it is not already on the requested page, so calling this for
		 // the current page only refreshes the indicators.
		 if(position != dragSpace.getCurrentScreen()){
			 dragSpace.snapToScreen(position);
		 }
		 // Positions 0 to 2 highlight the matching indicator. Any other value leaves the
		 // indicators unchanged, although a snap to that position has already been requested
		 // above.
		 switch (position) {
		 case 0:
			 emoPage1.setImageResource(R.drawable.emo_page_sel);
			 emoPage2.setImageResource(R.drawable.emo_page_unsel);
			 emoPage3.setImageResource(R.drawable.emo_page_unsel);
	         break;
	     case 1:
	    	 emoPage1.setImageResource(R.drawable.emo_page_unsel);
	    	 emoPage2.setImageResource(R.drawable.emo_page_sel);
	    	 emoPage3.setImageResource(R.drawable.emo_page_unsel);
 	         break;
	     case 2:
	    	 emoPage1.setImageResource(R.drawable.emo_page_unsel);
	    	 emoPage2.setImageResource(R.drawable.emo_page_unsel);
	    	 emoPage3.setImageResource(R.drawable.emo_page_sel);
	         break;
	     default:
	         break;
	     }
	 }
	 
	 /**
	  * 设置表情
	  * @param view
	  * @param faceTitle
	  * @param faceImg
	  */
	 protected void setFace(EditText view, String faceTitle,int faceImg){	
		int start = view.getSelectionStart();
		// When the field is empty, it is set to a single space and the cursor
		// position is read again before inserting.
		if(start == 0 && view.getText().length() == 0){
			view.setText(" ");
	    	start =  view.getSelectionStart();
	    }
		// The title text itself is inserted and then spanned character for character, so the text
		// keeps the title while the IconSpan draws the image; for example, inserting a 7-character
		// title at cursor 3 spans offsets 3 to 10.
		Spannable spa = view.getText().insert(start, faceTitle);	
		Drawable d = getResources().getDrawable(faceImg);
		// The bounds form a square the size of the text, so the icon matches the line height.
		d.setBounds(0, 0,(int) view.getTextSize(), (int) view.getTextSize());
		IconSpan span = new IconSpan(d, faceTitle);
		// EXCLUSIVE_EXCLUSIVE keeps text typed right before or after the icon outside the span.
		spa.setSpan(span, start, start + faceTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
     
}
