/*
 * The dialog collects email and password, checks that neither is empty, and posts them as a JSON
 * body built from a template with escaped values substituted into it. The request carries the
 * locality and, when a valid basket holds one, its pseudo user id. The reply reaches LoginTask
 * through onResponse; its callbacks either finish the screen or show a matching error, and onDone
 * hides the loading view that performLogin showed. Two toggle views switch the password field
 * between masked and plain text.
 */
package sk.quavania.android.purchase.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.style.ClickableSpan;
import android.view.View;

import org.json.JSONObject;

import sk.quavania.android.purchase.ActiveAppUser;
import sk.quavania.android.purchase.R;
import sk.quavania.android.purchase.QuavaniaPurchase;
import sk.quavania.android.purchase.app.DialogActivity;
import sk.quavania.android.purchase.basket.BasketController;
import sk.quavania.android.purchase.entities.UserInfo;
import sk.quavania.library.connection.Connection;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseObject;
import sk.quavania.library.connection.ResultStatus;
import sk.quavania.library.ui.widget.Button;
import sk.quavania.library.ui.widget.EditText;
import sk.quavania.library.ui.widget.TextView;
import sk.quavania.library.ui.widget.Toast;
import sk.quavania.library.utils.Const;
import sk.quavania.library.utils.TextUtils;

/**
 * Login dialog for a Quavania account. On success it stores the active user and returns
 * RESULT_OK to the caller that used startActivityForResult.
 */
public class QuavaniaLoginDialogActivity extends DialogActivity {

    private static final String URL_LOGIN = Const.SERVER + "user/Login";
    /**
     * Template whose values sit inside quotes, so whatever replaces {email} and {password} must be
     * JSON-escaped first.
     */
    private static final String LOGIN_CONTENT =
            "{\"Email\": \"{email}\", \"Password\": \"{password}\", \"Type\": \"LoginQuavaniaDTO\"}";
    private static final int REQUEST_CODE_LOGIN = 1471;
    /**
     * Placeholders are matched literally by String.replace, which replaces every occurrence.
     */
    private static final String CREDENTIALS_USER_NAME = "{email}";
    private static final String CREDENTIALS_PASSWORD = "{password}";

    private String username;
    private String password;
    private EditText inputUsername;
    private EditText inputPassword;
    /**
     * Only one of the two toggle views is visible at a time; showPassword and hidePassword swap
     * them.
     */
    View showPasswordShow;
    View showPasswordHide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quavania_login_dialog_activity);

        initViews();
    }

    private void initViews() {
        inputUsername = (EditText) findViewById(R.id.input_username);
        inputPassword = (EditText) findViewById(R.id.input_password);

        showPasswordShow = findViewById(R.id.show_pasword_show);
        showPasswordShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPassword();
            }
        });
        showPasswordHide = findViewById(R.id.show_pasword_hide);
        showPasswordHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePassword();
            }
        });
        Button button = (Button) findViewById(R.id.button_login);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time into fields that checkForm and getLoginRequest use
                // afterwards.
                username = inputUsername.getText().toString();
                password = inputPassword.getText().toString();

                if (!checkForm()) {
                    return;
                }

                performLogin();
            }
        });
        TextView noAccountTextView = (TextView) findViewById(R.id.no_account_text);
        // The helper receives the no-account text, the create-account text and the {create} token;
        // tapping the span opens the registration dialog.
        TextUtils.updateTextWithClickableText(this, noAccountTextView, R.string.quavania_login_no_account_text,
                R.string.quavania_login_create_account_text, "{create}", new ClickableSpan() {
            @Override
            public void onClick(View view) {
                QuavaniaRegisterDialogActivity.start(QuavaniaLoginDialogActivity.this);
            }
        });
    }

    protected void showPassword() {
        // Selection is captured before setInputType and set back after it, so the cursor stays
        // where the user left it.
        int selectionStart = inputPassword.getSelectionStart();
        int selectionEnd = inputPassword.getSelectionEnd();

        // Without the text class the field is no longer treated as a password and shows plain text
        inputPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        inputPassword.setSelection(selectionStart, selectionEnd);

        showPasswordShow.setVisibility(View.GONE);
        showPasswordHide.setVisibility(View.VISIBLE);
    }

    protected void hidePassword() {
        int selectionStart = inputPassword.getSelectionStart();
        int selectionEnd = inputPassword.getSelectionEnd();

        // Text class plus password variation masks the characters again.
        inputPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        inputPassword.setSelection(selectionStart, selectionEnd);

        showPasswordShow.setVisibility(View.VISIBLE);
        showPasswordHide.setVisibility(View.GONE);
    }


    private boolean checkForm() {
        // Only emptiness is checked, so a single space counts as a filled field.
        if (username.isEmpty() || password.isEmpty()) {
            Toast.makeWarningText(getContext(), R.string.quavania_login_empty_fields).show();
            return false;
        }
        return true;
    }

    private void performLogin() {
        Request request = getLoginRequest();
        // The request is sent first, then the keyboard is hidden and loading is shown; the reply
        // arrives through onResponse.
        makeRequest(request);

        hideSoftKeyboard();
        showLoading();
    }

    private Request getLoginRequest() {
        Request request = new Request(URL_LOGIN, UserInfo.class);
        request.setMethod(Request.METHOD_POST);
        request.setRequestCode(REQUEST_CODE_LOGIN);

        String content = LOGIN_CONTENT;
        // E.g. a password a"b is inserted as a\"b, which keeps the body valid JSON.
        content = content.replace(CREDENTIALS_USER_NAME, escapeJsonValue(username));
        content = content.replace(CREDENTIALS_PASSWORD, escapeJsonValue(password));
        request.setContent(content);

        request.addUrlParam("locality", QuavaniaPurchase.get().getLocality().getServerParam());
        // The pseudo user id is added only when the basket controller reports a valid basket that
        // has one.
        if (BasketController.isInitializedAndValid()
                && BasketController.getBasket() != null && BasketController.getBasket().getPseudoUserGuid() != null) {
            request.addUrlParam("pseudoUserGuid", BasketController.getBasket().getPseudoUserGuid());
        }

        return request;
    }

    // Escapes a value for use inside an already quoted JSON string
    private static String escapeJsonValue(String value) {
        // JSONObject.quote escapes the value and wraps it in double quotes; the substring removes
        // those two outer quotes, e.g. a"b becomes "a\"b" and then a\"b.
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }


    /**
     * The caller gets RESULT_OK in its onActivityResult under its own requestCode.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, QuavaniaLoginDialogActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onResponse(Response response) {
        if (response.getRequest().getRequestCode() == REQUEST_CODE_LOGIN) {
            new LoginTask(response).run();
        } else {
            // Unlike the article and logout dialogs, this one passes other replies to the base
            // class.
            super.onResponse(response);
        }
    }

    private class LoginTask extends Connection.ResponseTask {

        public LoginTask(Response response) {
            super(response);
        }

        @Override
        protected void onResultOk(ResponseObject content) {
            UserInfo userInfo = (UserInfo) content.getReturnedObject();
            ActiveAppUser activeAppUser = new ActiveAppUser(userInfo);
            // The user is stored in the shared QuavaniaPurchase before the result is set, so the
            // caller can already see it when told of success.
            QuavaniaPurchase.get().setActiveAppUser(activeAppUser);
            setResult(Activity.RESULT_OK);
            finish();
        }

        @Override
        protected void onParseError() {
            super.onParseError();
            showError(R.string.error_title, R.string.dialog_error_text);
        }

        @Override
        protected void onResultError(ResultStatus resultStatus) {
            super.onResultError(resultStatus);

            // Only the Login_Invalid status gets the bad-credentials message; other statuses, and
            // a missing content, get the generic text.
            if (getContent() != null && getContent().getResultStatus() == ResultStatus.Login_Invalid) {
                showError(R.string.error_title, R.string.quavania_login_error_credentials);
            } else {
                showError(R.string.error_title, R.string.dialog_error_text);
            }
        }

        @Override
        protected void onConnectionError() {
            super.onConnectionError();
            showError(R.string.error_title, R.string.dialog_error_connection_error);
        }

        @Override
        protected void onServiceUnavailable() {
            super.onServiceUnavailable();
            showError(R.string.error_title, R.string.dialog_error_text);
        }

        @Override
        protected void onDone() {
            // Hides the loading view for each outcome that reaches onDone.
            super.onDone();
            hideLoading();
        }
    }

}
