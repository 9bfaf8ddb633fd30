/*
 * Shows a draggable icon over an activity through its WindowManager and opens a menu window beside
 * it on a click. Callers get the shared instance from getSdkInstance and then call init, which
 * adds the icon and installs its touch and click listeners. Touch events move the icon; releasing
 * it after a drag snaps it to the nearest side edge and saves the position in the activity's
 * preferences. A click opens a MenuListView to the left or right, or closes one that is open. The
 * runnable fires after three seconds without input, closes the menu and docks the icon. The static
 * wManager being non-null marks the icon as shown.
 */
package com.dornebex.floatingView;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dornebex.floatingView.MenuListView.Orientation;
import com.dornebex.floatingView.bean.ListBean;
import com.dornebex.util.ResourceUtil;

import java.lang.reflect.Field;

/**
 * 通过图片控件实现悬浮窗，点击则展开菜单窗口
 * <ul>
 * <li>控制物体的可拖动</li>
 * <li>松开手指后浮动图标会自动吸附于屏幕左侧或者右侧</li>
 * <li>点击浮动图标弹出菜单窗口，再次点击则隐藏</li>
 * </ul>
 */
public class FloatingViewController {
	/**
	 * The smaller of the height and width scales from SizeUtils; it is static, so it is worked out
	 * only on the first init in a process.
	 */
	private static float screenScale; // 界面缩放比例

	/**
	 * This is a double-checked lazy singleton, and volatile is needed for the instance to be
	 * published safely. While no icon is shown, a later call binds it to its activity.
	 */
	private static volatile FloatingViewController viewInstance;
	private int rightViewId; // 半透明状态下靠右显示的图片
	private int leftViewId; // 半透明状态下靠左显示的图片
	private int floatViewId; // 触摸时显示的图片

	private float xInScreen; // 触摸点在屏幕坐标系中的横坐标
	private float yInScreen; // 触摸点在屏幕坐标系中的纵坐标
	private float xDownInScreen; // 按下位置在屏幕坐标系中的横坐标
	private float yDownInScreen; // 按下位置在屏幕坐标系中的纵坐标
	private float xInView; // 触摸点在控件中的横坐标
	private float yInView; // 触摸点在控件中的纵坐标


	private int statusBarHeight; // 状态栏高度

	/**
	 * Non-null only while the icon is added: init skips its work when it is set, and
	 * removeAllWindow clears it.
	 */
	private static  WindowManager wManager;
	// 位置
	private WindowManager.LayoutParams wmParams;

	private ImageView circleButton;

	// 悬浮图标的横坐标
	private int viewLeft;

	private Activity contextActivity;
	// 记录浮动窗口的位置
	private SharedPreferences locationPreferences;
	// 视图窗口的布局位置
	private WindowManager.LayoutParams wmcParams;

	// 菜单窗口的容器布局
	private LinearLayout containerLayout;

	// 小视图窗口
	private MenuListView childView = null;

	// 屏幕宽度
	private int screenWidth = 0;

	private int viewLength = 0;

	private int[] location = { 0, 0 }; // 控件位置（前者为x，后者为y）

	Handler handler = new  Handler();

	/**
	 * Each touch-down or click removes this callback, and release, init and menu toggling post it
	 * again after 3000 ms, so it runs only after three idle seconds.
	 */
	Runnable runnable =new Runnable() {
		
		@Override
		public void run() {
			//一段时间无操作后收起菜单并贴边显示
			removeBigWindow();
			
			SharedPreferences.Editor editor = locationPreferences.edit();
			if (xInScreen < screenWidth / 2 ) {
				circleButton.setImageResource(leftViewId);
			}else {
				circleButton.setImageResource(rightViewId);
			}
			// On the right the stored x is screenWidth and the window x is xInScreen; on the left
			// the stored x is 0 and the window x is xInScreen minus the touch offset.
			if (xInScreen > screenWidth / 2) {
				editor.putFloat("x", screenWidth);
				wmParams.x = (int) xInScreen;
			} else {
				editor.putFloat("x", 0); // 悬浮控件靠左布局
				wmParams.x = (int) (xInScreen - xInView);
			}
			if (wManager!=null) {
				wManager.updateViewLayout(circleButton, wmParams);
			}
			editor.putFloat("y", yInScreen);
			editor.commit();
		}
	};
	/**
	 * 建立当前窗口，绑定活动
	 * 
	 * @param contextActivity
	 */
	public FloatingViewController(Activity contextActivity) {
		this.contextActivity = contextActivity;
	}

	public static FloatingViewController getSdkInstance(Activity contextActivity){
		// The second null check inside the lock keeps two threads from each building an instance.
		if (viewInstance == null) {
			synchronized (FloatingViewController.class) {
				if (viewInstance == null) {
					viewInstance = new FloatingViewController(contextActivity);
				}
			}
		} else if (wManager == null) {
			viewInstance.contextActivity = contextActivity;
		}
		return viewInstance;

	}
	
	/**
	 * 获取状态栏的高度
	 * 
	 * @return 返回状态栏高度的像素值
	 **/
	private int getStatusBarHeight() {
		// The status bar height is read through reflection on the internal dimen class and cached;
		// if any step fails it stays 0 and the lookup is tried again on the next call.
		if (statusBarHeight == 0) {
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o;
				try {
					o = c.newInstance();
					try {
						Field field = c.getField("status_bar_height");
						int x = field.getInt(o);
						statusBarHeight = contextActivity.getResources()
								.getDimensionPixelSize(x);
					} catch (NoSuchFieldException e) {
						e.printStackTrace();
					}
				} catch (InstantiationException e) {
					e.printStackTrace();

				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}

	/**
	 * 更新悬浮图标在屏幕上的位置
	 */
	private void updateViewPosition(boolean bool) {
		// The window's top-left is the touch point minus the offset of the finger inside the icon,
		// so the icon stays under the finger while it is dragged.
		wmParams.x = (int) (xInScreen - xInView);
		wmParams.y = (int) (yInScreen - yInView);
		wManager.updateViewLayout(circleButton, wmParams); // 刷新显示
		// Only a finished drag saves the position; moves in progress do not write to preferences.
		if (bool) {
			SharedPreferences.Editor editor = locationPreferences.edit();
			editor.putFloat("x", (int) xInScreen);
			editor.putFloat("y", yInScreen);
			editor.commit();
		}
	}

	/**
	 * 初始化悬浮图标; 根据屏幕尺寸计算缩放比例
	 */
	public void init() {
		// Returns early so a second init does not add a second icon while one is shown.
		if (wManager!=null) {
			return ;
		}
		leftViewId = ResourceUtil.getDrawableId(contextActivity, "sh_user_float_half_right_view");
		rightViewId = ResourceUtil.getDrawableId(contextActivity, "sh_user_float_half_left_view");
		floatViewId = ResourceUtil.getDrawableId(contextActivity, "sh_user_float_view");
		wManager = contextActivity.getWindowManager();
		wmParams = new LayoutParams();
		wmParams.format = PixelFormat.RGBA_8888; // 设置图片格式
		wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.LEFT | Gravity.TOP; // 调整悬浮窗口至左上角
		// 创建一个imageView
		circleButton = new ImageView(contextActivity);
		screenWidth = new SizeUtils(contextActivity).sysWidth;
		// Each SizeUtils is built anew from the activity; the smaller scale is chosen so the icon
		// fits both dimensions.
		if (screenScale == 0) {
			
			if (new SizeUtils(contextActivity).screenHeightScale < new SizeUtils(contextActivity).screenWidthScale) {

				screenScale = new SizeUtils(contextActivity).screenHeightScale;
				
			} else {
				screenScale = new SizeUtils(contextActivity).screenWidthScale;

			}			
		}
		viewLength = (int) (256*screenScale);
		circleButton.setImageResource(floatViewId);
		circleButton.getLocationOnScreen(location); // 控件位置
		viewLeft = wmParams.x;
		circleButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Stops a pending auto-dock so the icon does not jump while the finger is
					// down.
					handler.removeCallbacks(runnable);
					circleButton.setImageResource(floatViewId);
					// 获取相对View左上角的x坐标
					xInView = event.getX();
					// 获取相对View左上角的y坐标
					yInView = event.getY();
					xDownInScreen = event.getRawX();
					// Raw coordinates are screen-based and the window y is measured below the
					// status bar, so its height is subtracted.
					yDownInScreen = event.getRawY() - getStatusBarHeight(); // 减去状态栏的高度
					xInScreen = event.getRawX();
					yInScreen = event.getRawY() - getStatusBarHeight();
					Log.e("test",xInScreen+"down"+yInScreen);
					break;
				case MotionEvent.ACTION_MOVE:
					xInScreen = event.getRawX();
					yInScreen = event.getRawY() - getStatusBarHeight();

					// 手指移动的时候更新小悬浮窗的位置
					if (xInScreen != xDownInScreen || yInScreen != yDownInScreen) {
						removeBigWindow();

					}	
					updateViewPosition(false);
					
					break;
				case MotionEvent.ACTION_UP:
					// The auto-dock is scheduled on every release, whether it ends a tap or a
					// drag.
					handler.postDelayed(runnable,3000);
					// No movement means a tap: returning false lets the view handle the event
					// itself, which fires the click listener.
					if (xInScreen == xDownInScreen && yInScreen == yDownInScreen) {
						return false;
					}			
					
					// Snaps to an edge: with screenWidth 1080 and xInView 40, a release at x 700
					// gives window x 1040, and a release at x 300 gives window x -40.
					if (xInScreen > screenWidth / 2) {
						xInScreen = screenWidth;
					}else{
						xInScreen = 0;		
					}
					// A release closer to the top than the icon height plus the status bar sets y
					// to the icon height, so the icon is not pushed under the status bar.
					int heightLimitation = circleButton.getHeight()
							+ getStatusBarHeight();
					if (event.getRawY() < heightLimitation) {
						yInScreen = circleButton.getHeight();
					}					
					updateViewPosition(true);
					// Consuming the up event after a drag keeps it from also counting as a click.
					return true;
				default:
					break;
				}
				return false;
			}
		});

		
		circleButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.removeCallbacks(runnable);
				circleButton.setImageResource(floatViewId);
				circleButton.getLocationOnScreen(location);
				Log.d("test","location-x:"+location[0]+"--Y:"+location[1]);
				viewLeft = wmParams.x;
				// An icon on the right half opens its menu to the left so the menu stays on
				// screen, and an icon on the left half opens it to the right.
				if (viewLeft > screenWidth / 2) {
					openLeftBigWindow();
				} else {
					openRightBigWindow();
				}

			}
		});


		// 宽高自适应内容
		wmParams.height = LayoutParams.WRAP_CONTENT;
		wmParams.width = LayoutParams.WRAP_CONTENT;
		locationPreferences = contextActivity.getPreferences(Activity.MODE_PRIVATE);
		// With no saved position, the icon starts at the right edge, half way down the screen.
		xInScreen = locationPreferences.getFloat("x",
				new SizeUtils(contextActivity).sysWidth);
		yInScreen = locationPreferences.getFloat("y",
				new SizeUtils(contextActivity).sysHeight / 2);
		// Assumed finger offset inside the icon until the first touch-down replaces it; the
		// runnable's left-dock branch and later drags use it.
		xInView = 60;
		yInView = 60;
		wmParams.x = (int) xInScreen;
		wmParams.y = (int) yInScreen;
		wManager.addView(circleButton, wmParams); // 创建悬浮窗口
		// Docks the icon three seconds after it first appears unless the user touches it.
		handler.postDelayed(runnable, 3000);
	}

	/**
	 * 在悬浮图标左侧展开菜单窗口
	 * 
	 */

	protected void openLeftBigWindow() {
		// Both fields are null only when no menu is open, so a second click goes to the else
		// branch and closes the menu.
		if (wmcParams == null && childView == null) {
			wManager = contextActivity.getWindowManager();
			wmcParams = new LayoutParams();
			wmcParams.format =PixelFormat.RGBA_8888; // 设置图片格式
			wmcParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
			// With icon width w and n menu entries, the window x is screenWidth - w*(n+1)*0.86 -
			// w; for example 1080, 100 and 3 give 636, leaving the menu's right end short of the
			// icon.
			wmcParams.gravity = Gravity.LEFT | Gravity.TOP; // 调整悬浮窗口至左上角
			// 将总体的视图设置为移动后的位置
			wmcParams.x = (int)(screenWidth - circleButton.getWidth() * (ListBean.getURLLIST().size() + 1) * 0.86
					- circleButton.getWidth());
			wmcParams.y = wmParams.y;
			wmcParams.width = LayoutParams.WRAP_CONTENT;
			wmcParams.height = LayoutParams.WRAP_CONTENT;
			// 创建小窗口
			childView = new MenuListView(contextActivity,circleButton.getHeight(),
					screenScale, screenWidth, wManager, wmcParams, Orientation.LEFT
					,this);
			// 创建线性布局对象 并增加命令窗口
			containerLayout = new LinearLayout(contextActivity);
			containerLayout.addView(childView);
			wManager.addView(containerLayout, wmcParams);
		} else {			
			removeBigWindow();
		}

		// Posted on both open and close, so an open menu closes itself after three idle seconds.
		handler.postDelayed(runnable,3000);
	}

	/**
	 * 在悬浮图标右侧展开菜单窗口
	 * 
	 */
	protected void openRightBigWindow() {
		if (wmcParams == null && childView == null) {
			wManager = contextActivity.getWindowManager();
			wmcParams = new LayoutParams();
			wmcParams.format = PixelFormat.RGBA_8888; // 设置图片格式
			wmcParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
			wmcParams.gravity = Gravity.LEFT | Gravity.TOP; // 调整悬浮窗口至左上角
			// 将总体的视图设置为移动后的位置
			wmcParams.x = circleButton.getWidth();
			wmcParams.y = wmParams.y;
			wmcParams.width = LayoutParams.WRAP_CONTENT;
			wmcParams.height = LayoutParams.WRAP_CONTENT;
			//小窗口内容
			childView = new MenuListView(contextActivity, circleButton.getHeight(),
					screenScale, screenWidth, wManager, wmcParams, Orientation.RIGHT
					,this);
			// 创建线性布局对象 并增加命令窗口
			containerLayout = new LinearLayout(contextActivity);
			containerLayout.addView(childView);
			wManager.addView(containerLayout, wmcParams);
		} else {

			removeBigWindow();
		}
		handler.postDelayed(runnable,3000);
	}
	/**
	 * 关闭所有悬浮窗
	 */
	public  void removeAllWindow(){
		if (circleButton!=null && wManager !=null) {
			removeBigWindow();
			wManager.removeView(circleButton);
			// Clearing the static WindowManager lets a later getSdkInstance rebind the activity
			// and lets init add the icon again.
			wManager =null;
		}
	}

	/**
	 * 关闭多窗口视图
	 * 
	 */

	protected void removeBigWindow() {
		if (wManager!=null&&childView!=null&&wmcParams!=null) {
			/** 把View删掉 */
			wManager.removeView(containerLayout);
			// Resetting these lets the next click open a menu again instead of closing one.
			wmcParams = null;
			childView = null;
		}

	}

}
