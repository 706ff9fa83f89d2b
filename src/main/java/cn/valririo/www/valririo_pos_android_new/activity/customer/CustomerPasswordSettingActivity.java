/*
 * Collects a six-character customer password from an on-screen number keyboard and returns it to
 * the caller. onCreate preloads any password passed in the "password" extra, then adds a
 * NumberKeyboardFragment whose key presses arrive over the event bus at onKeyboardEvent. That
 * method edits passwordBuilder and calls refreshPasswordDots so that one dot shows for each
 * entered character. OK with six characters finishes with RESULT_OK and the password in the same
 * extra, and the close button finishes with RESULT_CANCELED. Hardware keys are forwarded to the
 * keyboard fragment, and three key codes are turned into a synthetic OK event.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import com.squareup.otto.Subscribe;

public class CustomerPasswordSettingActivity extends BaseActivity {
    @Bind(R.id.password0)
    ImageView password0;
    @Bind(R.id.password1)
    ImageView password1;
    @Bind(R.id.password2)
    ImageView password2;
    @Bind(R.id.password3)
    ImageView password3;
    @Bind(R.id.password4)
    ImageView password4;
    @Bind(R.id.password5)
    ImageView password5;

    private NumberKeyboardFragment keyboardFragment;

    /**
     * Holds the characters entered so far; the dot row mirrors its length, up to six.
     */
    private StringBuilder passwordBuilder = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_set_password);

        ButterKnife.bind(this);
        registerBus();

        // A password passed in is shown at once as filled dots and can then be edited or
        // confirmed.
        if (getIntent() != null) {
            String customerOrignPassword = getIntent().getStringExtra("password");
            if (!TextUtils.isEmpty(customerOrignPassword)) {
                passwordBuilder.append(customerOrignPassword);
                refreshPasswordDots();
            }
        }

        keyboardFragment = new NumberKeyboardFragment();
        Bundle bundle = new Bundle();
        // Asks the keyboard fragment not to open the system soft keyboard.
        bundle.putBoolean("showSystemKeyboard", false);
        keyboardFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.keyboard_ll, keyboardFragment, keyboardFragment.getClass().getName()).commit();
    }

    @OnClick({R.id.close_ib})
    public void onClick(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Subscribe
    public void onKeyboardEvent(InputEvent rs) {
        int type = rs.getType();
        // Events of these three types are ignored and do not change the password.
        if (type == 1 || type == 5 || type == 0) {
            return;
        }

        // A buffer longer than six, which only a longer preloaded password can produce, makes
        // every further key, DEL and OK included, do nothing.
        if (passwordBuilder.length() > 6) {
            return;
        }

        String data = rs.getData();
        if (data != null) {
            if (data.equals("DEL")) {
                if (passwordBuilder.length() > 0) {
                    passwordBuilder.deleteCharAt(passwordBuilder.length() - 1);
                    refreshPasswordDots();
                }
            } else if (data.equals("OK")) {
                // OK is refused with a warning until exactly six characters are present.
                if (passwordBuilder.length() < 6) {
                    showShortToastById(R.string.customer_set_password_warnning);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("password", passwordBuilder.toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } else {
                // Once six characters are present, further digit keys are ignored.
                if (passwordBuilder.length() < 6) {
                    if (data.equals("00")) {
                        // The double-zero key adds two characters, so at length 5 it would reach 7
                        // and is refused with a warning; at length 4 it makes 6.
                        if (passwordBuilder.length() == 5) {
                            showShortToastById(R.string.customer_set_password_warnning);
                        } else {
                            passwordBuilder.append("0");
                            passwordBuilder.append("0");
                            refreshPasswordDots();
                        }
                    } else {
                        // Any other key data is appended as it is.
                        passwordBuilder.append(data);
                        refreshPasswordDots();
                    }
                }
            }
        }
    }

    private void refreshPasswordDots() {
        int passwordLength = passwordBuilder.length();

        // Example: with a length of 4, dots 0 to 3 are shown and dots 4 and 5 are hidden.
        for (int i = 0; i < 6; i++) {
            if (i < passwordLength) {
                setDotState(i, true);
            } else {
                setDotState(i, false);
            }
        }
    }

    private void setDotState(int dotIndex, boolean dotState) {
        switch (dotIndex) {
            case 0:
                setDotVisibility(password0, dotState);
                break;
            case 1:
                setDotVisibility(password1, dotState);
                break;
            case 2:
                setDotVisibility(password2, dotState);
                break;
            case 3:
                setDotVisibility(password3, dotState);
                break;
            case 4:
                setDotVisibility(password4, dotState);
                break;
            case 5:
                setDotVisibility(password5, dotState);
                break;

            default:
                break;
        }
    }

    /**
     * Visibility is changed only between VISIBLE and INVISIBLE, so the dots keep their layout
     * space; a view in any other state is left as it is.
     */
    private void setDotVisibility(View dotView, boolean dotState) {
        if (dotState) {
            if (dotView.getVisibility() == View.INVISIBLE) {
                dotView.setVisibility(View.VISIBLE);
            }
        } else {
            if (dotView.getVisibility() == View.VISIBLE) {
                dotView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil2.logError("chl", "onKeyDown >>>  ");
        // Hardware keys reach the on-screen keyboard only while its fragment is visible.
        if (keyboardFragment != null && keyboardFragment.isVisible()) {
            keyboardFragment.handleKeyCode(keyCode);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        LogUtil2.logError("chl", "dispatchKeyEvent >>> ");
        LogUtil2.logError("chl", "dispatchKeyEvent >>> " + event.getAction());

        int keyCode = event.getKeyCode();
        // For these three key codes, an OK event is built on key-up only, so one press confirms at
        // most once.
        if (keyCode == 66 || keyCode == 23 || keyCode == 160) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                InputEvent okEvent = new InputEvent();
                okEvent.setType(4);
                okEvent.setData("OK");
                onKeyboardEvent(okEvent);
            }
            // Both the down and the up event of these keys are consumed and never reach
            // super.dispatchKeyEvent.
            return true;
        }

        return super.dispatchKeyEvent(event);
    }
}
