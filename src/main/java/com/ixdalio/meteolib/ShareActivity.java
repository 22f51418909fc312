package com.ixdalio.meteolib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Offers the text of the extra "text" to the apps that can share plain text, then finishes.
 */
public class ShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("text"));
		startActivity(Intent.createChooser(intent, getString(R.string.option_share)));

		finish();
	}

}
