/*
 * Turns keystrokes, on-screen key taps and bus events into product searches for one keyword
 * EditText, and reports each result cursor through SearchResultCallback. Typed text first passes
 * an input filter and then a 32-character cap. The filter diverts "+", "=", a leading "-" and a
 * leading space to host actions. Pressing search or enter runs searchFromInput, which strips
 * quotes and line breaks before querying ProductDao. append and delete edit a StringBuilder that
 * is first resynced from the field, so soft-keyboard typing and key-pad taps build one keyword.
 * After a search that matches at most one row, the keyword is cleared so the next scan starts
 * empty.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.database.Cursor;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.otto.SearchEvent;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.util.StringUtils;

import com.squareup.otto.Subscribe;

public class KeywordSearchHelper {

    /**
     * Activity that receives forwarded key presses, toasts and back presses; it is also checked
     * for MainActivity to start payment.
     */
    private BaseActivity host;

    private EditText keywordEt;

    /**
     * Scratch copy of the field text, rebuilt from the EditText before every edit.
     */
    private StringBuilder keywordBuffer;

    private boolean exactMatch;

    private SearchResultCallback resultCallback;

    /**
     * Most recent result cursor, also handed to the callback; it is replaced on each search.
     */
    private Cursor searchCursor;

    /**
     * Listeners and hint are installed here, so the EditText is live as soon as the helper exists.
     */
    public KeywordSearchHelper(BaseActivity host, EditText keywordEt, SearchResultCallback resultCallback) {
        this.host = host;
        this.keywordEt = keywordEt;
        keywordBuffer = new StringBuilder(32);

        this.resultCallback = resultCallback;

        setupInputListeners();
    }

    private void setupInputListeners() {
        // The custom filter runs before the length cap, so a diverted character returns "" and
        // never counts toward the 32 characters.
        keywordEt.setFilters(new InputFilter[]{keywordFilter, new InputFilter.LengthFilter(32)});

        keywordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the caret at the end after every change, including the whole-text
                // replacements made by append and delete.
                if (keywordEt.length() > 0) {
                    keywordEt.setSelection(keywordEt.length());
                }
            }
        });

        keywordEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME search action and the hardware enter keys below both route to
                // searchFromInput and consume the event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keywordEt.requestFocus();
                    searchFromInput();
                    return true;
                }
                return false;
            }
        });

        keywordEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half is handled, so one press triggers one search, not two.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                            || keyCode == KeyEvent.KEYCODE_ENTER
                            || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                        keywordEt.requestFocus();
                        searchFromInput();
                        return true;
                    }
                }
                return false;
            }
        });

        // The hint depends on whether full-feature mode is on.
        keywordEt.setHint(GlobalState.isFullFeatureMode() ? R.string.main_sell_search_hint2 : R.string.main_sell_search_hint);
    }

    /**
     * setSelection(0) is valid only because the text was just emptied.
     */
    public void clearKeywordAndFocus() {
        keywordEt.setText("");
        keywordEt.requestFocus();
        keywordEt.setSelection(0);
        keywordEt.requestFocus();
        LogUtil2.printLong("keywordEtRequestFocus");
    }

    /**
     * Resyncs first so soft-keyboard input is kept: field "ab" plus append("c") gives buffer and
     * field "abc".
     */
    void append(String text) {
        syncKeywordBuffer();
        keywordBuffer.append(text);
        String keyword = keywordBuffer.toString();
        LogUtil2.printLong("keyword = " + keyword);
        keywordEt.setText(keyword);
    }

    /**
     * Removes the last character; on an empty field it just writes back an empty string.
     */
    void delete() {
        syncKeywordBuffer();
        if (keywordBuffer.length() > 0) {
            keywordBuffer.deleteCharAt(keywordBuffer.length() - 1);
        }
        String keyword = keywordBuffer.toString();
        LogUtil2.printLong("keyword = " + keyword);
        keywordEt.setText(keyword);
    }

    /**
     * Empties the buffer and sends (null, null) to the callback, but leaves the EditText text
     * alone; callers that want the field emptied set it themselves.
     */
    public void clearSearch() {
        if (keywordBuffer.length() > 0) {
            keywordBuffer.delete(0, keywordBuffer.length());
        }
        resultCallback.onSearchResult(null, null);
    }

    private void syncKeywordBuffer() {
        keywordBuffer.delete(0, keywordBuffer.length());
        keywordBuffer.append(keywordEt.getText().toString());
    }

    /**
     * Escapes the keyword, then chooses the query by sell mode: modes 1 and 6 use the category
     * search with fixed arguments, and every other mode searches saleable products with the
     * exactMatch flag.
     */
    public void search(String keyword) {
        ProductDao productDb = ProductDao.getInstance();
        keyword = StringUtils.escapeSpecialChars(keyword);

        if (GlobalState.checkoutContext.sellMode == 1
                || GlobalState.checkoutContext.sellMode == 6) {
            searchCursor = productDb.searchCursorByCategory(keyword, 0, -999L, GlobalState.checkoutContext.sellMode);
        } else {
            searchCursor = productDb.searchSaleableCursor(keyword, exactMatch, 0, 0, GlobalState.checkoutContext.sellMode);
        }

        // The callback sees the cursor before the reset below, so a single match still reaches it.
        resultCallback.onSearchResult(keyword, searchCursor);

        // Zero or one row: the callback then gets a second (null, null) result and the field is
        // emptied for the next scan.
        if (searchCursor.getCount() <= 1) {
            clearSearch();
            keywordEt.setText("");
        }
    }


    void searchFromInput() {
        // Quotes and CR/LF are removed before the empty check, so input of only "''" counts as
        // empty and clears instead of searching.
        String keyword = keywordEt.getText().toString()
                .replace("'", "").replace("\"", "")
                .replace("\n", "").replace("\r", "");

        if (TextUtils.isEmpty(keyword)) {
            clearSearch();
        } else {
            search(keyword);
        }
    }

    /**
     * source is the whole inserted chunk, so only single-character inserts equal to these keys are
     * diverted; a pasted "a+b" passes unchanged. Returning "" drops the input, and returning
     * source keeps it.
     */
    private InputFilter keywordFilter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String key = source.toString();
            if (key.equals("=") || key.equals("+") || key.equals("-") || key.equals(" ")) {
                // "+" and "=" always become a numpad-add press on the host, whatever the field
                // holds.
                if (key.equals("+") || key.equals("=")) {
                    host.onKeyDown(KeyEvent.KEYCODE_NUMPAD_ADD, null);
                    return "";
                }
                // "-" and space are diverted only into an empty field; once text exists they are
                // typed normally. A leading space is dropped in any host but starts payment only
                // in a MainActivity.
                if (key.equals("-") && keywordEt.length() == 0) {
                    host.onKeyDown(KeyEvent.KEYCODE_NUMPAD_SUBTRACT, null);
                    return "";
                }
                if (key.equals(" ") && keywordEt.length() == 0) {
                    if (host instanceof MainActivity) {
                        ((MainActivity) host).goToPay();
                    }
                    return "";
                }
            }
            return source;
        }
    };

    /**
     * Otto delivers SearchEvent here once this helper is registered on a bus; empty keywords are
     * ignored.
     */
    @Subscribe
    public void onSearchEvent(SearchEvent event) {
        LogUtil2.logError("chl", "SearchFragment >>>>type === " + event.getType());
        String keyWord = event.getKeyWord();
        if (!TextUtils.isEmpty(keyWord)) {
            ProductDao productDb = ProductDao.getInstance();

            keyWord = StringUtils.escapeSpecialChars(keyWord);
            // Unlike search, this always uses the saleable-product query, whatever the sell mode.
            searchCursor = productDb.searchSaleableCursor(keyWord, exactMatch, 0, 0, GlobalState.checkoutContext.sellMode);
            resultCallback.onSearchResult(keyWord, searchCursor);

            LogUtil2.logError("chl", "keyWord>>>" + keyWord);

            // No match: toast and clear. One match: back press, clear and empty the field. Several
            // matches: back press only, keeping keyword and results.
            if (searchCursor.getCount() == 0) {
                host.showShortToastById(R.string.product_not_found);
                clearSearch();
            } else if (searchCursor.getCount() == 1) {
                host.onBackPressed();
                clearSearch();
                keywordEt.setText("");

            } else {
                host.onBackPressed();
            }
        }
    }

    /**
     * Receives each keyword and cursor; (null, null) means the results were cleared.
     */
    public interface SearchResultCallback {

        void onSearchResult(String keyword, Cursor cursor);
    }

}
