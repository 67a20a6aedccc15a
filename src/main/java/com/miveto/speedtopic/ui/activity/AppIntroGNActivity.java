/*
 * Shows a titled screen whose top-left image closes it and whose open button launches
 * CpAdActivity, passing nothing to the new screen.
 */
package com.miveto.speedtopic.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.ui.base.BaseActivity;

public class AppIntroGNActivity extends BaseActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_gn);
        // Both init steps must follow setContentView, because they look up views in the inflated
        // layout and findViewById would return null before it.
        initTitle();
        initListeners();
    }

    private void initTitle(){
        TextView tvTopTitle = (TextView) this.findViewById(R.id.tvTopTitle);
        tvTopTitle.setText("晚安世界");
    }

    private void initListeners(){
        this.findViewById(R.id.ivTopLeftImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() is not called, so going back from CpAdActivity returns to this screen.
                startActivity(new Intent(context, CpAdActivity.class));
            }
        });
    }
}
