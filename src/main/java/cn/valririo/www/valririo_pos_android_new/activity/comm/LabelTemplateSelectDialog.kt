/*
 * Shows a dialog that lists label print templates and stores the one the user taps in
 * AppSettings.barcodeLabelTemplate. newInstance puts the showConfirm flag into the arguments.
 * onCreateDialog inflates the layout, then loadData reads that flag and the template list, and
 * then setupViews wires the clicks and the list adapter. Without confirm, tapping a row saves it,
 * closes the dialog and notifies the listener at once. With confirm, tapping a row only saves and
 * highlights it, and ok_btn closes the dialog through back(). Each row is highlighted when its
 * template equals the current setting.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import cn.valririo.www.config.AppSettings
import cn.valririo.www.database.LabelPrintTemplateDao
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment
import cn.valririo.www.util.ProductSpecFormatter
import cn.valririo.www.vo.SdkLabelPrintingTemplate

class LabelTemplateSelectDialog : BaseDialogFragment(), View.OnClickListener {
    /**
     * Optional callback that is set with setListener; when it is null, back() only dismisses the
     * dialog.
     */
    private var listener: SelectionListener? = null
    /**
     * Read from the arguments in loadData, and decides both the row-click behaviour and whether
     * the confirm area is shown.
     */
    private var showConfirm: Boolean = false
    /**
     * Assigned in loadData, so any read of it before onCreateDialog throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var templates: List<SdkLabelPrintingTemplate>

    override fun onClick(v: View?) {
        when (v?.id) {
            // Tapping the title closes the dialog the same way as close_ib, without calling the
            // listener; only ok_btn goes through back().
            R.id.name_tv -> dismissAllowingStateLoss()
            R.id.close_ib -> dismissAllowingStateLoss()
            R.id.ok_btn -> back()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // 获取Dialog实例
        val dialog = super.onCreateDialog(savedInstanceState)
        // 加载自定义布局
        val inflater = activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.fragment_pop_label_template_select, null)
        dialog.setContentView(view) // 设置布局到Dialog中
        // This must run before setupViews, because the adapter and the item-click handler read
        // templates and showConfirm.
        loadData()
        // 在这里设置view中的控件和填充其内容
        setupViews(dialog)
        return dialog
    }

    private fun loadData() {
        arguments?.let {
            showConfirm = it.getBoolean(ARGS_SHOW_CONFIRM)
        }
        // The list is queried once each time the dialog is created, and rows index into it by
        // position.
        templates = LabelPrintTemplateDao.getInstance().queryTemplates("labelType=0", null)
    }

    private fun setupViews(dialog: Dialog) {
        //设置显示内容
        dialog.findViewById<TextView>(R.id.name_tv).setOnClickListener(this)
        dialog.findViewById<ImageButton>(R.id.close_ib).setOnClickListener(this)
        val adapter = TemplateAdapter()
        dialog.findViewById<ListView>(R.id.template_ls).run {
            this.adapter = adapter
        }
        dialog.findViewById<ListView>(R.id.template_ls).setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The choice is written to the global setting immediately, even in confirm mode,
                // so closing with close_ib afterwards keeps it.
                AppSettings.barcodeLabelTemplate = templates[position]
                if (showConfirm) {
                    // Redrawing makes bind() recompute which row is activated for the new
                    // selection.
                    adapter.notifyDataSetChanged()
                } else {
                    back()
                }
            }

        })
        dialog.findViewById<Button>(R.id.ok_btn).setOnClickListener(this)
        // The confirm views are only made visible here; otherwise they keep whatever visibility
        // the layout gives them.
        if (showConfirm) {
            dialog.findViewById<View>(R.id.confirm_dv).visibility = View.VISIBLE
            dialog.findViewById<LinearLayout>(R.id.confirm_ll).visibility = View.VISIBLE
        }
    }

    companion object Factory {
        private const val ARGS_SHOW_CONFIRM = "args_show_confirm"
        @JvmStatic
        fun newInstance(showConfirm: Boolean): LabelTemplateSelectDialog {
            return LabelTemplateSelectDialog().apply {
                this.arguments = Bundle().also {
                    it.putBoolean(ARGS_SHOW_CONFIRM, showConfirm)
                }
            }
        }
    }

    /**
     * The dialog is dismissed first and the listener is called afterwards.
     */
    private fun back() {
        dismissAllowingStateLoss()
        listener?.onSelectionDone()
    }

    fun setListener(listener: SelectionListener) {
        this.listener = listener
    }

    interface SelectionListener {
        fun onSelectionDone()
    }

    inner class TemplateAdapter : BaseAdapter() {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var itemView = convertView
            val viewHolder: TemplateViewHolder
            // A recycled row already carries its holder in its tag, so the layout is inflated only
            // for new rows.
            if (itemView == null) {
                itemView = LayoutInflater.from(activity).inflate(R.layout.adapter_label_template_select, parent, false)
                viewHolder = TemplateViewHolder(itemView)
                itemView.tag = viewHolder
            } else {
                viewHolder = itemView.tag as TemplateViewHolder
            }
            viewHolder.bind(position)

            return itemView!!
        }

        override fun getItem(position: Int): Any {
            return templates[position]
        }

        /**
         * Ids are simply positions, matching how the click handler indexes templates.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return templates.size
        }

        inner class TemplateViewHolder(private val view: View) {
            private val nameTv: TextView = view.findViewById(R.id.template_name_tv)
            private val typeTv: TextView = view.findViewById(R.id.template_type_tv)
            private val imageView: ImageView = view.findViewById(R.id.template_iv)
            fun bind(position: Int) {
                val template = templates[position]
                nameTv.text = template.title
                typeTv.text = getString(R.string.template_type_name, ProductSpecFormatter.getSpecTypeName(template.specType))
                // Uses ==, so highlighting depends on SdkLabelPrintingTemplate's equals matching
                // the stored setting.
                imageView.isActivated = AppSettings.barcodeLabelTemplate == template
            }
        }
    }
}
