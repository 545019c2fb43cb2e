/*
 * Lets a logged-in user change their password. onCreate shows a progress dialog and starts a
 * worker thread that looks up the views. That thread then sends message 1, and the UI-thread
 * handler runs InitActivity, which checks the login and wires the buttons. On confirm, the input
 * is checked locally, and postNewPassword runs on a second worker thread. Its result is posted
 * back through the same handler, and a result of "t" counts as success.
 */
package com.lanletro.ui.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanletro.entity.account.Setting;
import com.lanletro.entity.reserve.ReserveConnectServer;
import com.lanletro.ui.R;
import com.lanletro.ui.reserve.MainTab;

/**
 * 密码修改页面
 */
public class AccountPassword extends Activity {
    private Button head_desktop, head_back;
    private EditText editTextMobile, editTextOldPwd, editTextNewPwd1, editTextNewPwd2;
    private Button buttonConfirm;
    private ProgressDialog progressDialog;
    private Setting userInfo;
    /**
     * Reassigned by each RunProgressDialog call; the worker threads use whichever handler is
     * current when they post.
     */
    private Handler handler;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_password);
        // Creates the handler before the thread that sends message 1 through it.
        RunProgressDialog();
        new Thread() {
            @Override
            public void run() {
                try {
                    InitVariable();
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void InitVariable() {
        head_desktop = (Button) findViewById(R.id.head_desktop);
        head_back = (Button) findViewById(R.id.head_back);
        buttonConfirm = (Button) findViewById(R.id.buttonConfirm);
        editTextMobile = (EditText) findViewById(R.id.editTextMobile);
        editTextOldPwd = (EditText) findViewById(R.id.editTextOldPwd);
        editTextNewPwd1 = (EditText) findViewById(R.id.editTextNewPwd1);
        editTextNewPwd2 = (EditText) findViewById(R.id.editTextNewPwd2);
    }

    private void InitActivity() {
        try {
            userInfo = Setting.getInstance();
            // A user counts as logged in only if member is at least 1 and name is set; otherwise a
            // toast is shown and finish is called.
            if (userInfo.member < 1 || userInfo.name == null) {
                AlertDialogShowSth(getResources().getString(R.string.请先登录));
                finish();
            }
        } catch (Exception e1) {
            AlertDialogShowSth(getResources().getString(R.string.请先登录));
            finish();
        }

        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strMobile = editTextMobile.getText().toString();
                String strOldPwd = editTextOldPwd.getText().toString();
                String strNewPwd1 = editTextNewPwd1.getText().toString();
                String strNewPwd2 = editTextNewPwd2.getText().toString();
                // Only the mobile field and the two new-password fields must be non-blank after
                // trimming; the old password may be empty.
                if (editTextMobile.getText().toString().trim().equals("") || editTextNewPwd1.getText().toString().trim().equals("")
                        || editTextNewPwd2.getText().toString().trim().equals("")) {
                    AlertDialogShowSth(getResources().getString(R.string.请填写完整));
                } else {
                    // The mobile number must match the logged-in user's name exactly, with no
                    // trimming, so "138 " does not match "138".
                    if (!userInfo.name.equals(strMobile)) {
                        AlertDialogShowSth(getResources().getString(R.string.请输入正确的登录手机号));
                    } else if (!strNewPwd1.equals(strNewPwd2)) {
                        AlertDialogShowSth(getResources().getString(R.string.两次输入的新密码不一致));
                        editTextNewPwd1.setText("");
                        editTextNewPwd2.setText("");
                    } else {
                        // Shows the progress dialog again and installs a fresh handler before the
                        // network call starts.
                        RunProgressDialog();
                        new Thread() {
                            @Override
                            public void run() {
                                // The typed strings are captured as effectively final locals, so
                                // later edits to the fields do not change what is sent.
                                final String strResult = ReserveConnectServer.postNewPassword(strMobile, strOldPwd, strNewPwd1);
                                // post runs the runnable on the handler's UI thread, so
                                // handleMessage is skipped and the dialog is dismissed here
                                // directly.
                                handler.post(new Runnable() {
                                    public void run() {
                                        progressDialog.dismiss();
                                        // Only the exact result "t" counts as success, and only
                                        // then does the screen close; any other value leaves the
                                        // form open with an error toast.
                                        if (strResult.equals("t")) {
                                            AlertDialogShowSth(getResources().getString(R.string.密码修改成功));
                                            finish();
                                        } else
                                            AlertDialogShowSth(getResources().getString(R.string.修改密码出错));
                                    }
                                });
                            }
                        }.start();
                    }
                }

            }
        });

        head_desktop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AccountPassword.this, MainTab.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        head_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back just closes this screen and returns to the previous activity, unlike the
                // menu screen's exit prompt.
                finish();
            }
        });
    }

    private void AlertDialogShowSth(String strSTH) {
        Toast.makeText(this, strSTH, Toast.LENGTH_LONG).show();
    }

    /**
     * Called twice: from onCreate to receive message 1, and from the confirm click, where only its
     * dialog matters because the result arrives by post.
     */
    private void RunProgressDialog() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        InitActivity();
                        break;
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.请稍等));
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }
}
