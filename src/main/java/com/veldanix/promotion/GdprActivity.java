/*
 * Shows a consent screen sized to 85% of the display, with HTML terms and link text, and records
 * the player's choice when the play button is tapped. The choice is saved as the string "true" or
 * "false" under playerOptin, in the same package-named ".promotion" preference file that
 * GdprHelper reads, and then the screen closes with a fade. Back presses are swallowed, so the
 * play button is the only way this class closes itself.
 */
package com.veldanix.promotion;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class GdprActivity extends Activity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.gdpr);
		// The rights description stays hidden until the my_rights view is clicked.
		findViewById(R.id.my_rights_description_view).setVisibility(View.INVISIBLE);
		((TextView)findViewById(R.id.user_terms)).setText(Html.fromHtml(getResources().getString(R.string.gdpr_breaf_terms)));
		((TextView)findViewById(R.id.user_terms)).setMovementMethod(LinkMovementMethod.getInstance());
		((TextView)findViewById(R.id.gdpr_links)).setText(Html.fromHtml(getResources().getString(R.string.gdpr_links)));
		((TextView)findViewById(R.id.gdpr_links)).setMovementMethod(LinkMovementMethod.getInstance());
		((TextView)findViewById(R.id.my_rights)).setText(Html.fromHtml(getResources().getString(R.string.gdpr_know_my_rights)));

		// This runs after setContentView because it resizes a view that exists only once the
		// layout is inflated.
		setLayoutParams();
	}
	private void setLayoutParams(){
		RelativeLayout relative = findViewById(R.id.content_view);
		// The cast needs content_view's parent to be a FrameLayout; any other parent throws
		// ClassCastException.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) relative.getLayoutParams();
		Display display = getWindowManager().getDefaultDisplay();
	    int width = display.getWidth();  // deprecated
	    int height = display.getHeight();  // deprecated
	    // For example, a 1080 by 1920 display gives a 918 by 1632 box, with the int cast dropping
	    // any fraction.
	    layoutParams.width = (int) (width*0.85);
	    layoutParams.height = (int) (height*0.85);
	    layoutParams.gravity = Gravity.CENTER;
	    relative.setLayoutParams(layoutParams);
	}
    public void OnClick(View view)
    {
    	if (view.getId() == R.id.my_rights){
    		findViewById(R.id.my_rights).setVisibility(View.INVISIBLE);
    		findViewById(R.id.my_rights_description_view).setVisibility(View.VISIBLE); 
    	}else if (view.getId() == R.id.play_button)
        {
            // An unchecked box saves "false", which GdprHelper then reports as opted out.
            boolean optIn =  ((CheckBox)findViewById(R.id.optin_choice)).isChecked();
            savePlayerPreference(optIn);
            finish();
            overridePendingTransition(0, R.anim.fade_out);
        }
    }
    @Override
	public void onBackPressed() {
	}
    
    private void savePlayerPreference(boolean optin)
    {
        SharedPreferences app_preferences = this.getSharedPreferences(this.getPackageName() + ".promotion", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = app_preferences.edit();
    	editor.putString("playerOptin", optin + "");
    	editor.commit();
    }
}
