/*
 * Shows a dialog that lists label print templates loaded from LabelPrintTemplateDao with the
 * filter labelType=0 and marks the chosen one. It saves the choice to
 * AppSettings.barcodeLabelTemplate only when OK is pressed. onCreateDialog first loads the saved
 * setting and the template list, then wires the views. TemplateAdapter and its ViewHolder read
 * labelPrintingTemplates and selectedTemplate straight from the dialog, so a row click only has to
 * update selectedTemplate and ask the adapter to rebind.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product.labelprint

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import cn.valririo.www.config.AppSettings
import cn.valririo.www.database.LabelPrintTemplateDao
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment
import cn.valririo.www.util.ProductSpecFormatter
import cn.valririo.www.vo.SdkLabelPrintingTemplate

/**
 * 描述: 标签模板选择列表
 */
class LabelTemplateSelectDialog : BaseDialogFragment(), View.OnClickListener {
    /**
     * Starts as the saved setting and then follows row clicks. It stays null if nothing was saved
     * and no row is clicked, and pressing OK then writes null back to AppSettings.
     */
    private var selectedTemplate: SdkLabelPrintingTemplate? = null

    /**
     * Filled once in loadTemplates; reading it before that throws, because it is lateinit.
     */
    private lateinit var labelPrintingTemplates: List<SdkLabelPrintingTemplate>

    override fun onClick(v: View?) {
        when (v?.id) {
            // Close and cancel leave AppSettings unchanged, so any row picked in this dialog is
            // discarded.
            R.id.close_iv, R.id.cancel_btn -> {
                dismissAllowingStateLoss()
            }
            R.id.ok_btn -> {
                AppSettings.barcodeLabelTemplate = selectedTemplate
                dismissAllowingStateLoss()
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val inflater = activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        dialog.setContentView(inflater.inflate(R.layout.dialog_select_label_template, null))
        // Must run before setupViews, because the adapter's getCount reads labelPrintingTemplates
        // as soon as the adapter is attached to the list.
        loadTemplates()
        setupViews(dialog)
        return dialog
    }

    override fun onResume() {
        super.onResume()
        // Width comes from the dialog_width_warning dimension and height wraps the content; this
        // is applied on every resume.
        dialog.window!!.setLayout(getDimen(R.dimen.dialog_width_warning), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun loadTemplates() {
        selectedTemplate = AppSettings.barcodeLabelTemplate
        labelPrintingTemplates = LabelPrintTemplateDao.getInstance().queryTemplates("labelType=0", null)
    }

    private fun setupViews(dialog: Dialog) {
        dialog.findViewById<TextView>(R.id.title_tv).setText(R.string.set_template)
        dialog.findViewById<ImageView>(R.id.close_iv).setOnClickListener(this)

        val adapter = TemplateAdapter()
        dialog.findViewById<ListView>(R.id.template_ls).adapter = adapter
        dialog.findViewById<ListView>(R.id.template_ls).setOnItemClickListener { _, _, position, _ ->
            selectedTemplate = labelPrintingTemplates[position]
            adapter.notifyDataSetChanged()
        }

        dialog.findViewById<Button>(R.id.ok_btn).setOnClickListener(this)
        dialog.findViewById<Button>(R.id.cancel_btn).setOnClickListener(this)
    }

    inner class TemplateAdapter : BaseAdapter() {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // Inflates a new row with a ViewHolder stored in its tag, or reuses a recycled row and
            // its holder. Either way the row is rebound, so data left over from another position
            // is replaced.
            return if (convertView == null) {
                val v = LayoutInflater.from(activity).inflate(R.layout.adapter_label_template_select, parent, false)
                val holder = ViewHolder(v)
                v.tag = holder
                holder.bind(position)
                v
            } else {
                val holder = convertView.tag as ViewHolder
                holder.bind(position)
                convertView
            }
        }

        override fun getItem(position: Int): Any {
            return labelPrintingTemplates[position]
        }

        override fun getCount(): Int {
            return labelPrintingTemplates.size
        }

        override fun getItemId(position: Int): Long {
            // Ids are just positions, so they are not stable across data changes.
            return position.toLong()
        }

        inner class ViewHolder(private val view: View) {
            private val nameTv: TextView = view.findViewById(R.id.template_name_tv)
            private val typeTv: TextView = view.findViewById(R.id.template_type_tv)
            private val templateIv: ImageView = view.findViewById(R.id.template_iv)

            fun bind(position: Int) {
                val template = labelPrintingTemplates[position]
                nameTv.text = template.title
                typeTv.text = getString(R.string.template_type_name, ProductSpecFormatter.getSpecTypeName(template.specType))
                // Only the row whose template equals selectedTemplate under == (equals) is
                // activated.
                templateIv.isActivated = selectedTemplate == template
            }

        }
    }

    companion object Factory {
        fun newInstance(): LabelTemplateSelectDialog {
            return LabelTemplateSelectDialog()
        }
    }
}
