/*
 * Shows download progress in a centered dialog that back and outside touches cannot dismiss, built
 * through the nested Builder. Create inflates the layout, looks up the title, bar and percentage
 * label, and fixes the bar maximum at 100. setProgress sets the bar and sends the value to a
 * Handler, which writes the percentage text and shifts the label so it follows the bar's filled
 * end. Create must run before setProgress, because the view fields are only assigned there.
 */
package com.dornebex.forcedUpdate;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornebex.util.ResourceUtil;

public class UpdateProgressDialog extends Dialog{
	public UpdateProgressDialog(Context context, int theme) {
		super(context, theme);
		
	}

    public static class Builder {
		private Context context;
		private TextView tv_update_show;
		private ProgressBar update_progress;
		private TextView tv_update_progress_value;
		/**
		 * Created with no looper argument, so it is bound to the looper of the thread that
		 * constructs the Builder, and label updates run there.
		 */
		public Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				int progress = msg.arg1;
				// Formats the string resource with the percentage as its argument.
				String text = context.getString(
						ResourceUtil.getStringId(context,
								"sh_update_progress_value"), progress);
				tv_update_progress_value.setText(text);
				int w = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				int h = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				// UNSPECIFIED specs yield the label's natural width for its new text.
				tv_update_progress_value.measure(w, h);
				int width = tv_update_progress_value.getMeasuredWidth();
				tv_update_progress_value.measure(w, h);
				// Uses the bar's width from its most recent measure pass.
				int progress_width = update_progress.getMeasuredWidth();
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) tv_update_progress_value
						.getLayoutParams();
				// Equals progress/max × (barWidth − labelWidth), so the label slides from 0 to the
				// bar's right edge; progress 50, bar 400, label 60 gives 200 − 30 = 170.
				param.leftMargin = (int) (progress
						/ (double) update_progress.getMax() * progress_width
						- (double) width * progress / update_progress.getMax());
				tv_update_progress_value.setLayoutParams(param);
			};
		};

        public Builder(Context context) {
            this.context = context;
        }

        public UpdateProgressDialog Create() {
        	UpdateProgressDialog dialog = new UpdateProgressDialog(context,ResourceUtil.getStyleId(context, "sh_progress_dialog"));
	        // 加载布局文件
	        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        // 添加布局文件到 Dialog
	        dialog.addContentView(inflater.inflate(ResourceUtil.getLayoutId(context, "sh_dialog_update_progress"), null),
	                              new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	        dialog.getWindow().setGravity(Gravity.CENTER);
	        dialog.setCancelable(false);
	        dialog.setCanceledOnTouchOutside(false);
	        tv_update_show = (TextView) dialog.findViewById(
					ResourceUtil.getId(context, "sh_tv_update_show"));
	        update_progress  = (ProgressBar) dialog.findViewById(
					ResourceUtil.getId(context, "sh_update_progress"));
	        tv_update_progress_value = (TextView) dialog.findViewById(
					ResourceUtil.getId(context, "sh_tv_update_progress_value"));
	        // Matches the 0–100 percentages the downloader reports.
	        update_progress.setMax(100);
	        tv_update_show.setText(context.getString(ResourceUtil.getStringId(context, "sh_update_downloading")));
	        // 创建自定义样式的 Dialog
	        return dialog;
        }
        
        /**
         * The bar is set on the calling thread, while the label change goes through mHandler.
         */
        public Builder setProgress(int progress){
			update_progress.setProgress(progress);
 			Message msg = new Message();
			msg.arg1 = progress;
			mHandler.sendMessage(msg);
			return this;
        }
    }
}
