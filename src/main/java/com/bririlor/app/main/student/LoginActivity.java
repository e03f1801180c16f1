/*
 * Shows a login form prefilled with the name and password held by app. On a tap it checks that
 * both fields are filled and posts them as userCode and userPasswd. On success it stores the
 * returned user info in app, saves both fields in the USER preferences and opens the teacher or
 * the student home screen depending on the role.
 */
package com.bririlor.app.main.student;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bririlor.app.R;
import com.bririlor.app.base.BaseActivity;
import com.bririlor.app.bean.student.UserInfoData;
import com.bririlor.app.util.Utils;

import org.apache.http.HttpStatus;

import java.util.HashMap;
import java.util.Map;

import teacher.com.bririlor.app.main.SlidingActivity_T;

public class LoginActivity extends BaseActivity{
    private AQuery activityQuery;

    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
	    activityQuery = new AQuery(this);
	    getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initView();
	}
    
    private void initView() {
		// Prefills the fields from the values app holds, so saved credentials need no retyping.
		activityQuery.id(R.id.username).text(app.getUserName());
		activityQuery.id(R.id.password).text(app.getPassWord());
		activityQuery.id(R.id.login).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String username = activityQuery.id(R.id.username).getText().toString();
				String password=activityQuery.id(R.id.password).getText().toString();
                // The name is checked before the password, so only one message shows at a time.
                if(TextUtils.isEmpty(username)) {  
                	Toast.makeText(LoginActivity.this, "请输入用户名", Toast.LENGTH_LONG).show();
                } else if(TextUtils.isEmpty(password)) {  
                	Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_LONG).show();
                }else{
                	Map<String, Object> params = new HashMap<String, Object>();
                	params.put("userCode", username);
                	params.put("userPasswd", password);
                	AjaxCallback<UserInfoData> callback = new AjaxCallback<UserInfoData>() {
    					@Override
    					public void callback(String url, UserInfoData responseData,
    							AjaxStatus status) {
    						// Success needs a parsed body, HTTP 200 and resultId 200; anything
    						// else falls to the toast branch.
    						if(responseData != null && status.getCode() ==  HttpStatus.SC_OK&&responseData.getResultId()==200) {
    							app.setUserInfoEntity(responseData.getUserInfo());
    							// commit writes synchronously before the next screen starts.
    							SharedPreferences sp=getSharedPreferences("USER", MODE_PRIVATE);
    							SharedPreferences.Editor editor = sp.edit();
    							editor.putString("userCode",username);
    							editor.putString("userPasswd",password);
    							editor.commit();
    							// Only the exact role value Teacher goes to the teacher screen;
    							// any other role, null included, goes to the student screen.
    							if("Teacher".equals(responseData.getUserInfo().getRoleId())){
    								//跳转到老师角色页面
    								startActivity(new Intent(LoginActivity.this, SlidingActivity_T.class));
    								// Finishing removes the login screen, so back from the home
    								// screen does not return here.
    								finish();
    							}else{
    								//跳转到学生角色页面
    								startActivity(new Intent(LoginActivity.this, SlidingActivity.class));
    								finish();
    							}
    						} else {
    							if(responseData!=null)
    								Toast.makeText(LoginActivity.this, responseData.getResultType(), Toast.LENGTH_LONG).show();
    							else
    								Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_LONG).show();
    						}
    					}


    				};
    				callback.url("https://hospital.example/pdapp/res/nfyy/login").type(UserInfoData.class)
    				.method(AQuery.METHOD_POST).params(params);
    				// Shows a loading dialog while the POST runs.
    				activityQuery.progress(Utils.createDialog(LoginActivity.this, "正在加载中")).transformer(t)
    				.ajax(callback);
                }
				
			}
		});
		
	}


}
