/*
 * Wraps the Play Core AppUpdateManager to check for and run in-app updates, reporting install
 * progress and update availability through LiveData. First call startUpdateListening, which
 * registers an install-state listener and requests update info. Once that info has arrived
 * non-null, call startImmediateUpdate or startFlexibleUpdate, and for a flexible update call
 * completeUpdate after the download finishes. Each of those three methods throws
 * IllegalStateException while listening is off or before update info has been fetched.
 */
package com.welmedex.kfc.utility;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

public class InAppUpdateHelper {

    /**
     * Passed with the update flow so the activity's onActivityResult can tell which update type
     * returned; it must stay distinct from the activity's other request codes.
     */
    public static final int IMMEDIATE_UPDATE_REQUEST_CODE = 10075;
    public static final int FLEXIBLE_UPDATE_REQUEST_CODE = 10076;
    private static final String TAG = InAppUpdateHelper.class.getSimpleName();
    /**
     * Holds the last successful result; stays null until one arrives and is never reset by a
     * failed query.
     */
    private AppUpdateInfo appUpdateInfo = null;
    private AppUpdateManager appUpdateManager;
    private InstallStateUpdatedListener installStateUpdatedListener;
    /**
     * Guards against registering a second listener if startUpdateListening runs twice.
     */
    private boolean isListening = false;
    private MutableLiveData<InstallState> installStateMutableLiveData = new MutableLiveData<>();
    private MutableLiveData<AppUpdateInfo> updateInfoMutableLiveData = new MutableLiveData<>();

    public InAppUpdateHelper(Context context) {

        appUpdateManager = AppUpdateManagerFactory.create(context);
    }

    /**
     * Takes a ready-made manager, such as a fake one, instead of creating it from a Context.
     */
    public InAppUpdateHelper(AppUpdateManager appUpdateManager) {

        this.appUpdateManager = appUpdateManager;
    }

    public LiveData<InstallState> getInstallState() {

        return installStateMutableLiveData;
    }

    public LiveData<AppUpdateInfo> getAppUpdateInfo() {

        return updateInfoMutableLiveData;
    }

    public void startUpdateListening() {

        if (!isListening) {
            isListening = true;

            // Create a listener to track request state updates.
            installStateUpdatedListener = new InstallStateUpdatedListener() {
                @Override
                public void onStateUpdate(InstallState installState) {

                    // Observers get every status change, for example downloading and then
                    // downloaded, which is when completeUpdate is needed for a flexible update.
                    installStateMutableLiveData.setValue(installState);
                    Log.i(TAG,"onStateUpdate: " +installState.installStatus());
                }
            };

            appUpdateManager.registerListener(installStateUpdatedListener);
            // Fetches update info as soon as listening starts, so the start methods can pass their
            // null check once it returns.
            setAppUpdateInfo();
        }
    }

    public void stopUpdateListening() {

        isListening = false;
        // Clears the flag first, so the start and complete methods throw until listening resumes.
        appUpdateManager.unregisterListener(installStateUpdatedListener);
    }

    public void setAppUpdateInfo() {

        appUpdateManager.getAppUpdateInfo().addOnCompleteListener(new OnCompleteListener<AppUpdateInfo>() {
            @Override
            public void onComplete(Task<AppUpdateInfo> task) {

                if (task.isSuccessful()) {

                    appUpdateInfo = task.getResult();
                } else {

                    task.getException();
                }

                // Runs on success and failure alike; after a failure observers receive the
                // previous info, or null if none ever arrived.
                updateInfoMutableLiveData.setValue(appUpdateInfo);
            }
        });
    }

    public void startImmediateUpdate(Activity activity) {

        if (!isListening) {
            throw new IllegalStateException("You must call startListening() before requesting an immediate update");
        }

        if (appUpdateInfo == null) {
            throw new IllegalStateException("You must call getAppUpdateInfo() with a successful response before requesting an immediate update");
        }

        try {
            // The IMMEDIATE flow takes over the screen until the update installs; the result comes
            // back to the activity with request code 10075.
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, activity, IMMEDIATE_UPDATE_REQUEST_CODE);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    public void startFlexibleUpdate(Activity activity) {

        if (!isListening) {
            throw new IllegalStateException("You must call startListening() before requesting a flexible update");
        }

        if (appUpdateInfo == null) {
            throw new IllegalStateException("You must call getAppUpdateInfo() with a successful response before requesting a flexible update");
        }

        try {
            // The FLEXIBLE flow downloads in the background while the app stays usable; progress
            // arrives through getInstallState.
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, activity, FLEXIBLE_UPDATE_REQUEST_CODE);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    public void completeUpdate() {

        if (!isListening) {
            throw new IllegalStateException("You must call startListening() before completing an update");
        }

        if (appUpdateInfo == null) {
            throw new IllegalStateException("You must call getAppUpdateInfo() before completing an update");
        }

        // Installs an already downloaded flexible update, which restarts the app.
        appUpdateManager.completeUpdate();
    }

}
