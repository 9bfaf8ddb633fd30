/*
 * Keeps one process-wide stack of dialog views, so callers can register a dialog with
 * pushOneDialogView, read the top one, and remove one, several or all of them. The stack is
 * created on the first push, so every method except getLastDialogView checks it for null first.
 * The startDialogView group builds a dialog by reflection from a class or class name, choosing a
 * public constructor by the argument types given, and none of them touches the stack. Reflection
 * failures are printed and swallowed, so callers see no exception.
 */
package com.dornebex.manager;

import android.content.Context;
import android.os.Bundle;

import com.dornebex.base.BaseDialogView;
import com.dornebex.util.SHLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Stack;

/**
 * @brief <p>弹出对话框的管理类</P>
 */
public class SHDialogManager {

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile SHDialogManager shDialogManager;
    /**
     * Null until the first push; Stack.remove(Object) takes the first equal element from the
     * bottom, so a view pushed twice needs two removals.
     */
    private Stack<BaseDialogView> dialogViewStack;

    /*单例模式*/
    public static SHDialogManager getInstance() {
        // The unlocked check skips the lock once the instance exists; the second check inside the
        // lock stops two racing threads from each creating one.
        if (shDialogManager == null) {
            synchronized (SHDialogManager.class) {
                if (shDialogManager == null) {
                    shDialogManager = new SHDialogManager();
                }
            }
        }
        return shDialogManager;
    }

    /**
     * 入栈
     */
    public void pushOneDialogView(BaseDialogView dialogView) {
        // A null dialogView is accepted and pushed as it is.
        if (dialogViewStack == null) {
            dialogViewStack = new Stack<>();
        }
        dialogViewStack.push(dialogView);
        SHLog.i("dialogViewStack size = " + dialogViewStack.size());
    }

    /**
     * 手动 出栈所有对话框
     */
    public void dismissAllDialogView() {
        if (dialogViewStack != null) {
            SHLog.i("dialogViewStack size = " + dialogViewStack.size());
            // Each pass removes the current top, so the loop ends on an empty stack; views are
            // only taken off the stack, and their dismissDialogView is not called.
            while (dialogViewStack.size() > 0) {
                BaseDialogView baseDialogView = getLastDialogView();
                // lastElement yields null only if null was pushed; popOneDialogView ignores null,
                // so without this break the loop would never end.
                if (baseDialogView == null) {
                    break;
                }
                popOneDialogView(baseDialogView);
            }
        }
    }

    /**
     * 获得栈顶对话框
     */
    public BaseDialogView getLastDialogView() {
        // No guard: this throws NullPointerException before the first push and
        // NoSuchElementException on an empty stack, so callers must know the stack is non-empty.
        return dialogViewStack.lastElement();
    }

    /**
     * 获取Stack的大小
     */
    public int getDialogViewStackSize() {
        if (dialogViewStack != null) {
            SHLog.i("dialogViewStack size = " + dialogViewStack.size());
            return dialogViewStack.size();
        }
        return 0;
    }

    /**
     * 通过反射创建对话框
     */
    public void startDialogView(Context context, Class pDialogViewClass) {
        SHLog.i("startDialogView = " + pDialogViewClass);
        try {
            // Only a public constructor taking exactly one Context matches; the new instance is
            // logged and no reference to it is kept here.
            Constructor constructor = pDialogViewClass.getConstructor(Context.class);
            Object dialogView = constructor.newInstance(context);
            SHLog.i("startDialogView = " + dialogView.getClass().getName());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过反射创建对话框并返回
     */
    public BaseDialogView startDialogViewFeedbackView(Context context, Class pDialogViewClass) {
        SHLog.i("startDialogView = " + pDialogViewClass);
        try {
            Constructor constructor = pDialogViewClass.getConstructor(Context.class);
            Object dialogView = constructor.newInstance(context);
            SHLog.i("startDialogView = " + dialogView.getClass().getName());
            // The same lookup as startDialogView(Context, Class), but the instance is returned; a
            // class that is not a BaseDialogView throws an uncaught ClassCastException here, and
            // null means construction failed.
            return (BaseDialogView) dialogView;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 通过反射创建带参数的对话框
     */
    public void startDialogView(Context context, Class pDialogViewClass, Bundle parameter) {
        SHLog.i("startDialogView = " + pDialogViewClass);
        try {
            // Needs a public (Context, Bundle) constructor; a null parameter is passed to it as
            // null.
            Constructor constructor = pDialogViewClass.getConstructor(Context.class, Bundle.class);
            Object dialogView = constructor.newInstance(context, parameter);
            SHLog.i("startDialogView = " + dialogView.getClass().getName());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过反射创建带int参数的对话框
     */
    public void startDialogView(Context context, Class pDialogViewClass, int styleResid) {
        SHLog.i("startDialogView = " + pDialogViewClass);
        try {
            // int.class matches only a constructor declaring primitive int, not Integer;
            // newInstance unboxes the boxed styleResid.
            Constructor constructor = pDialogViewClass.getConstructor(Context.class, int.class);
            Object dialogView = constructor.newInstance(context, styleResid);
            SHLog.i("startDialogView = " + dialogView.getClass().getName());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过类名反射创建对话框
     */
    public void startDialogViewWithViewName(Context context, String pViewName) {
        SHLog.i("startDialogView = " + pViewName);
        try {
            // pViewName must be a fully qualified name that Class.forName can load, or the
            // ClassNotFoundException branch is taken.
            Constructor constructor = Class.forName(pViewName).getConstructor(Context.class);
            Object dialogView = constructor.newInstance(context);
            SHLog.i("startDialogView = " + dialogView.getClass().getName());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 出栈
     */
    public void dismissDialogView(BaseDialogView dialogView) {
        // Unlike popOneDialogView, this also calls the view's own dismissDialogView; if the view
        // is not on the stack, remove changes nothing but dismissDialogView still runs.
        if (dialogViewStack != null && dialogViewStack.size() > 0 && dialogView != null) {
            SHLog.i("dialogView = " + dialogView.getClass().getName());
            dialogViewStack.remove(dialogView);
            dialogView.dismissDialogView();
        }
    }

    /**
     * 出栈
     */
    public void popOneDialogView(BaseDialogView dialogView) {
        // Removes the view from the stack only; nothing is called on the view itself.
        if (dialogViewStack != null && dialogViewStack.size() > 0 && dialogView != null) {
            SHLog.i("dialogView = " + dialogView.getClass().getName());
            dialogViewStack.remove(dialogView);
        }
    }

    /**
     * 获取以及出栈
     */
    public void popMultipleDialogView(int count) {
        if (dialogViewStack != null) {
            SHLog.i("dialogViewStack size = " + dialogViewStack.size());
            // A view is popped only while the stack is bigger than the remaining count, so the
            // last view is never taken: size 5, count 2 pops at 5>2 and 4>1, leaving 3; size 2,
            // count 2 skips 2>2, then pops at 2>1, leaving 1.
            while (count > 0) {
                if (dialogViewStack.size() > count) {
                    BaseDialogView lastDialogView = getLastDialogView();
                    if (lastDialogView == null) {
                        break;
                    }
                    popOneDialogView(lastDialogView);
                }
                count--;
            }
        }
    }


}
