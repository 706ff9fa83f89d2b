/*
 * Edits the prefix, suffix and double-size flag of a PackageLabelText passed in the "labelText"
 * extra. It returns the object under that same key with RESULT_OK, or RESULT_CANCELED with no
 * data.
 */
package cn.valririo.www.valririo_pos_android_new.activity.price_label_mode

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.vo.PackageLabelText
import kotlinx.android.synthetic.main.pop_package_label_text_editor.*

class PopPackageLabelTextEditorActivity : BaseActivity() {
    private lateinit var packageLabelText: PackageLabelText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pop_package_label_text_editor)

        packageLabelText = intent.getSerializableExtra("labelText") as PackageLabelText

        title_tv.text = getString(R.string.package_text_attr, packageLabelText.parameter)
        // A null prefix or suffix is shown as empty, and on OK it is saved back as an empty
        // string, not null.
        prefix_et.setText(packageLabelText.prefix ?: "")
        suffix_et.setText(packageLabelText.suffix ?: "")
        // The checkbox starts from isDoubleWidth alone, even though OK writes it to both width and
        // height.
        double_height_width_cb.isChecked = packageLabelText.isDoubleWidth
    }

    fun clickDoubleHeightWidth(view: View) {
        double_height_width_cb.isChecked = !double_height_width_cb.isChecked
    }

    fun clickCancel(view: View) {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    fun clickOK(view: View) {
        packageLabelText.prefix = prefix_et.text.toString()
        packageLabelText.suffix = suffix_et.text.toString()
        // A single checkbox drives both flags, so they always leave this screen equal.
        packageLabelText.isDoubleWidth = double_height_width_cb.isChecked
        packageLabelText.isDoubleHeight = double_height_width_cb.isChecked

        val intent = Intent()
        intent.putExtra("labelText", packageLabelText)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    companion object {
    }
}
