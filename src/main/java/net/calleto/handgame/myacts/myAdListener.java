/*
 * Ad listener whose callbacks are empty, so missing or prepared ads trigger nothing.
 */
package net.calleto.handgame.myacts;

import com.valuepotion.sdk.AdContainer;
import com.valuepotion.sdk.AdListener;

public class myAdListener implements AdListener {

	@Override
	public void adNotFound() {
		
	}
	
	public void onCreate() {
	}

	@Override
	public void adPrepared(AdContainer adContainer) {
		
	}

}
