/*
 * Waits first for the host app's own login screen and then for QuavaniaLoginFromAppTokenService,
 * and returns RESULT_OK to its caller if a Quavania user became active. After the native login
 * returns OK without an active user, the screen binds to the service, registers itself as
 * callback, and finishes when the service reports or is found idle. The bound flag is saved so a
 * recreated screen can bind again, and onDestroy clears the callback and unbinds.
 */
package sk.quavania.android.purchase.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import sk.quavania.android.purchase.R;
import sk.quavania.android.purchase.QuavaniaPurchase;
import sk.quavania.android.purchase.app.DialogActivity;
import sk.quavania.android.purchase.app.QuavaniaLoginFromAppTokenService;

public class QuavaniaLoginWaitingDialogActivity extends DialogActivity implements ServiceConnection, QuavaniaLoginFromAppTokenService.QuavaniaLoginFromAppTokenServiceCallback {

    /**
     * Identifies the native login launch in onActivityResult.
     */
    private static final int REQUEST_CODE_CLIENT_APP_LOGIN = 383;
    private static final String KEY_BOUND = "bound";

    private boolean bound;
    private QuavaniaLoginFromAppTokenService loginService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading);
        // Without an intent the screen closes at once.
        if (getIntent() != null) {
            // A recreated screen starts no second native login; it binds again if it was waiting
            // for the service.
            if (savedInstanceState == null) {
                startAppLogin();
            } else if (savedInstanceState.getBoolean(KEY_BOUND)) {
                bound = bindService(new Intent(this, QuavaniaLoginFromAppTokenService.class), this, Context.BIND_AUTO_CREATE);
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_BOUND, bound);
    }

    /**
     * A screen left while the service still runs unbinds, and the service no longer reports to it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loginService != null)
            loginService.setLoginCallback(null);
        if (bound)
            unbindService(this);
    }

    private void startAppLogin() {
        // QuavaniaPurchase supplies the intent to open; this screen reads only the result code.
        Intent intent = QuavaniaPurchase.get().getNativeLoginIntent();
        startActivityForResult(intent, REQUEST_CODE_CLIENT_APP_LOGIN);
    }



    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, QuavaniaLoginWaitingDialogActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CLIENT_APP_LOGIN) {
            if (resultCode == RESULT_OK) {
                // A user may already be active when the native login returns; then there is no
                // need to wait on the service.
                if (QuavaniaPurchase.get().isActiveAppUser()) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Intent intent = new Intent(this, QuavaniaLoginFromAppTokenService.class);
                    // The host started the service through performUserLogIn; binding only
                    // registers the callback. onLoginFinished unbinds it.
                    bound = bindService(intent, this, Context.BIND_AUTO_CREATE);
                }
            } else {
                // Any other result, e.g. the user backing out, finishes without setting a result,
                // so the caller gets RESULT_CANCELED.
                finish();
            }

        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // This cast works only with the service's own LocalBinder, which is the only service this
        // screen binds.
        QuavaniaLoginFromAppTokenService.LocalBinder binder = (QuavaniaLoginFromAppTokenService.LocalBinder) iBinder;
        loginService = binder.getServiceInstance();
        loginService.setLoginCallback(this);
        // Binding starts no login: a run that has already ended, or was never started, reports now.
        if (!loginService.isRunning)
            onLoginFinished();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
    }

    @Override
    public void onLoginFinished() {
        // Without an active user no result is set, and the default canceled result stays.
        if (QuavaniaPurchase.get().isActiveAppUser()) {
            setResult(RESULT_OK);
        }
        unbindService(this);
        // Cleared so onDestroy does not unbind a second time.
        bound = false;
        finish();
    }
}
