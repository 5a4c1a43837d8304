/*
 * Shows the user agreement string inside the shared tips layout.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.dashengzhangyou.pykf.xuzhou.R;

public class UserAgreementActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_tips);
		// The layout's text view id is used as it is spelled in the resources.
		TextView tv_cotent = (TextView) this.findViewById(R.id.tv_cotent);
		tv_cotent.setText(R.string.user_agreement);
	}
	
}
