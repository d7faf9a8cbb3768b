/*
 * Shows an upgrade screen with a button that opens a store page for another app through an
 * ACTION_VIEW intent. If starting that activity throws, a toast is shown instead.
 */
package com.pelnotra.mediaplayer.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.pelnotra.mediaplayer.R;

public class UpgradeActivity extends Activity{

	private Button btnUpgrade;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upgrade);
		
		btnUpgrade = (Button) findViewById(R.id.btnUpgrade);
		btnUpgrade.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Any exception, such as no installed app being able to open the link, is caught
				// and reported with a long toast, so the app does not crash.
				try{
					
					Intent pro = new Intent(Intent.ACTION_VIEW);
					pro.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.pelnotra.audioplayer"));
					startActivity(pro);
					
				}catch(Exception e){
					
					Toast.makeText(getApplicationContext(), "An error has occurred, sorry for the inconveniences.", Toast.LENGTH_LONG).show();
					
				}
			}
		});
	}

}
