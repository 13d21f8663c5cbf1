/*
 * Logs the user out. It shows a loading layout and posts to the server's logout endpoint. When
 * LogoutTask handles the reply, it removes the active user from QuavaniaPurchase, returns
 * RESULT_OK and closes the screen.
 */
package sk.quavania.android.purchase.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import sk.quavania.android.purchase.R;
import sk.quavania.android.purchase.QuavaniaPurchase;
import sk.quavania.android.purchase.app.DialogActivity;
import sk.quavania.android.purchase.entities.EmptyObject;
import sk.quavania.library.connection.Connection;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseObject;
import sk.quavania.library.utils.Const;

public class QuavaniaLogoutDialogActivity extends DialogActivity {

    private static final String URL_LOGOUT = Const.SERVER + "user/logout";
    private static final int LOGOUT_REQUEST_CODE = 456;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_inverse);

        logoutUser();
    }

    private void logoutUser() {
        // The expected reply type is EmptyObject, and no content is set on the request.
        Request request = new Request(URL_LOGOUT, EmptyObject.class);
        request.setMethod(Request.METHOD_POST);
        request.setRequestCode(LOGOUT_REQUEST_CODE);
        makeRequest(request);
    }

    @Override
    public void onResponse(Response response) {
        // Replies with other codes are dropped.
        if (response.getRequest().getRequestCode() == LOGOUT_REQUEST_CODE) {
            new LogoutTask(response).run();
        }
    }

    private class LogoutTask extends Connection.ResponseTask {

        public LogoutTask(Response response) {
            super(response);
        }

        @Override
        protected void onResultOk(ResponseObject content) {
            // On this path the local user is removed only after the server accepts the logout.
            QuavaniaPurchase.get().removeActiveAppUser();
            setResult(Activity.RESULT_OK);
            finish();
        }

        // On any error the local user is still logged out
        protected boolean onError(int resultError) {
            // If no user is active, nothing happens here, and the screen stays on the loading
            // layout.
            if (QuavaniaPurchase.get().isActiveAppUser()) {
                QuavaniaPurchase.get().removeActiveAppUser();
                setResult(Activity.RESULT_OK);
                finish();
            }
            return true;
        }

    }

    /**
     * The caller learns the outcome in onActivityResult under its own requestCode.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, QuavaniaLogoutDialogActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }
}
