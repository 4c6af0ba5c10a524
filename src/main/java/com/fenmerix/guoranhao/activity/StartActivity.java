/*
 * Launch screen that either shows a consent panel or, after a 3-second wait, opens SpalshActivity
 * or MainActivity depending on stored flags. onCreate reads isFirstSafety: while it is true the
 * panel ll_first is shown and its links open description screens, otherwise a delayed routing
 * message is posted. Accepting stores false and posts the same message with no delay, while
 * declining keeps the flag true and only closes this screen. The handler reads isFirstStart to
 * pick the next screen and finishes this one, and onDestroy removes any routing message still
 * pending.
 */
package com.fenmerix.guoranhao.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.activity.rule.DescToOtherActivity;
import com.fenmerix.guoranhao.activity.rule.DescToSafetyActivity;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;

public class StartActivity extends AppCompatActivity {


    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, so
     * routing runs on the main thread; only messages whose what equals TIAO_ZHUAN_NO_DELAY are
     * acted on.
     */
    Handler handler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if(msg.what == TIAO_ZHUAN_NO_DELAY){
                // A missing value defaults to true, so a fresh install is sent to SpalshActivity
                // rather than MainActivity.
                boolean isfirst = SharedPreferencesUtil.getValue(SharedPreferencesUtil.isFirstStart, true);
                if (isfirst) {
                    startActivity(new Intent(StartActivity.this,SpalshActivity.class));
                } else {
                    startActivity(new Intent(StartActivity.this,MainActivity.class));
                }
                // Finishing here keeps the back button on the next screen from returning to this
                // launch screen.
                finish();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // Drawing the layout under a transparent status bar is done only on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        ll_first = (LinearLayout) findViewById(R.id.ll_first);

        // Defaulting to true keeps the consent panel showing on every launch until btn_agg stores
        // false.
        boolean isFirstSafety = SharedPreferencesUtil.getValue(SharedPreferencesUtil.isFirstSafety, true);
        if (isFirstSafety) {
            ll_first.setVisibility(View.VISIBLE);
            showPrivacyPolicy();
        }else{
            // A returning user who already agreed waits 3000 ms before the handler routes them.
            handler.sendEmptyMessageDelayed(TIAO_ZHUAN_NO_DELAY,3000);
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the pending message stops the handler from starting another activity after this
        // one is destroyed, for example when the user leaves during the 3-second wait.
        handler.removeMessages(TIAO_ZHUAN_NO_DELAY);
        super.onDestroy();
    }


    private LinearLayout ll_first;
    /**
     * The value only has to match between the send calls and the check in the handler.
     */
    private final int TIAO_ZHUAN_NO_DELAY = 3002;
    private void showPrivacyPolicy() {
        TextView tv_policy1 = (TextView) findViewById(R.id.tv_policy1);
        TextView tv_policy2 = (TextView) findViewById(R.id.tv_policy2);
        TextView tv_policy3 = (TextView) findViewById(R.id.tv_policy3);
        TextView tv_policy4 = (TextView) findViewById(R.id.tv_policy4);
        Button btn_can = (Button) findViewById(R.id.btn_can);
        Button btn_agg = (Button) findViewById(R.id.btn_agg);
        tv_policy1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StartActivity.this, DescToSafetyActivity.class);
                // The descType extra tells the target screen which text to show; the four links
                // pass "2", "3", "gaode" and "youmeng".
                intent.putExtra("descType", "2");
                StartActivity.this.startActivity(intent);
            }
        });

        tv_policy2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StartActivity.this, DescToSafetyActivity.class);
                intent.putExtra("descType", "3");
                StartActivity.this.startActivity(intent);
            }
        });

        tv_policy3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StartActivity.this, DescToOtherActivity.class);
                intent.putExtra("descType", "gaode");
                StartActivity.this.startActivity(intent);
            }
        });

        tv_policy4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StartActivity.this, DescToOtherActivity.class);
                intent.putExtra("descType", "youmeng");
                StartActivity.this.startActivity(intent);
            }
        });

        btn_can.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining leaves the flag true, so the panel appears again next launch, and
                // closes this screen without routing anywhere.
                SharedPreferencesUtil.setValue(SharedPreferencesUtil.isFirstSafety,true);
                finish();
            }
        });

        btn_agg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesUtil.setValue(SharedPreferencesUtil.isFirstSafety, false);
                // A delay of 0 queues the message to run after this click returns instead of
                // routing synchronously.
                handler.sendEmptyMessageDelayed(TIAO_ZHUAN_NO_DELAY,0);
            }
        });
    }
}
