/*
 * Shows one full-screen tutorial image chosen by the "tutorial" extra and closes when the image is
 * tapped.
 */
package com.fenvatec.ksbao.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.ui.extend.BaseActivity;

public class UITutorial extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the flag already holds false while the base onCreate
		// runs.
		customTitleSupported = false;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_tutorial);
		
		String tutorial = getIntent().getStringExtra("tutorial");
		ImageView ivTutorial = (ImageView) findViewById(R.id.ivTutorial);
		// "login" and "subject" pick their own images; any other value falls through to the
		// sliding image.
		if(tutorial.equals("login")){
			ivTutorial.setBackgroundResource(R.drawable.tutorial_login);	
		}else if(tutorial.equals("subject")){
			ivTutorial.setBackgroundResource(R.drawable.tutorial_subject);
		}else{
			ivTutorial.setBackgroundResource(R.drawable.turorial_sliding);
		}
		ivTutorial.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
