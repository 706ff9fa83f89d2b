/*
 * Stand-in for android-edittext-validator's FormEditText (com.andreabaccega.widget), which is not
 * served by any registry. An EditText that checks its own text in testValidity() and shows the
 * error on itself. As in the library, it reads from its layout attributes (app namespace):
 * testType (nocheck, numeric, alpha, alphaNumeric, email, phone, regexp with customRegexp),
 * emptyAllowed (false by default, so an empty field is invalid), testErrorString and
 * emptyErrorString.
 */
package com.andreabaccega.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Patterns;
import android.widget.EditText;

import java.util.regex.Pattern;

public class FormEditText extends EditText {

    private static final String APP_NS = "http://schemas.android.com/apk/res-auto";

    private String testType = "nocheck";
    private String customRegexp;
    private boolean emptyAllowed = false;
    private String testErrorString = "格式不正确";
    private String emptyErrorString = "不能为空";

    public FormEditText(Context context) {
        super(context);
    }

    public FormEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public FormEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        String type = attrs.getAttributeValue(APP_NS, "testType");
        if (type != null) {
            testType = type;
        }
        customRegexp = attrs.getAttributeValue(APP_NS, "customRegexp");
        emptyAllowed = attrs.getAttributeBooleanValue(APP_NS, "emptyAllowed", false);
        String testError = attrs.getAttributeValue(APP_NS, "testErrorString");
        if (testError != null) {
            testErrorString = testError;
        }
        String emptyError = attrs.getAttributeValue(APP_NS, "emptyErrorString");
        if (emptyError != null) {
            emptyErrorString = emptyError;
        }
    }

    /** 校验当前内容；不通过时在输入框上显示错误并返回 false */
    public boolean testValidity() {
        String text = getText() == null ? "" : getText().toString();
        if (TextUtils.isEmpty(text)) {
            if (emptyAllowed) {
                return true;
            }
            setError(emptyErrorString);
            return false;
        }
        if (!matches(text)) {
            setError(testErrorString);
            return false;
        }
        return true;
    }

    private boolean matches(String text) {
        switch (testType) {
            case "numeric":
                return text.matches("\\d+");
            case "alpha":
                return text.matches("[A-Za-z]+");
            case "alphaNumeric":
                return text.matches("[A-Za-z0-9]+");
            case "email":
                return Patterns.EMAIL_ADDRESS.matcher(text).matches();
            case "phone":
                return Patterns.PHONE.matcher(text).matches();
            case "regexp":
                return customRegexp == null || Pattern.compile(customRegexp).matcher(text).matches();
            default:
                return true;
        }
    }
}
