/*
 * Callback for a task's outcome: only onSucceed is required; onFailed and onCancelled do nothing
 * by default.
 */
package com.ixdalio.android;

public abstract class TaskListener {
	
	public abstract void onSucceed(Object result);
	
	public void onFailed(Object error) {
		
	}

	public void onCancelled() {
		
	}
	
}
