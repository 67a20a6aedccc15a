/*
 * Shows a loading dialog and calls a_2.a().a(context, a_2.c) once on create and again on each
 * press of the show button; the dialog is dismissed whenever the activity pauses or is destroyed.
 */
package com.miveto.speedtopic.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.ui.base.BaseActivity;
import com.miveto.speedtopic.widget.LoadingDialog;
import com.meetljcp.gn.a_2;

public class CpAdActivity extends BaseActivity
{
    /**
     * Created once in onCreate and reused by the show button, so onPause and onDestroy only have
     * this one instance to dismiss.
     */
    LoadingDialog adDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cp_ad);

        adDialog = new LoadingDialog(context,"");
        adDialog.show();


        a_2.a().a(context,a_2.c);

        initTitle();
        initListeners();
    }

    private void initTitle(){
        TextView tvTopTitle = (TextView) this.findViewById(R.id.tvTopTitle);
        tvTopTitle.setText("游戏推荐");
    }

    private void initListeners(){
        this.findViewById(R.id.ivTopLeftImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_show).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                adDialog.show();
                a_2.a().a(context,a_2.c);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The isShowing check skips dismissing a dialog that onPause already closed.
        if(adDialog!=null&&adDialog.isShowing()){
            adDialog.dismiss();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Pausing, for example when another screen comes to the front, hides the dialog, and only
        // the show button brings it back.
        if(adDialog!=null&&adDialog.isShowing()){
            adDialog.dismiss();
        }
    }
}
