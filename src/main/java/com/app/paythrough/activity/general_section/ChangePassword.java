/*
 * Lets a signed-in user replace their password. onCreate loads the stored JWT. The submit click
 * reads the three fields, checks them in a fixed order, and stops at the first failure with an
 * error toast. Only when every check passes and the device is online does changePasswordCaller
 * send the old and new passwords with that token. Its listener then either shows a success dialog
 * that leads to Dashboard or passes the response code and message to ResponseHelper. The system
 * back key and the on-screen back control both go to Dashboard through BackKeyCaller.
 */
package com.app.paythrough.activity.general_section;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.paythrough.R;
import com.app.paythrough.appdata.AppData;
import com.app.paythrough.helper.BackKeyCaller;
import com.app.paythrough.helper.ResponseHelper;
import com.app.paythrough.helper.UncaughtAndANRCaller;
import com.app.paythrough.url_list.UrlPaythroughApp;
import com.sandiplayek.customtoastlib.CustomToast;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import superloader.sandiplayek.com.quickloader.parser.RawDataParserObjectRequest;
import superloader.sandiplayek.com.quickloader.sharedhelper.SharedHelper;
import superloader.sandiplayek.com.quickloader.util.Util;

public class ChangePassword extends AppCompatActivity implements View.OnClickListener {
    EditText et_old_password, et_new_password, et_re_enter_new_password;
    TextView tv_submit;
    LinearLayout ll_back_key;
    /**
     * Set from the trimmed field texts on each submit click and read later by
     * changePasswordCaller, so they always hold the values from the most recent submit attempt.
     */
    String oldPassword = "", newPassword = "", reEnterNewPassword = "";
    /**
     * JWT read from shared preferences in onCreate. It stays empty if that read throws, and is
     * sent unchanged with the change request.
     */
    String token = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UncaughtAndANRCaller.call(ChangePassword.this);
        setContentView(R.layout.change_password);
        // Must run after setContentView, because it looks up views in the inflated layout and
        // attaches the click listeners.
        findIds();

        try {
            token = SharedHelper.fetchPreference(ChangePassword.this, AppData.sharedPrefName, "JWTTOKEN");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void findIds() {
        et_old_password = findViewById(R.id.et_old_password);
        et_new_password = findViewById(R.id.et_new_password);
        et_re_enter_new_password = findViewById(R.id.et_re_enter_new_password);
        tv_submit = findViewById(R.id.tv_submit);
        ll_back_key = findViewById(R.id.ll_back_key);

        // Both controls route into onClick, which tells them apart by comparing view references.
        tv_submit.setOnClickListener(this);
        ll_back_key.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v == tv_submit) {
            Util.closeKeyBoard(ChangePassword.this);
            // Values are trimmed, so leading or trailing spaces never count toward the length or
            // character checks. The emptiness checks below are given the EditText views rather
            // than these strings.
            oldPassword = et_old_password.getText().toString().trim();
            newPassword = et_new_password.getText().toString().trim();
            reEnterNewPassword = et_re_enter_new_password.getText().toString().trim();

            if (Util.viewNullValueChecker(et_old_password)) {
                CustomToast.getErrorToast(ChangePassword.this, "Enter Current Password");
            } else if (Util.viewNullValueChecker(et_new_password)) {
                CustomToast.getErrorToast(ChangePassword.this, "Enter New Password");
            } else if (Util.viewNullValueChecker(et_re_enter_new_password)) {
                CustomToast.getErrorToast(ChangePassword.this, "Enter Re-Enter Password");
            } else if (!newPassword.equals(reEnterNewPassword)) {
                CustomToast.getErrorToast(ChangePassword.this, "Password Mismatch");
            } else {
                //IMPLEMENTING PASSWORD POLICY
                final Pattern lowerCasePattern = Pattern.compile("[a-z]");
                final Pattern upperCasePattern = Pattern.compile("[A-Z]");
                final Pattern digitCasePattern = Pattern.compile("[0-9]");
                // Inside a character class these symbols are literal. The brackets are escaped and
                // the hyphen sits last, so it is not read as a range. Characters outside this set,
                // such as a space or a period, do not satisfy the special-character rule.
                final Pattern specialCasePattern = Pattern.compile("[!@#$%&*()_+=|<>?{}\\[\\]~-]");

                // Each matcher is used once with find(), which passes if at least one matching
                // character appears anywhere in the new password.
                Matcher lowerCaseMatcher = lowerCasePattern.matcher(newPassword);
                Matcher upperCaseMatcher = upperCasePattern.matcher(newPassword);
                Matcher digitCaseMatcher = digitCasePattern.matcher(newPassword);
                Matcher specialCaseMatcher = specialCasePattern.matcher(newPassword);
                // Rules run in order and only the first failure is reported: length 8 to 20
                // inclusive, then at least one lowercase letter, uppercase letter, digit and
                // listed symbol. For example, "Passw0rd" passes length, lowercase, uppercase and
                // digit, then fails at the special-character check.
                if (newPassword.length() < 8) {
                    CustomToast.getErrorToast(ChangePassword.this, "Please use minimum 8 character password");
                } else if (newPassword.length() > 20) {
                    CustomToast.getErrorToast(ChangePassword.this, "Please use maximum 20 character password");
                } else if (!lowerCaseMatcher.find()) {
                    CustomToast.getErrorToast(ChangePassword.this, "Please use atleast one  small character");
                } else if (!upperCaseMatcher.find()) {
                    CustomToast.getErrorToast(ChangePassword.this, "Please use atleast one caps character");
                } else if (!digitCaseMatcher.find()) {
                    CustomToast.getErrorToast(ChangePassword.this, "Please use atleast one digit");
                } else if (!specialCaseMatcher.find()) {
                    CustomToast.getErrorToast(ChangePassword.this, "Please use atleast one special character");
                } else {
                    // Exceptions from the connectivity check or from starting the request are
                    // caught and printed, and no toast is shown in that case.
                    try {
                        if (Util.isConnected(ChangePassword.this)) {
                            changePasswordCaller();
                        } else {
                            CustomToast.getErrorToast(ChangePassword.this, "Please check internet connection");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        } else if (v == ll_back_key) {
            BackKeyCaller.call(ChangePassword.this, Dashboard.class);
        }
    }

    private void changePasswordCaller() {
        HashMap<String, String> param = new HashMap<>();
        // Only the old and new passwords go into the request body. The confirmation field is
        // compared locally and is not sent.
        param.put("oldPassword", oldPassword);
        param.put("newPassword", newPassword);
        // The token is passed apart from the body parameters. Success is decided by the
        // responseCode string inside the returned JSON, not by the transport result.
        new RawDataParserObjectRequest(ChangePassword.this, UrlPaythroughApp.changePassword, param, token, true, new RawDataParserObjectRequest.OnGetObjectResponseListner() {
            @Override
            public void onGetObjectResponse(JSONObject jsonObject) {
                try {
                    if (Util.getValidJsonData(jsonObject)) {
                        String responseCode = Util.checkKeyPart(jsonObject, "responseCode");
                        String responseMessage = Util.checkKeyPart(jsonObject, "responseMessage");
                        // Only the exact string "200" counts as success. Every other code is
                        // handed with its message to ResponseHelper.
                        if (responseCode.equals("200")) {
                            //SUCCESS DIALOG
                            ResponseHelper.successDialogPopUp(ChangePassword.this, Dashboard.class, responseMessage);

                        } else {
                            ResponseHelper.callResponseHelper(ChangePassword.this, responseCode, responseMessage);
                        }
                    } else {
                        // A response that fails Util's validity check is reported through the same
                        // helper, using the fixed code "304" and message "API ERROR".
                        ResponseHelper.callResponseHelper(ChangePassword.this, "304", "API ERROR");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        // The system back key behaves like the on-screen back control and goes to Dashboard.
        BackKeyCaller.call(ChangePassword.this, Dashboard.class);
    }
}
