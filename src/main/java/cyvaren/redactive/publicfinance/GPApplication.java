/*
 * Sets up the application: runs the base setup first, then installs a LiveURLFormatter and sets
 * the single-click scrapbook button flag to false.
 */
package cyvaren.redactive.publicfinance;

import com.sellanix.BaseGPApplication;
import com.sellanix.LiveURLFormatter;

public class GPApplication extends BaseGPApplication {
	@Override
	public void onCreate() {
		super.onCreate();
		urlFormatter = new LiveURLFormatter();
		SHOW_SINGLE_CLICK_SCRAPBOOK_BUTTON_IN_PAGEVIEW = false;
	}
}
