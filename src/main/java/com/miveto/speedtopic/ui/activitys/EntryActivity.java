package com.miveto.speedtopic.ui.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.ui.activity.LoginActivity;
import com.miveto.speedtopic.ui.base.BaseActivity;

/**
 * First screen of a new user: register with a name, log in, or look around as a tourist.
 */
public class EntryActivity extends BaseActivity {

    private EditText edtName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry);

        edtName = (EditText) findViewById(R.id.edt_name);

        findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerAction();
            }
        });
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, LoginActivity.class));
            }
        });
        findViewById(R.id.tv_tourist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, TouristInfoActivity.class));
            }
        });
    }

    /**
     * The name cannot be changed on the later screens, so the rule of RegisterCreateInfoActivity
     * (two characters or more) is checked here.
     */
    private void registerAction() {
        String name = edtName.getText().toString().trim();
        if (name.length() < 2) {
            Toast.makeText(context, "请输入名称,2个字以上", Toast.LENGTH_SHORT).show();
            return;
        }
        startActivity(RegisterCreateInfoActivity.createIntent(context, name));
    }
}
