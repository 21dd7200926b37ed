package com.zenveza.qsee;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Wraps an AlertDialog with a left cancel-style button and a right ok-style button. Both buttons
 * report to onEvent together with a tag.
 */
public class MessageBox {
	/**
	 * 对话框事件响应类<br>
	 * 根据<code>which</code>值处理应用层应该处理的逻辑
	 */
	public interface onEvent{
	
		/**
		 * 对话框按钮点击事件
		 * @param which 触发点击事件的对话框上的由<code>which</code>值标志不同的按钮
		 * @param tag 用于应用层区分发出对话框的标志位
		 */
		void onAlertClick(DialogInterface dialog,int which,int tag);		
	}
	
	private AlertDialog.Builder __builder;
	private onEvent __onEvent;
	/**
	 * Kept per box, so a click reports the tag of the box that was clicked.
	 */
	private int __flag = 0; //应用层用于区分弹出对话框的标志
	
	private DialogInterface.OnClickListener __onClickListener = new DialogInterface.OnClickListener() {
		/**
		 * 克隆Android原生消息对话框的点击事件
		 */
		public void onClick(DialogInterface dialog, int which) {
			// setOnAlertClickListener must be called before any button is clicked, since a null
			// listener throws here.
			__onEvent.onAlertClick(dialog, which, __flag);
		}
	};

	/**
	 * 消息框类的构造方法
	 * @param context 上下文对象。可以是当面的Activity，也可以是容器的Activity
	 * @param title 对话框的标题
	 * @param msg 对话框里显示的信息
	 * @param ltext 左按钮文本信息
	 * @param rtext 右按钮文本信息产
	 */
	public MessageBox
	(
		 Context context
		,String title
		,String msg
		,String ltext
		,String rtext
	){
		__builder = new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT); // 浅色背景风格。
		__builder.setTitle(title);
		__builder.setMessage(msg);
		__builder.setNegativeButton(ltext, __onClickListener); // 按钮返回index为-2
		__builder.setPositiveButton(rtext, __onClickListener); // 按钮返回index为-1
	}
	
	/**
	 * 默认的消息对话框，调用者可以只传一个上下文对象和选择触发事件的类就可以弹出消息对话框了
	 * @param context 寄宿此对象的目标Activity
	 * @param onEvent 触发事件类
	 * @param strMsg 显示的消息
	 */
	public static MessageBox ShowDefaultMessageBox(Context context, onEvent onEvent, String strMsg)
	{
		MessageBox msgBox = new MessageBox(context, context.getString(R.string.tip), strMsg, 
				context.getString(R.string.cancel), context.getString(R.string.ok));
		msgBox.setOnAlertClickListener(onEvent);
		msgBox.doModal();
		// A plain box reports tag 0. show() returns before any click, so a caller can still give
		// the returned box another.
		return msgBox;
	}
	
	public static void showExDefaultMsgBox(Context context, onEvent onEvent, String strMsg, int nFlag)
	{
		// The click comes later and sees nFlag.
		ShowDefaultMessageBox(context, onEvent, strMsg).__flag = nFlag;
	}
	
	/**
	 * 设置消息对话框消息事件点击类
	 * @param onEvent 消息对话框消息事件点击类对象
	 */
	public void setOnAlertClickListener(onEvent onEvent){
		__onEvent = onEvent;
	}
	
	/**
	 * 实现对话框的显示
	 */
	public void doModal(){
		if(__builder != null) __builder.show();
	}
	
}
