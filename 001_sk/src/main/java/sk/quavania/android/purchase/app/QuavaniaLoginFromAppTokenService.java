/*
 * Logs a user in on the server with an email and an app-issued token, then starts the ticket sync.
 * start packs both values into the start intent, and onStartCommand reads them and sends one POST
 * request. The answer arrives in onResponseReady, which hands it to GetTokenTask. That task stores
 * the returned user as the active app user. In onDone it stops the service, starts
 * SyncMyTicketsService and calls the callback that a bound client registered through the instance
 * LocalBinder returns.
 */
package sk.quavania.android.purchase.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import sk.quavania.android.purchase.ActiveAppUser;
import sk.quavania.android.purchase.QuavaniaPurchase;
import sk.quavania.android.purchase.entities.UserInfo;
import sk.quavania.library.QuavaniaLibrary;
import sk.quavania.library.connection.Connection;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseObject;
import sk.quavania.library.utils.Const;

public class QuavaniaLoginFromAppTokenService extends Service implements QuavaniaLibrary.RequestCallback {

    //region constants
    private static final String URL_LOGIN = Const.SERVER+"user/Login";
    /**
     * {email} and {token} are filled in by plain string replacement in getQuavaniaToken.
     */
    private static final String LOGIN_CONTENT = "{\"Email\": \"{email}\", \"Token\": \"{token}\", \"Type\": \"LoginReklamnyPartnerDTO\"}";

    /**
     * Tags the login request so that onResponseReady handles only the answer to this request.
     */
    private static final int REQUEST_CODE_GET_TOKEN = 11;

    private static final String KEY_EMAIL = "email";
    private static final String KEY_APP_TOKEN = "appToken";
    //endregion


    //region variables
        private String email;
        private String appToken;
    //endregion


    // region Binder
    IBinder mBinder = new LocalBinder();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
    // endregion

    public boolean isRunning;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Stays true until GetTokenTask.onDone, so a client bound through LocalBinder can read it
        // to see whether a login is still waiting for its answer.
        isRunning = true;

        email = intent.getExtras().getString(KEY_EMAIL);
        appToken = intent.getExtras().getString(KEY_APP_TOKEN);

        getQuavaniaToken();

        // With START_NOT_STICKY the system does not recreate the service after killing it unless
        // start intents are still pending, so no restart arrives here with a null intent.
        return START_NOT_STICKY;
    }

    // startServiceToLogin
    public static void start(Context context, String email, String appToken){
        Intent intent = new Intent(context, QuavaniaLoginFromAppTokenService.class);
        intent.putExtra(KEY_EMAIL, email);
        intent.putExtra(KEY_APP_TOKEN, appToken);
        context.startService(intent);
    }


    //region getQuavaniaToken
    private void getQuavaniaToken(){
        Request request = new Request(URL_LOGIN, UserInfo.class);

        request.setMethod(Request.METHOD_POST);
        request.setRequestCode(REQUEST_CODE_GET_TOKEN);

        String content = LOGIN_CONTENT;
        // replace swaps every occurrence of each placeholder, so the email and token are inserted
        // into the JSON body exactly as given.
        content = content.replace("{email}",email).replace("{token}", appToken);

        request.setContent(content);

        // The service passes itself as the callback, so the server's answer comes back through
        // onResponseReady.
        QuavaniaPurchase.get().makeRequest(request,this);
    }


    private class GetTokenTask extends Connection.ResponseTask {
        public GetTokenTask(Response response) {
            super(response);
        }

        @Override
        protected void onResultOk(ResponseObject content) {
            super.onResultOk(content);

            final UserInfo userInfo = (UserInfo)content.getReturnedObject();

            // The active user is built from the name, email and token the server returned, not
            // from the email the service was started with.
            ActiveAppUser activeAppUser = new ActiveAppUser(userInfo.getUserName(), userInfo.getEmail(), userInfo.getToken());

            QuavaniaPurchase.get().setActiveAppUser(activeAppUser);

        }

        @Override
        protected void onDone() {
            super.onDone();

            stopSelf();
            isRunning = false;

             // The sync is started only after the login request has answered. If no active user
             // exists, SyncMyTicketsService returns without work.
             SyncMyTicketsService.start(QuavaniaLoginFromAppTokenService.this);

            // callback stays null unless a bound client called setLoginCallback, so a service that
            // was only started notifies no one.
            if(callback != null)
                callback.onLoginFinished();
        }
    }
    //endregion



    public class LocalBinder extends Binder {
        public QuavaniaLoginFromAppTokenService getServiceInstance(){
            return QuavaniaLoginFromAppTokenService.this;
        }
    }


    //region Quavania callback
    @Override
    public void onResponseReady(Response response) {
        // Answers carrying any other request code are ignored here.
        if(response.getRequest().getRequestCode() == REQUEST_CODE_GET_TOKEN) {

            GetTokenTask task = new GetTokenTask(response);
            task.run();
        }
    }
    //endregion


    //region login callback
    private QuavaniaLoginFromAppTokenServiceCallback callback;

    /**
     * Reached through the instance that LocalBinder.getServiceInstance returns after binding.
     */
    public void setLoginCallback(QuavaniaLoginFromAppTokenServiceCallback callback){
        this.callback = callback;
    }

    public interface QuavaniaLoginFromAppTokenServiceCallback{
        void onLoginFinished();
    }
    //endregion
}
