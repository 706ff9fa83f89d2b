/*
 * Shows a numeric keypad in a popup next to a bound text view and edits that view's text through a
 * private character buffer. The constructor or bindInputView copies the view's current text into
 * the buffer with replaceOnInput set, so the first key or delete wipes the old value instead of
 * extending it. Digit, dot, minus and delete input from on-screen buttons (onClick) and from
 * hardware keys (handleKeyCode) both funnel into append or delete. Those methods filter characters
 * by inputType, tag and maxLength, then write the whole buffer back to the view. show places the
 * popup above or below the anchor depending on which half of the screen the anchor is in.
 * Dismissing clears a still-pending selection and notifies the DismissListener.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.valririo_pos_android_new.view.ActivityPopupWindow;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class NumberKeyboardPopup implements View.OnClickListener {
    /**
     * The buffer holds the text being edited, and the view is overwritten from it after every
     * change. Text typed into the view by other means is not seen here until bindInputView reloads
     * it.
     */
    private StringBuffer inputBuffer = new StringBuffer(16);
    private PopupWindow popupWindow;
    private View anchorView;
    private TextView inputView;
    /**
     * Text of the view at bind time, exposed through getOriginalText; edits never change it.
     */
    private String originalText;
    /**
     * Read from the view at bind time; append treats -1 as no limit.
     */
    private int maxLength;
    /**
     * While true, the existing text is shown selected and the next digit or delete clears it
     * first. It becomes false after that first edit or when the popup is dismissed.
     */
    private boolean replaceOnInput = true;
    private DismissListener dismissListener;
    /**
     * Minimum gap in pixels that show keeps between the keypad and the left and right screen
     * edges.
     */
    private int edgeMargin = ViewUtils.dpToPx(20);
    private View contentView;
    private Button num1Btn;
    private Button num2Btn;
    private Button num3Btn;
    private Button num4Btn;
    private Button num5Btn;
    private Button num6Btn;
    private Button num7Btn;
    private Button num8Btn;
    private Button num9Btn;
    private Button num0Btn;
    private Button dotBtn;
    private ImageButton delBtn;
    private Button subtractBtn;
    private View subtractDivider;
    private Button okBtn;
    private ImageView topArrow;
    private ImageView bottomArrow;
    private Button num00Btn;
    private Button pasteBtn;
    private View pasteDivider;
    private PasteListener pasteListener;

    /**
     * 0 整数/小数
     * 1 整数
     * 2 整数/小数/负整数/负小数
     */
    private int inputType = 0;

    /**
     * 构造函数为输入框控件绑定自定义键盘
     *
     * @param editText 输入框控件
     */
    public NumberKeyboardPopup(final TextView editText) {
        // The anchor defaults to the edited view itself; setAnchorView can position the keypad
        // against a different view.
        inputView = editText;
        originalText = editText.getText().toString();
        anchorView = editText;
        inputBuffer.append(editText.getText().toString());
        maxLength = ViewUtils.getMaxLength(editText);

        // The view's context is cast to Activity, so a view whose context is not an Activity fails
        // here with ClassCastException.
        this.contentView = LayoutInflater.from((Activity) editText.getContext()).inflate(R.layout.pop_number_keyboard, null);
        LogUtil2.printLong("PopupNumberKeyboard contentView = " + contentView);
        num1Btn = (Button) contentView.findViewById(R.id.num_1);
        num2Btn = (Button) contentView.findViewById(R.id.num_2);
        num3Btn = (Button) contentView.findViewById(R.id.num_3);
        num4Btn = (Button) contentView.findViewById(R.id.num_4);
        num5Btn = (Button) contentView.findViewById(R.id.num_5);
        num6Btn = (Button) contentView.findViewById(R.id.num_6);
        num7Btn = (Button) contentView.findViewById(R.id.num_7);
        num8Btn = (Button) contentView.findViewById(R.id.num_8);
        num9Btn = (Button) contentView.findViewById(R.id.num_9);
        num0Btn = (Button) contentView.findViewById(R.id.num_0);
        dotBtn = (Button) contentView.findViewById(R.id.num_dot);
        delBtn = (ImageButton) contentView.findViewById(R.id.num_del);
        subtractBtn = (Button) contentView.findViewById(R.id.num_subtract);
        subtractDivider = contentView.findViewById(R.id.subtract_dv);
        okBtn = (Button) contentView.findViewById(R.id.num_ok);
        topArrow = (ImageView) contentView.findViewById(R.id.top_arrow);
        bottomArrow = (ImageView) contentView.findViewById(R.id.bottom_arrow);
        num00Btn = (Button) contentView.findViewById(R.id.num_00);
        pasteBtn = (Button) contentView.findViewById(R.id.paste_btn);
        pasteDivider = contentView.findViewById(R.id.paste_dv);

        // 给整数0~9，和删除、确认按钮创建事件侦听器
        num1Btn.setOnClickListener(this);
        num2Btn.setOnClickListener(this);
        num3Btn.setOnClickListener(this);
        num4Btn.setOnClickListener(this);
        num5Btn.setOnClickListener(this);
        num6Btn.setOnClickListener(this);
        num7Btn.setOnClickListener(this);
        num8Btn.setOnClickListener(this);
        num9Btn.setOnClickListener(this);
        num0Btn.setOnClickListener(this);
        dotBtn.setOnClickListener(this);
        delBtn.setOnClickListener(this);
        subtractBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        // A long press on delete empties the whole buffer at once. Returning true consumes the
        // event, so no ordinary click (single delete) follows.
        delBtn.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                clearInput();
                return true;
            }
        });
        // Posted so it runs after the current UI pass. The view is marked selected only if it
        // already has text, showing that the first key will replace it.
        delBtn.post(new Runnable() {
            @Override
            public void run() {
                if (editText.length() > 0) {
                    editText.requestFocus();
                    editText.setSelected(true);
                }
            }
        });

        // The 00 key appends two zeros through two separate append calls, each checked against
        // maxLength on its own.
        num00Btn.setOnClickListener(this);
        editText.setHighlightColor(ViewUtils.getColor(R.color.selected_bg));

        pasteBtn.setOnClickListener(this);
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    /**
     * append compares this with the input view's tag: a view whose tag is non-null and different
     * from this string ignores every appended character.
     */
    private String tag = "tag";

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getOriginalText() {
        return originalText;
    }

    public void setPasteListener(PasteListener pasteListener) {
        this.pasteListener = pasteListener;
    }

    /**
     * Rebinds the existing keypad to another view without inflating the layout again. It resets
     * the buffer, reloads it from the new view's text, rereads maxLength and re-arms replace mode.
     * Unlike the constructor, it focuses and selects the view even when the view is empty.
     */
    public void bindInputView(TextView editText) {
        inputView = editText;
        originalText = editText.getText().toString();
        anchorView = editText;
        if (inputBuffer.length() > 0) {
            inputBuffer.delete(0, inputBuffer.length());
        }
        inputBuffer.append(editText.getText().toString());
        maxLength = ViewUtils.getMaxLength(editText);
        replaceOnInput = true;
        editText.requestFocus();
        editText.setSelected(true);
        editText.setHighlightColor(ViewUtils.getColor(R.color.selected_bg));
    }

    public void show() {
        // A second call while the popup is visible does nothing, so no new PopupWindow is stacked
        // over the old one.
        if (isShown()) {
            return;
        }
        LogUtil2.printLong("PopupNumberKeyboard show contentView = " + contentView);
        contentView.setLayoutParams(new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        // Measuring with UNSPECIFIED specs gives the keypad's natural size before it is attached,
        // which the offset maths below needs.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int left;
        int top;
        int[] inputViewXY = new int[2];
        anchorView.getLocationOnScreen(inputViewXY);
        LogUtil2.printLong("inputViewXY = " + inputViewXY[0] + ", " + inputViewXY[1]);

        DisplayMetrics outMetrics = inputView.getContext().getResources().getDisplayMetrics();
        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();
        LogUtil2.printLong("height = " + height);
        // The first x offset centres the keypad on the anchor. For example, an anchor 200 px wide
        // and a keypad 600 px wide give 100 - 300 = -200.
        left = anchorView.getWidth() / 2 - width / 2;
        ImageView arrowIv;
        boolean below;
        // An anchor whose top lies in the lower half of the screen gets the keypad above it with
        // the bottom arrow; otherwise the keypad goes below with the top arrow. showAsDropDown
        // offsets from the anchor's bottom-left corner, so -height - anchor height lifts the popup
        // until its bottom meets the anchor's top.
        if (inputViewXY[1] > outMetrics.heightPixels / 2) {
            below = false;
            arrowIv = bottomArrow;
            topArrow.setVisibility(View.INVISIBLE);
            top = -height - anchorView.getHeight();
        } else {
            below = true;
            arrowIv = topArrow;
            bottomArrow.setVisibility(View.INVISIBLE);
            top = 0;
        }
        arrowIv.setVisibility(View.VISIBLE);

        LogUtil2.printLong("marginTop = " + top);

        // This is the keypad's left edge in screen coordinates after centring; if it falls inside
        // edgeMargin, left is shifted right by the shortfall. Example: anchor at x 10, width 200,
        // keypad 600, margin 40 gives caculateLeft -190, so left becomes -200 + 230 = 30 and the
        // keypad starts at screen x 40.
        float caculateLeft = inputViewXY[0] + anchorView.getWidth() / 2 - width / 2;
        if (caculateLeft < edgeMargin) {
            left = (int) (left + (edgeMargin - caculateLeft));
        }

        // This is the right-edge counterpart, shifting left by the overflow. It runs after the
        // left check, so for a keypad wider than the screen minus both margins the right shift is
        // applied last.
        float caculateRight = inputViewXY[0] + anchorView.getWidth() / 2 + width / 2;
        if (caculateRight > outMetrics.widthPixels - edgeMargin) {
            left = (int) (left - (caculateRight - (outMetrics.widthPixels - edgeMargin)));
        }

        LogUtil2.printLong("caculateLeft = " + caculateLeft);
        LogUtil2.printLong("caculateRight = " + caculateRight);
        LogUtil2.printLong("marginLeft = " + left);

        //设置箭头
        RelativeLayout.LayoutParams arrowIvParams = (RelativeLayout.LayoutParams) arrowIv.getLayoutParams();
        if (arrowIvParams == null) {
            arrowIvParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        }
        // The popup's left edge in the anchor's parent coordinates is the anchor's x within its
        // parent plus the offset just computed.
        int grimacedLeft = (int) anchorView.getX() + left;
        LogUtil2.printLong("layoutLeft = " + grimacedLeft);
        // The arrow margin is the anchor's centre minus the popup's left edge minus half the arrow
        // width, so the arrow still points at the anchor's centre after any edge shift. The arrow
        // width comes from the contentView measure above.
        arrowIvParams.leftMargin = (int) anchorView.getX() + anchorView.getWidth() / 2 - grimacedLeft - arrowIv.getMeasuredWidth() / 2;
        LogUtil2.printLong("arrowIvParams.leftMargin = " + arrowIvParams.leftMargin);
        arrowIv.setLayoutParams(arrowIvParams);

        // A new PopupWindow is built on every show; until the first show popupWindow is null.
        popupWindow = new ActivityPopupWindow(contentView, WRAP_CONTENT, WRAP_CONTENT);
        // The transparent background, together with setOutsideTouchable, lets a touch outside the
        // keypad dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(ViewUtils.getColor(android.R.color.transparent)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 如果仍未开始输入，则取消输入框的选中状态
                if (replaceOnInput) {
                    replaceOnInput = false;
                    inputView.setSelected(false);
                }
                if (dismissListener != null) {
                    LogUtil2.printLong("PopupNumberKeyboard dismissListener");
                    dismissListener.onDismiss();
                }
            }

        });

        // Paste controls start hidden and only type 4 shows them. Types 1 and 4 make the dot
        // INVISIBLE, which keeps its grid cell, while minus and its divider are GONE.
        pasteBtn.setVisibility(View.GONE);
        pasteDivider.setVisibility(View.GONE);
        if (inputType == 1) {
            dotBtn.setVisibility(View.INVISIBLE);
            subtractBtn.setVisibility(View.GONE);
            subtractDivider.setVisibility(View.GONE);
        } else if (inputType == 3) {
            dotBtn.setText(" : ");
            dotBtn.setVisibility(View.VISIBLE);
            subtractBtn.setVisibility(View.GONE);
            subtractDivider.setVisibility(View.GONE);
        } else if (inputType == 4) {
            dotBtn.setVisibility(View.INVISIBLE);
            subtractBtn.setVisibility(View.GONE);
            subtractDivider.setVisibility(View.GONE);

            pasteBtn.setVisibility(View.VISIBLE);
            pasteDivider.setVisibility(View.VISIBLE);
        } else {
            dotBtn.setVisibility(View.VISIBLE);
            if (inputType == 2) {
                subtractBtn.setVisibility(View.VISIBLE);
                subtractDivider.setVisibility(View.VISIBLE);
            } else {
                subtractBtn.setVisibility(View.GONE);
                subtractDivider.setVisibility(View.GONE);
            }
        }

        // Below the anchor the y offset is 0, so the popup hangs directly under it; above, the
        // computed top lifts it over the anchor.
        if (below) {
            popupWindow.showAsDropDown(anchorView, left, 0);
        } else {
            popupWindow.showAsDropDown(anchorView, left, top);
        }
    }

    private void append(char c) {
        // Views tagged for another keypad are left untouched.
        if (inputView.getTag() != null && !inputView.getTag().equals(tag)) {
            return;
        }

        // The first character after binding replaces the old value: if the view shows "12.5",
        // pressing 3 leaves "3".
        if (replaceOnInput) {
            clearInput();
            replaceOnInput = false;
        }

        LogUtil2.printLong("inputType = " + inputType);
        LogUtil2.printLong("append c = " + c);
        // At most one dot is allowed, and none in type 1. The ' ' and ':' characters of type 3 are
        // not affected by this check.
        if ((inputType == 1 || inputBuffer.indexOf(".") > -1) && c == '.') {
            // 整数模式或已输入小数点时，不再接受小数点
            return;
        }

        // Minus is accepted only in type 2 and only into an empty buffer. For example, "-" then
        // "5" gives "-5", but "5" then "-" is ignored.
        if ((inputType != 2 || inputBuffer.indexOf("-") > -1 || inputBuffer.length() > 0) && c == '-') {
            // 非负数模式或已输入负数符号时，不再接受负数符号
            return;
        }

        LogUtil2.printLong("maxLen = " + maxLength);
        // Characters beyond maxLength are dropped silently. With maxLength 3 and "12", the 00 key
        // adds only one zero, giving "120".
        if (maxLength == -1 || maxLength > inputBuffer.length()) {
            inputBuffer.append(c);
            inputView.setText(inputBuffer.toString());
        }
    }

    /**
     * The first delete after binding clears the whole value; later deletes remove only the last
     * character, and an empty buffer is left as is.
     */
    public void delete() {
        if (replaceOnInput) {
            clearInput();
            replaceOnInput = false;
        } else {
            if (inputBuffer.length() > 0) {
                inputBuffer.deleteCharAt(inputBuffer.length() - 1);
                inputView.setText(inputBuffer.toString());
            }
        }
    }

    /**
     * An empty buffer leaves the view's text untouched.
     */
    private void clearInput() {
        if (inputBuffer.length() > 0) {
            inputBuffer.delete(0, inputBuffer.length());
            inputView.setText("");
        }
        // The selection is cleared even when the buffer was already empty, so the view no longer
        // looks pending replacement.
        inputView.setSelected(false);
    }

    public boolean isShown() {
        // Returns false before the first show, because popupWindow is still null.
        return popupWindow != null && popupWindow.isShowing();
    }

    public interface DismissListener {
        public void onDismiss();
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onClick(View viewClicked) {
        switch (viewClicked.getId()) {
            case R.id.num_0:
                append('0');
                break;
            case R.id.num_00:
                append('0');
                append('0');
                break;
            case R.id.num_1:
                append('1');
                break;
            case R.id.num_2:
                append('2');
                break;
            case R.id.num_3:
                append('3');
                break;
            case R.id.num_4:
                append('4');
                break;
            case R.id.num_5:
                append('5');
                break;
            case R.id.num_6:
                append('6');
                break;
            case R.id.num_7:
                append('7');
                break;
            case R.id.num_8:
                append('8');
                break;
            case R.id.num_9:
                append('9');
                break;
            case R.id.num_dot:
                // In type 3 the key inserts " : " as three appends, so near maxLength only part of
                // it may land.
                if (inputType == 3) {
                    append(' ');
                    append(':');
                    append(' ');
                } else {
                    append('.');
                }
                break;
            case R.id.num_subtract:
                append('-');
                break;
            case R.id.num_del:
                delete();
                break;
            case R.id.num_ok:
                // OK only closes the keypad, because the view's text is already updated on every
                // keystroke; the dismiss handler then runs.
                popupWindow.dismiss();
                break;
            case R.id.paste_btn:
                // The popup is dismissed before onPaste, so the DismissListener fires first.
                popupWindow.dismiss();
                if (pasteListener != null) {
                    pasteListener.onPaste();
                }
                break;
        }
    }

    /**
     * Returns true for every key it consumes, including period and minus keys that the current
     * mode ignores, so those keys do not reach the view; other keys return false.
     */
    public boolean handleKeyCode(int keyCode) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // Key codes 0 to 9 are consecutive, so the offset from KEYCODE_0 is the digit:
            // KEYCODE_0 + 7 becomes '7'. The numpad range below works the same way.
            append((char) (keyCode + '0' - KeyEvent.KEYCODE_0));
            return true;
        }

        if (keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9) {
            append((char) (keyCode + '0' - KeyEvent.KEYCODE_NUMPAD_0));
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_PERIOD) {
            // 仅普通和负数模式可输入小数点
            if (inputType == 0 || inputType == 2) {
                append('.');
            }
            return true;
        }

        if (inputType != 2 && (keyCode == KeyEvent.KEYCODE_MINUS || keyCode == KeyEvent.KEYCODE_NUMPAD_SUBTRACT)) {
            return true;
        } else if (inputType == 2 && (keyCode == KeyEvent.KEYCODE_MINUS || keyCode == KeyEvent.KEYCODE_NUMPAD_SUBTRACT)) {
            // 负数
            append('-');
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_DEL) {
            delete();
            return true;
        }

        // Enter, D-pad centre, numpad enter and back all close the keypad. Like dismiss, this
        // needs show to have run, because popupWindow is null before it.
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || keyCode == KeyEvent.KEYCODE_BACK) {
            popupWindow.dismiss();
            return true;
        }

        return false;
    }

    /**
     * Requires an earlier show; before that popupWindow is null.
     */
    public void dismiss() {
        popupWindow.dismiss();
    }

    public interface PasteListener {
        void onPaste();
    }
}
