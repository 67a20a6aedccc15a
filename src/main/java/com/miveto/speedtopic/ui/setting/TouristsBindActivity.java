/*
 * Collects an email and password from two text fields and checks them locally. If they pass, it
 * POSTs them with the common body parameters to the API's tourists_bind_account path. onCreate
 * must read the API URL from SessionManager and look up both fields before the submit listener can
 * reach submitBind, because submitBind reads all three. The outcome is left to
 * TouristsBindCallback, which is given this activity and the email.
 */
package com.miveto.speedtopic.ui.setting;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.a_2;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.ui.base.BaseActivity;
import com.miveto.speedtopic.util.EmailValidator;
import com.miveto.speedtopic.util.RequestParams;
import com.miveto.speedtopic.util.SessionManager;
import com.miveto.speedtopic.util.StringUtils;

public class TouristsBindActivity extends BaseActivity {
    private    EditText emailEdit, passwordEdit;
    private  SessionManager sessionManager;
    private  String serverUrl;

    /** 提交账号绑定 */
    final void submitBind() {
        // Both values are trimmed, so surrounding spaces neither count toward the length limit nor
        // get sent.
        final String email = emailEdit.getText().toString().trim();
        final String password = passwordEdit.getText().toString().trim();

        // 验证表单数据
        if (StringUtils.isEmpty(email)) {
            Toast.makeText(this, "请输入邮箱", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isEmpty(password)) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!EmailValidator.isValid(email)) {
            Toast.makeText(this, "请输入正确邮箱地址", Toast.LENGTH_SHORT).show();
            return;
        }
        int passwordLength = password.length();
        // Both bounds are inclusive: 5 and 15 characters pass, while 4 or 16 fail.
        if (passwordLength < 5 || passwordLength > 15) {
            Toast.makeText(this, "密码长度5~15位", Toast.LENGTH_SHORT).show();
            return;
        }

        // 发送请求到服务器
        String url = serverUrl + "tourists_bind_account";
        RequestParams params = new RequestParams();
        params.addBodyParam("email", email);
        params.addBodyParam("password", password);
        params.addCommonBodyParams(context);

        new a_2().a(com.a.a.c.b.d.POST, url, params, new TouristsBindCallback(this, email));
    }

    private void initViews() {
        // 设置标题
        TextView tvHeaderTitle = (TextView) findViewById(R.id.tvTopTitle);
        tvHeaderTitle.setText("设置账号和密码");

        emailEdit = (EditText) findViewById(R.id.edt_email);
        passwordEdit = (EditText) findViewById(R.id.edt_password);
    }

    private  void initListeners() {
        // 设置返回和提交触发器
        findViewById(R.id.ivTopLeftImg).setOnClickListener(
                new TouristsBackListener(this));
        findViewById(R.id.btn_submit).setOnClickListener(
                new TouristsSubmitListener(this));
    }

    /** 初始化变量、活动视图和获取数据 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tourists_bind);

        // 获取缓存数据
        sessionManager = SessionManager.getInstance(this);
        // Read once here; submitBind only appends the path to it, so it has to be set before any
        // submit.
        serverUrl = sessionManager.getApiUrl();

        // 初始化活动视图
        initViews();
        initListeners();
    }
}
