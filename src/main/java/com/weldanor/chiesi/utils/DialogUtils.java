/*
 * Builds three custom dialogs from layouts with the mdialog style, shows them, then hands the
 * dialog and its key views to a caller callback. That callback must attach all click behaviour,
 * since none is set here. The download dialog exposes a title, a progress bar and a cancel button;
 * the share dialogs expose their sharing option rows.
 */
package com.weldanor.chiesi.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldanor.chiesi.R;

public class DialogUtils {
	
	
	public interface CallBackView{
		void callback(Dialog dialog,TextView title,ProgressBar progressbar,Button button);
	}
	/**
	 * The dialog cannot be cancelled with the back button, so the caller must dismiss it, e.g.
	 * from the cancel button it receives. Type 1 replaces the layout's heading with the
	 * new-version download text; other types keep the layout's own.
	 */
	public static void createDownloadDialog(Context context,LayoutInflater mInflater,final CallBackView callback,int type){
		
		final Dialog d = new Dialog(context,R.style.mdialog);
		View view=mInflater.inflate(R.layout.download_file_layout, null);		
		TextView title= (TextView) view.findViewById(R.id.download_txt);		
		ProgressBar progressbar=(ProgressBar) view.findViewById(R.id.progressbar);
		TextView download_title=(TextView) view.findViewById(R.id.download_title);
		if(type==1){
			download_title.setText("新版本下载");
		}
		
		Button button=(Button) view.findViewById(R.id.cancel); 
		d.setContentView(view);
		d.setCancelable(false);
		// The dialog is shown before the callback runs, so the callback works with a visible
		// dialog.
		d.show();
		if(callback!=null){
			callback.callback(d, title, progressbar, button);
		}
		
	}
	
	public interface ShowLayotCallBack{
		public void ShowLayotCallBack(Dialog mDialog,LinearLayout email,LinearLayout shareToWeixin,LinearLayout shareToFriends);
	}
	
	public static void creatShareDialog(Context context,LayoutInflater mInflater,final ShowLayotCallBack callback){

		final Dialog mDialog = new Dialog(context,R.style.mdialog);
		View view=mInflater.inflate(R.layout.share_dialog_layout, null);
		
		LinearLayout email=(LinearLayout) view.findViewById(R.id.email);
		LinearLayout shareToWeixin=(LinearLayout) view.findViewById(R.id.weixin);
		LinearLayout shareToFriends=(LinearLayout) view.findViewById(R.id.weixin_friends);
		mDialog.setContentView(view);		
		mDialog.show();		
		if(callback!=null){
			callback.ShowLayotCallBack(mDialog, email, shareToWeixin, shareToFriends);
		}
	}
	
	public static void creatNewThingShareDialog(Context context,LayoutInflater mInflater,final ShowNewThingLayoutCallBack callback){
		
		final Dialog mDialog = new Dialog(context,R.style.mdialog);
		View view=mInflater.inflate(R.layout.share_newthing_dialog_layout, null);
	
		LinearLayout shareToWeixin=(LinearLayout) view.findViewById(R.id.weixin);
		LinearLayout shareToFriends=(LinearLayout) view.findViewById(R.id.weixin_friends);
		mDialog.setContentView(view);		
		mDialog.show();
		// Unlike the other share dialog, this one does not close on a touch outside; the back
		// button still closes it.
		mDialog.setCanceledOnTouchOutside(false);		
		if(callback!=null){
			callback.ShowLayotCallBack(mDialog, shareToWeixin, shareToFriends);
		}
	}
	
	
	public interface ShowNewThingLayoutCallBack{
		public void ShowLayotCallBack(Dialog mDialog,LinearLayout shareToWeixin,LinearLayout shareToFriends);
	}


}
