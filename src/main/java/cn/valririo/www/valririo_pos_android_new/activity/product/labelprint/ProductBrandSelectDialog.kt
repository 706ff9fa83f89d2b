/*
 * A dialog fragment that shows every product brand from ProductBrandDao as a tappable list and
 * hands the ticked ones to a BrandSelectListener. newInstance stores a preselected list under the
 * "brands" argument. onCreateDialog inflates the layout, loads the brands and that selection, then
 * wires the views. Row taps add or remove brands in selectedBrands, which the adapter also reads
 * to draw its ticks. OK passes that list to the listener and dismisses; close and cancel dismiss
 * without a callback.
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
import cn.valririo.www.database.ProductBrandDao
import cn.valririo.www.mo.SdkProductBrand
import cn.valririo.www.valririo_pos_android_new.AppResources.ViewIds
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment

class ProductBrandSelectDialog : BaseDialogFragment(), View.OnClickListener {
    private lateinit var productBrands: ArrayList<SdkProductBrand>
    private lateinit var selectedBrands: ArrayList<SdkProductBrand>
    private lateinit var brandAdapter: BaseAdapter
    /**
     * Optional; if no listener is set, OK only dismisses the dialog.
     */
    private var listener: BrandSelectListener? = null

    fun setListener(listener: BrandSelectListener) {
        this.listener = listener
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.close_iv, R.id.cancel_btn -> {
                dismissAllowingStateLoss()
            }
            R.id.ok_btn -> {
                // The listener gets the same list object the row taps edited, so later changes by
                // the caller affect that list directly.
                listener?.onBrandsSelected(selectedBrands)
                dismissAllowingStateLoss()
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val inflater = activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val contentView = inflater.inflate(R.layout.dialog_product_brand_select, null)
        dialog.setContentView(contentView)
        // Must run before initViews: the adapter reads the lateinit lists, and installing it on
        // the ListView would otherwise touch them before they are assigned.
        loadProductBrands()
        initViews(dialog)
        return dialog
    }

    override fun onResume() {
        super.onResume()

        val dialog = dialog!!
        val window = dialog.window!!

        // The dialog gets a fixed width from resources and a height that wraps its content; this
        // is set in onResume, once the dialog's window exists.
        val width = getDimen(R.dimen.dialog_width_warning)

        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun loadProductBrands() {
        // The DAO's result order fixes the row positions that both the adapter and the tap handler
        // index into.
        productBrands = ProductBrandDao.getInstance().query(null, null)
        selectedBrands = ArrayList()
        arguments?.let {
            it.getSerializable("brands")?.let {
                // When preselected brands are passed in, a copy of this list replaces the empty
                // one, so toggles edit the copy and the OK button returns it.
                selectedBrands = ArrayList(it as ArrayList<SdkProductBrand>)
            }
        }
    }

    private fun initViews(dialog: Dialog) {
        dialog.findViewById<TextView>(ViewIds.title_tv).setText(R.string.screening_brand2)
        dialog.findViewById<TextView>(ViewIds.title_tv).setOnClickListener(this)
        dialog.findViewById<ImageView>(ViewIds.close_iv).setOnClickListener(this)
        brandAdapter = BrandAdapter()
        dialog.findViewById<ListView>(ViewIds.brand_ls).adapter = brandAdapter
        // Tapping a brand toggles whether it is selected
        dialog.findViewById<ListView>(ViewIds.brand_ls).setOnItemClickListener { _, _, pos, _ ->
            val b = productBrands[pos]
            // Membership is decided by the list's contains, so it depends on how SdkProductBrand
            // defines equality.
            if (selectedBrands.contains(b)) {
                selectedBrands.remove(b)
            } else {
                selectedBrands.add(b)
            }
            // Redraws the rows so that each row's tick matches the updated selection.
            brandAdapter.notifyDataSetChanged()
        }
        dialog.findViewById<Button>(ViewIds.ok_btn).setOnClickListener(this)
        dialog.findViewById<Button>(ViewIds.cancel_btn).setOnClickListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface BrandSelectListener {
        fun onBrandsSelected(brands: ArrayList<SdkProductBrand>)
    }

    companion object {
        /**
         * The list goes into the arguments bundle as a Serializable, and loadProductBrands reads
         * it back under the same "brands" key.
         */
        fun newInstance(list: ArrayList<SdkProductBrand>): ProductBrandSelectDialog {
            val dialog = ProductBrandSelectDialog()
            val args = Bundle()
            args.putSerializable("brands", list)

            dialog.arguments = args

            return dialog
        }
    }

    inner class BrandAdapter : BaseAdapter() {
        /**
         * Reuses recycled rows: a new row keeps its ViewHolder2 in the view's tag, and a recycled
         * row takes it back from there before rebinding.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            lateinit var view: View
            lateinit var holder: ViewHolder2
            if (convertView == null) {
                view = LayoutInflater.from(activity).inflate(R.layout.adapter_product_brand_select, parent, false);
                holder = ViewHolder2(view)
                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as ViewHolder2
            }
            holder.bind(position)
            return view
        }

        override fun getItem(position: Int): Any? {
            return productBrands[position]
        }

        override fun getItemId(position: Int): Long {
            // Row ids are just positions, because brands are addressed only by index here.
            return position.toLong()
        }

        override fun getCount(): Int {
            return productBrands.size
        }

        inner class ViewHolder2(private val view: View) {
            private val selectIv: ImageView = view.findViewById(R.id.select_iv)
            private val nameTv: TextView = view.findViewById(R.id.name_tv)
            fun bind(position: Int) {
                val b = productBrands[position]
                // The activated state marks the row's icon as ticked when the brand is in
                // selectedBrands.
                selectIv.isActivated = selectedBrands.contains(b)
                nameTv.text = b.name
            }
        }
    }
}
