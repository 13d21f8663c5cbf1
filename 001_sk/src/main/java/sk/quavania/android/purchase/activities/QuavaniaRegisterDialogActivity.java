/*
 * Registers a new account from an email and a password. It checks the input locally, then posts a
 * JSON body to the server's user/register endpoint. The register button is enabled only while the
 * terms checkbox is checked, and onSubmit runs checkForm before makeRegisterRequest. The reply
 * comes back to onResponse, which hands the registration request code to RegisterTask and any
 * other code to the superclass. RegisterTask shows an error or success dialog, and its onDone
 * hides the loading indicator that makeRegisterRequest showed.
 */
package sk.quavania.android.purchase.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;

import org.json.JSONObject;

import sk.quavania.android.purchase.R;
import sk.quavania.android.purchase.QuavaniaPurchase;
import sk.quavania.android.purchase.app.DialogActivity;
import sk.quavania.android.purchase.entities.EmptyObject;
import sk.quavania.library.connection.Connection;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseObject;
import sk.quavania.library.connection.ResultStatus;
import sk.quavania.library.ui.widget.Button;
import sk.quavania.library.ui.widget.CheckBox;
import sk.quavania.library.ui.widget.EditText;
import sk.quavania.library.ui.widget.TextView;
import sk.quavania.library.ui.widget.Toast;
import sk.quavania.library.utils.Const;
import sk.quavania.library.utils.TextUtils;

/**
 * Dialog for registering a new user account.
 *
 */
public class QuavaniaRegisterDialogActivity extends DialogActivity {

  private final static String URL_REGISTER = Const.SERVER + "user/register";
  private final static int REQUEST_CODE_REGISTER = 945;
  /**
   * JSON body template whose placeholders are replaced with escaped values in makeRegisterRequest.
   */
  private final static String REGISTER_CONTENT = "{\"Email\": \"{email}\", \"Password\": \"{password}\"}";

  /**
   * The minimum length is checked on the trimmed password, so "abcd1234" (8 characters) passes and
   * "abcd123" (7) is rejected.
   */
  public final static int PASS_MIN_LENGTH = 8;

  private EditText inputEmail;
  private EditText inputPassword;

  View showPasswordShow;
  View showPasswordHide;
  CheckBox checkAgreement;
  Button buttonRegister;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.quavania_register_dialog_activity);
    initViews();
  }

  private void initViews() {
    inputPassword = findViewById(R.id.input_password);
    inputEmail = findViewById(R.id.input_email);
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

    checkAgreement = findViewById(R.id.terms_of_use_agreement);
    buttonRegister = findViewById(R.id.button_register);
    buttonRegister.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onSubmit();
      }
    });
    initTermsOfUseAgreement();
    invalidateCheckAgreement();
  }

  /**
   * Sets the password variation flag without TYPE_CLASS_TEXT and swaps the toggle icons. The
   * cursor selection is saved before the input type changes and restored afterwards.
   */
  protected void showPassword(){
    int selectionStart  = this.inputPassword.getSelectionStart();
    int selectionEnd = this.inputPassword.getSelectionEnd();

    this.inputPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);

    this.inputPassword.setSelection(selectionStart, selectionEnd);

    this.showPasswordShow.setVisibility(View.GONE);
    this.showPasswordHide.setVisibility(View.VISIBLE);

  }

  /**
   * Restores the text-class password input type, which masks the characters, and keeps the cursor
   * selection as showPassword does.
   */
  protected void hidePassword(){
    int selectionStart  = this.inputPassword.getSelectionStart();
    int selectionEnd = this.inputPassword.getSelectionEnd();

    this.inputPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

    this.inputPassword.setSelection(selectionStart, selectionEnd);

    this.showPasswordShow.setVisibility(View.VISIBLE);
    this.showPasswordHide.setVisibility(View.GONE);
  }

  private void initTermsOfUseAgreement() {
    checkAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        invalidateCheckAgreement();
      }
    });

    TextView tv = findViewById(R.id.terms_of_use_agreement_text);

    TypedValue typedValue = new TypedValue();
    // Resolves the theme's link colour attribute; with resolveRefs true, typedValue.data holds the
    // final colour value.
    getTheme().resolveAttribute(R.attr.tpp_text_link_color, typedValue, true);
    int linkColor = typedValue.data;

    // Replaces "{terms_of_use}" in the sentence with clickable link-coloured text that opens the
    // "GTC" article page.
    TextUtils.updateTextWithClickableText(getContext(), tv,
        R.string.quavania_register_terms_of_use_text,
        getString(R.string.quavania_register_terms_of_use),
        "{terms_of_use}",
        new ClickableSpan() {
          @Override
          public void onClick(View widget) {
            QuavaniaArticleWebPageDialogActivity.start(QuavaniaRegisterDialogActivity.this, "GTC");
          }
        }, linkColor);
  }

  private void invalidateCheckAgreement() {
    // This also runs during initViews, so the button starts disabled whenever the checkbox starts
    // unchecked.
    buttonRegister.setEnabled(checkAgreement.isChecked());
  }

  private void onSubmit() {
    if (!checkForm()) {
      return;
    }

    makeRegisterRequest();
  }

  /**
   * Trims both fields, then checks emptiness, email format and password length in that order. The
   * first failure shows a warning toast and returns false, so only one message appears per submit.
   */
  private boolean checkForm() {
    String pass = inputPassword.getText().toString().trim();
    String email = inputEmail.getText().toString().trim();

    if (email.isEmpty() || pass.isEmpty()) {
      Toast.makeWarningText(getContext(), R.string.quavania_register_error_empty_fields).show();
      return false;
    }

    // Email valid
    if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
      Toast.makeWarningText(getContext(), R.string.quavania_register_error_email_not_valid).show();
      return false;
    }

    // Password valid
    if (pass.length() < PASS_MIN_LENGTH) {
      Toast.makeWarningText(getContext(), R.string.quavania_register_error_password_length).show();
      return false;
    }

    return true;
  }

  private void makeRegisterRequest() {
    // The fields are read and trimmed again the same way as in checkForm, so the values sent are
    // the ones that were validated.
    String pass = inputPassword.getText().toString().trim();
    String email = inputEmail.getText().toString().trim();

    Request requestForm = new Request(URL_REGISTER, EmptyObject.class);
    requestForm.setRequestCode(REQUEST_CODE_REGISTER);
    requestForm.setMethod(Request.METHOD_POST);
    String content = REGISTER_CONTENT;
    // Escaping before substitution keeps quotes and backslashes in user input from breaking the
    // JSON. For example, a"b is inserted as a\"b.
    content = content.replace("{email}", escapeJson(email));
    content = content.replace("{password}", escapeJson(pass));
    requestForm.setContent(content);
    // Add locality to request
    requestForm.addUrlParam("locality", QuavaniaPurchase.get().getLocality().getServerParam());

    makeRequest(requestForm);
    // The loading indicator stays up until RegisterTask.onDone hides it.
    showLoading();
  }

  /**
   * Escapes a value for use inside a JSON string literal (without the surrounding quotes).
   */
  private static String escapeJson(String value) {
    String quoted = JSONObject.quote(value);
    // JSONObject.quote wraps the escaped text in double quotes, and the substring drops the first
    // and last character. For example, ab becomes "ab" and then ab again.
    return quoted.substring(1, quoted.length() - 1);
  }

  /**
   * Starts this dialog activity.
   *
   * @param activity Parent activity.
   */
  public static void start(Activity activity) {
    Intent intent = new Intent(activity, QuavaniaRegisterDialogActivity.class);
    activity.startActivity(intent);
  }

  @Override
  public void onResponse(Response response) {
    if (response.getRequest().getRequestCode() == REQUEST_CODE_REGISTER) {
      // Only the registration request is handled here. Other request codes keep the superclass
      // behaviour.
      new RegisterTask(response).run();
    } else {
      super.onResponse(response);
    }
  }

  private class RegisterTask extends Connection.ResponseTask {

    public RegisterTask(Response response) {
      super(response);
    }


    @Override
    protected void onConnectionError() {
      super.onConnectionError();
      showError(R.string.error_title, R.string.dialog_error_connection_error);
    }

    @Override
    protected void onResultError(ResultStatus resultStatus) {
      super.onResultError(resultStatus);
      // A missing response body or any status other than Login_Invalid falls through to the
      // generic registration error.
      if (getContent() != null && getContent().getResultStatus() == ResultStatus.Login_Invalid) {
        // Login is already used by someone else
        showError(R.string.error_title, R.string.quavania_register_info_register_error_email_already_used);
      } else {
        // Other error response
        showError(R.string.error_title, R.string.quavania_register_info_register_error);
      }
    }

    @Override
    protected void onResultOk(ResponseObject content) {
      // Result OK
      inputEmail.setText("");
      inputPassword.setText("");
      showError(R.string.quavania_register_info_register_success_title, R.string.quavania_register_info_register_success, true);
    }

    @Override
    protected void onParseError() {
      super.onParseError();
      showError(R.string.error_title, R.string.dialog_error_text);
    }

    @Override
    protected void onDone() {
      // The superclass step runs before the indicator shown in makeRegisterRequest is hidden.
      super.onDone();
      hideLoading();
    }

  } // RegisterTask

}
