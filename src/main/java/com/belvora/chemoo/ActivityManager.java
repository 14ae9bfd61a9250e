/*
 * Keeps a process-wide stack of activities so that any code can reach the newest one or finish one
 * activity, the first of a class, or all of them. The stack is static and is only created by
 * addActivity, so addActivity must run before any other method here touches it.
 */
package com.belvora.chemoo;

import android.app.Activity;

import java.util.Stack;

/**
 * <pre>
 *     desc   : Activity管理类
 * </pre>
 */
public class ActivityManager {
    private static Stack<Activity> actStack;
    private static ActivityManager instance;

    private ActivityManager() {

    }

    public static ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    // 添加
    public void addActivity(Activity activity) {
        if (actStack == null) {
            actStack = new Stack<Activity>();
        }
        actStack.add(activity);
    }

    // 获取当前
    public Activity getCurrentActivity() {
        return actStack.lastElement();
    }

    // 结束当前
    public void finishActivity() {
        Activity activity = actStack.lastElement();
        finishActivity(activity);
    }

    // 移除指定的Activity
    public void removeActivity(Activity activity) {
        if (activity != null) {
            actStack.removeElement(activity);
        }
    }

    // 结束指定Activity
    public void finishActivity(Activity activity) {
        if (activity != null) {
            actStack.remove(activity);
            activity.finish();
        }
    }

    // 结束指定类名的Activity
    public void finishActivity(Class<?> cls) {
        Activity act = null;
        // Searches from the bottom of the stack and stops at the first activity whose class is
        // exactly cls, so subclasses don't match. With no match, finishActivity gets null and does
        // nothing.
        for (Activity activity : actStack) {
            if (activity.getClass().equals(cls)) {
                act = activity;
                break;
            }
        }
        finishActivity(act);
    }

    // 结束所有
    public void finishAllActivity() {
        // The size is read once before the loop; finish() is called on each non-null entry, but
        // the entries are not removed one by one.
        for (int i = 0, size = actStack.size(); i < size; i++) {
            if (null != actStack.get(i)) {
                actStack.get(i).finish();
            }
        }
        // Clearing after the loop drops every reference at once, including any null entries that
        // were skipped.
        actStack.clear();
    }
}
