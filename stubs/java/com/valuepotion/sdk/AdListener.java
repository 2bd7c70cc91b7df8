/*
 * Stand-in for the ValuePotion ad service's listener of an ad request.
 */
package com.valuepotion.sdk;

public interface AdListener {
	void adPrepared(AdContainer adContainer);

	void adNotFound();
}
