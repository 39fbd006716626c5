/*
 * Shows three check boxes for notification, sound and vibration, sets their starting state from
 * the first stored Reg row, and writes each change back through DbDataOperation.updateReg. Each
 * listener changes only a few flag slots; every call uses the same fixed 99 or null values
 * elsewhere. Turning sound or vibration off also unchecks the notification box, and the
 * notification listener calls JPushInterface resumePush or stopPush. A stored flag of 1 shows a
 * box unchecked, and any other value shows it checked.
 */
package com.zennetra.yy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.zennetra.yy.R;
import com.zennetra.yy.bean.Reg;
import com.zennetra.yy.sqlite.DbDataOperation;

import java.util.ArrayList;

/**
 * 消息提醒设置（通知、声音、振动）
 */
public class TixingActivity extends Activity implements View.OnClickListener {


    private ContentResolver resolver;
    private Button backButton;
    /**
     * Rows read in onCreate; only index 0 is used, so init relies on the list holding at least one
     * row.
     */
    private ArrayList<Reg> Reg = new ArrayList<Reg>();
    private CheckBox btnSound;
    private CheckBox btnVibrate;
    private CheckBox btnnotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tixingshezhi);
        resolver = getContentResolver();
        Reg = DbDataOperation.getReg(resolver);
        // Without a stored row init is skipped, so the boxes keep their layout state, get no
        // listeners, and the back button does nothing.
        if (Reg.size() > 0) {
            init();
        } else {
            Toast.makeText(this, "请先登陆！", Toast.LENGTH_LONG).show();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void init() {
        backButton = (Button) this.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        btnSound = (CheckBox) this.findViewById(R.id.btn_Sound);
        btnVibrate = (CheckBox) this.findViewById(R.id.btn_Vibrate);
        btnnotification = (CheckBox) this.findViewById(R.id.btn_notification);
        // Unchecking stores 1 and checking stores 0 in the tenth value after the resolver. The
        // setChecked call on the same box matches its current state, so it does not fire this
        // listener again.
        btnnotification
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {

                        if (!isChecked) {
                            btnnotification.setChecked(false);
                            DbDataOperation.updateReg(resolver, 1, 99, 99,
                                    null, null, null, null, 99, 99, 1, 99, 99,
                                    99, 99, 99, null);
                            JPushInterface
                                    .resumePush(getApplicationContext());
                        } else {
                            btnnotification.setChecked(true);
                            DbDataOperation
                                    .updateReg(resolver, 1, 99, 99, null, null,
                                            null, null, 99, 99, 0, 99, 99, 99,
                                            99, 99, null);
                            JPushInterface.stopPush(getApplicationContext());
                        }
                    }
                });

        btnSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (!isChecked) {
                    btnSound.setChecked(false);
                    // If the notification box was checked, this fires its listener first, so its
                    // write and push call run before the updateReg below. The updateReg then
                    // writes 1 to the notification slot and 1 to the sound slot, which is the
                    // eleventh value.
                    btnnotification.setChecked(false);
                    DbDataOperation.updateReg(resolver, 1, 99, 99, null, null,
                            null, null, 99, 99, 1, 1, 99, 99, 99, 99, null);
                } else {
                    btnSound.setChecked(true);
                    // Checking sound leaves the notification box alone: it puts 99 in the
                    // notification slot and 0 in the sound slot.
                    DbDataOperation.updateReg(resolver, 1, 99, 99, null, null,
                            null, null, 99, 99, 99, 0, 99, 99, 99, 99, null);
                }
            }
        });
        btnVibrate
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (!isChecked) {
                            btnVibrate.setChecked(false);
                            // Same pattern as sound: unchecking writes 1 to the notification slot
                            // and to the vibration slot, the twelfth value, after the notification
                            // listener has run.
                            btnnotification.setChecked(false);
                            DbDataOperation.updateReg(resolver, 1, 99, 99,
                                    null, null, null, null, 99, 99, 1, 99, 1,
                                    99, 99, 99, null);
                        } else {
                            btnVibrate.setChecked(true);
                            DbDataOperation.updateReg(resolver, 1, 99, 99,
                                    null, null, null, null, 99, 99, 99, 99, 0,
                                    99, 99, 99, null);
                        }
                    }
                });

        // The listeners are attached before these calls, so any call that changes a box's state
        // fires that box's listener, with its database write, just as a tap would.
        if (Reg.get(0).getRisnotification() == 1) {
            btnnotification.setChecked(false);
        } else {
            btnnotification.setChecked(true);
        }

        if (Reg.get(0).getRisSound() == 1) {
            btnSound.setChecked(false);
        } else {
            btnSound.setChecked(true);
        }
        if (Reg.get(0).getRisVibrate() == 1) {
            btnVibrate.setChecked(false);
        } else {
            btnVibrate.setChecked(true);
        }
    }


    /**
     * Only the back button is registered with this listener, and it closes the screen.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;


        }
    }


    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

}
