/*
 * Displays the static statement layout and does nothing else.
 */
package com.lanrolor.emarket;

import android.app.Activity;
import android.os.Bundle;

public class StatementActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_statement);
	}
}
