/*
 * Help screen: it logs a view of itself to the app's default Google Analytics tracker, then shows
 * the help pages in a swipeable pager fed by a fragment adapter. Going back plays a slide
 * animation.
 */
package es.galmelix.iboe;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import es.galmelix.iboe.custom.HelpFragmentPagerAdapter;

public class HelpActivity extends FragmentActivity {
	
     @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Google analytics init
		GoogleAnalytics ga = GoogleAnalytics.getInstance(this.getApplicationContext());
		Tracker defaultTracker = ga.getDefaultTracker();
		
		defaultTracker.trackView(getString(R.string.screen_ayuda));
		
		// The layout has to be set before findViewById runs, or the pager lookup below would
		// return null.
		setContentView(R.layout.help);
		
		HelpFragmentPagerAdapter helpFragmentPagerAdapter =
			    new HelpFragmentPagerAdapter(getSupportFragmentManager(), this);
		
		ViewPager viewPager = (ViewPager) findViewById(R.id.help_pager);
		        viewPager.setAdapter(helpFragmentPagerAdapter);
    }

     @Override
     public void onBackPressed() {
    	 super.onBackPressed();
    	 /*
    	  * Animación 
    	  */
    	 overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right_reverse);
    	}
}
