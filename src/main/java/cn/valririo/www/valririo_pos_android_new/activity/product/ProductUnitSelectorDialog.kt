/*
 * Shows a list of product units and lets the user pick one, then reports the pick through a
 * callback. newInstance stores the list and any current choice in the arguments bundle, and
 * onViewCreated reads them back before wiring the views. Tapping a row replaces the choice and
 * redraws the list so the chosen row is highlighted. OK passes the choice to the listener and then
 * goes back. Cancel and close only go back.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ListView
import cn.garravan.valririo.sync.entity.SyncProductUnit
import cn.valririo.www.valririo_pos_android_new.AppResources
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment
import cn.valririo.www.view.CommonAdapter.CommonAdapter
import cn.valririo.www.view.CommonAdapter.ViewHolder

class ProductUnitSelectorDialog : BaseFragment(), View.OnClickListener {

    private lateinit var productUnits: ArrayList<SyncProductUnit>
    /**
     * Starts as the choice passed in and is replaced on each row tap, so it stays null if none was
     * passed and no row was tapped.
     */
    private var selectedUnit: SyncProductUnit? = null
    private var adapter: CommonAdapter<SyncProductUnit>? = null

    interface OnUnitSelectedListener {
        fun onUnitSelected(unit: SyncProductUnit?)
    }

    companion object Factory {

        /**
         * Both values travel as Serializable arguments, and these keys must match the ones read
         * back in onViewCreated.
         */
        fun newInstance(productUnits: ArrayList<SyncProductUnit>, selectedUnit: SyncProductUnit?): ProductUnitSelectorDialog {
            val fragment = ProductUnitSelectorDialog()
            val bundle = Bundle()
            bundle.putSerializable("productUnits", productUnits)
            bundle.putSerializable("selectProductUnit", selectedUnit)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cancel_btn -> activity?.onBackPressed()
            R.id.close_ib -> activity?.onBackPressed()
            // Reports the current choice, which may be null, before closing; if no listener is
            // set, OK only closes.
            R.id.ok_btn -> {
                listener?.onUnitSelected(selectedUnit)
                activity?.onBackPressed()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.dialog_product_unit_selector, null)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        productUnits = arguments?.getSerializable("productUnits") as ArrayList<SyncProductUnit>
        selectedUnit = arguments?.getSerializable("selectProductUnit") as? SyncProductUnit
        initViews()
    }

    private fun initViews() {
        view!!.findViewById<Button>(AppResources.ViewIds.cancel_btn).setOnClickListener(this)
        view!!.findViewById<ImageButton>(AppResources.ViewIds.close_ib).setOnClickListener(this)
        view!!.findViewById<Button>(AppResources.ViewIds.ok_btn).setOnClickListener(this)

        // The list setup is queued on the root view, so it runs after the current pass instead of
        // inline.
        rootView.post {
            adapter = object : CommonAdapter<SyncProductUnit>(
                activity, productUnits,
                R.layout.adapter_product_category
            ) {
                override fun convert(holder: ViewHolder?, item: SyncProductUnit?, position: Int) {
                    holder?.setText(R.id.name_tv, item?.name)
                    // For example, tapping the second row sets the choice to productUnits[1];
                    // every row is then redrawn, and only rows whose uid equals that unit's uid
                    // are activated.
                    holder?.convertView?.isActivated = (selectedUnit?.uid == item?.uid)
                }
            }
            view!!.findViewById<ListView>(AppResources.ViewIds.unit_lv).adapter = adapter
            view!!.findViewById<ListView>(AppResources.ViewIds.unit_lv).setOnItemClickListener { parent, view, position, id ->
                selectedUnit = productUnits[position]
                adapter?.notifyDataSetChanged()
            }
        }
    }

    private var listener: OnUnitSelectedListener? = null

    /**
     * The listener should be set before OK is pressed; a later call replaces the earlier listener.
     */
    fun setOnDataGetListener(onDataGetListener: OnUnitSelectedListener) {
        listener = onDataGetListener
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
