/*
 * Trampoline activity: launch starts it in a fresh task with the old task cleared, and onCreate
 * starts the screen chosen by the action extra and then finishes itself. ACTION_EXIT starts
 * nothing, so the cleared task is simply left empty.
 */
package com.telrevex.cloud.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telrevex.cloud.ui.login.LoginRegisterActivity;
import com.telrevex.cloud.ui.main.MainActivity;

/**
 * 跳板界面：清空任务栈后进入主界面(1)、退出程序(2)或回到登录入口(3)。
 */
public class RootActivity extends Activity {

    public static final int ACTION_MAIN = 1;
    public static final int ACTION_EXIT = 2;
    public static final int ACTION_LOGIN = 3;

    private static final String EXTRA_ACTION = "action";

    public static void launch(Activity activity, int action) {
        Intent intent = new Intent(activity, RootActivity.class);
        intent.putExtra(EXTRA_ACTION, action);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or unknown action behaves like ACTION_EXIT: nothing is started and only finish
        // runs.
        switch (getIntent().getIntExtra(EXTRA_ACTION, ACTION_EXIT)) {
            case ACTION_MAIN:
                startActivity(new Intent(this, MainActivity.class));
                break;
            case ACTION_LOGIN:
                startActivity(new Intent(this, LoginRegisterActivity.class));
                break;
        }
        finish();
    }
}
