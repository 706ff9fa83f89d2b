/*
 * Edits a pet protocol text and saves it to a file. Once the window first gains focus, it loads
 * the saved file, or the bundled asset when the file is empty or missing. Save runs a background
 * task that writes the editor's text to the same file path. It then hides the loading indicator,
 * shows a toast, and closes the screen on success. View lookups go through findViewCached, which
 * keeps each findViewById result in a map keyed by id.
 */
package cn.valririo.www.valririo_pos_android_new.activity.pet;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.valririo.www.config.PosApplication;
import cn.valririo.www.hang.PathConfig;
import cn.valririo.www.valririo_pos_android_new.AppResources;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.util.AssetUtils;

import java.util.HashMap;

/**
 * 宠物协议编辑
 */

public final class PetProtocolActivity extends BaseActivity implements View.OnClickListener  {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_pet_protocol);
        bindClickListeners();
    }

    /**
     * Loading waits until the first window focus instead of running in onCreate, and it happens
     * before the base handling.
     */
    @Override
    protected boolean onFirstWindowFocus() {
        loadProtocol();
        return super.onFirstWindowFocus();
    }

    private final void loadProtocol() {
        // This path must match the one written by SaveProtocolTask.
        String protocolContent = PathConfig.readFile(PathConfig.dataPath + "/pet_protocol");
        // 本地没有保存过协议时读取默认协议
        if (TextUtils.isEmpty((CharSequence)protocolContent)) {
            Context context = (Context)PosApplication.getInstance();
            protocolContent = AssetUtils.readAssetLines(context, "pet_protocol");
        }

        EditText protocolEd = (EditText)this.findViewCached(AppResources.ViewIds.protocolEd);
        protocolEd.setText((CharSequence)protocolContent);
    }

    private final void bindClickListeners() {
        ((ImageButton)this.findViewCached(AppResources.ViewIds.closeBtn)).setOnClickListener((View.OnClickListener)this);
        ((Button)this.findViewCached(AppResources.ViewIds.cancelBtn)).setOnClickListener((View.OnClickListener)this);
        ((Button)this.findViewCached(AppResources.ViewIds.saveBtn)).setOnClickListener((View.OnClickListener)this);
    }

    /**
     * Close and cancel both finish without saving; save starts the task; a null view or any other
     * id does nothing.
     */
    @Override
    public void onClick(View view) {
        // Boxed so that a null view leaves viewId null and every id check below fails.
        Integer viewId = null;
        if (view != null) {
            viewId = view.getId();
        }

        if (viewId != null && viewId.intValue() == R.id.closeBtn) {
            finish();
            return;
        }

        int areaId = R.id.cancelBtn;
        if (null != viewId && viewId.intValue() == areaId) {
            finish();
        } else {
            areaId = R.id.saveBtn;
            // A new task is made on each tap because an AsyncTask instance can be executed only
            // once.
            if (null != viewId && viewId.intValue() == areaId) {
                (new PetProtocolActivity.SaveProtocolTask()).execute(new Void[0]);
            }
        }

    }

    /**
     * Creates the map lazily on first use. A null lookup is stored as well, so an id not found is
     * searched again on every call.
     */
    public View findViewCached(int id) {
        if (mViewCache == null) {
            mViewCache = new HashMap<>();
        }
        View view = (View) mViewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            mViewCache.put(id, view);
        }
        return view;
    }

    private HashMap mViewCache;

    public final class SaveProtocolTask extends AsyncTask {
        /**
         * Returns writeFile's result, which onSaveResult uses to choose between the success and
         * failure paths.
         */
        protected Boolean saveInBackground(Void... params) {
            String filePath = PathConfig.dataPath + "/pet_protocol";
            EditText protocolEd = (EditText) findViewCached(AppResources.ViewIds.protocolEd);
            String protocolContent = protocolEd.getText().toString();
            return PathConfig.writeFile(protocolContent, filePath);
        }

        /**
         * On failure the screen stays open with the edited text, so the user can save again.
         */
        protected void onSaveResult(Boolean isSaveSuccess) {
            dismissLoading();
            if (isSaveSuccess) {
                showShortToastById(R.string.save_success);
                finish();
            } else {
                showShortToastById(R.string.save_fail);
            }
        }

        /**
         * The loading indicator shown here is dismissed in onSaveResult.
         */
        @Override
        protected void onPreExecute() {
            showLoadingRes(R.string.saving);
        }

        /**
         * The raw AsyncTask methods only cast and delegate to the typed helpers above.
         */
        @Override
        public Object doInBackground(Object[] params) {
            return saveInBackground((Void[]) params);
        }

        @Override
        public void onPostExecute(Object o) {
            onSaveResult((Boolean) o);
        }

        public SaveProtocolTask() {
        }
    }

}
