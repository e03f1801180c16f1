/*
 * Shows the signed-in user's profile and offers a logout. Most fields come from the application's
 * user info entity, while the user code is read from the "USER" preferences. Logout asks for
 * confirmation before opening LoginActivity and closing this screen.
 */
package com.bririlor.app.main.student;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bririlor.app.R;
import com.bririlor.app.base.BaseActivity;

/**
 * 学生个人中心
 */
public class PersonalActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Opened before setContentView only to fetch the saved login code shown below.
		SharedPreferences sp = getSharedPreferences("USER", Context.MODE_PRIVATE);
		
		setContentView(R.layout.activity_personal_settings);

		TextView title=(TextView) findViewById(R.id.title);
		TextView tv_code=(TextView) findViewById(R.id.tv_code);
		TextView tv_username=(TextView) findViewById(R.id.tv_username);
		TextView tv_name=(TextView) findViewById(R.id.tv_name);
		TextView tv_role=(TextView) findViewById(R.id.tv_role);
		TextView tv_sexy=(TextView) findViewById(R.id.tv_sexy);
		Button btn_exit=(Button) findViewById(R.id.btn_exit);

		title.setText("个人信息");
		tv_code.setText(app.getUserInfoEntity().getUserFlow());
		// Shows "0" if no userCode was ever saved in this preference file.
		tv_username.setText(sp.getString("userCode", "0"));
		tv_name.setText(app.getUserInfoEntity().getUserName());
		tv_role.setText(app.getUserInfoEntity().getRoleName());
		tv_sexy.setText(app.getUserInfoEntity().getUserSex());

		btn_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(PersonalActivity.this).setTitle("系统提示").setMessage("确定要注销吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Confirming starts the login screen and finishes this activity,
								// so Back does not return to the profile.
								Intent intent = new Intent(PersonalActivity.this, LoginActivity.class);
								startActivity(intent);
								finish();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling only closes the dialog and changes nothing else.
						dialog.dismiss();
					}
				}).show();
			}
		});
	}
}
