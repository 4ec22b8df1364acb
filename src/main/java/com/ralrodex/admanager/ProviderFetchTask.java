/*
 * Runs fetchProviders with the fetching flag raised; fetched becomes true only when that call
 * returns without throwing.
 */
package com.ralrodex.admanager;

/**
 * Downloads the app wall providers once; a failure leaves the list for a later try.
 */
class ProviderFetchTask implements Runnable {
	@Override
	public void run() {
		ShowAppWall.fetching = true;
		try {
			ShowAppWall.fetchProviders();
			ShowAppWall.fetched = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Cleared in finally, so a failed attempt does not leave fetching stuck at true.
			ShowAppWall.fetching = false;
		}
	}
}
