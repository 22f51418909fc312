/*
 * Stand-in for AppModuleListener of the Leadbolt AppTracker SDK, which no registry here serves.
 */
package com.apptracker.android.listener;

public interface AppModuleListener {

    void onModuleLoaded(String placement);

    void onModuleFailed(String placement, String error, boolean isCache);

    void onModuleClosed(String placement);

    void onModuleClicked(String placement);

    void onModuleCached(String placement);

    void onMediaFinished(boolean hasFinished);
}
