/*
 * Shows a customer's records in a panel with a close button and a radio group that switches
 * between two child fragments, a service-project list and a vaccine-reminder list. Both children
 * are built from the customer passed in the arguments bundle. onViewCreated reads that customer
 * before setupViews, which needs it to build the children. showFragment keeps one child visible at
 * a time: it hides the one held in currentFragment, then adds or re-shows the requested one.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.side_customer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.RadioGroup
import android.widget.TextView
import cn.valririo.www.config.AppSettings
import cn.valririo.www.valririo_pos_android_new.AppResources
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment
import cn.valririo.www.vo.SdkCustomer

class CustomerServiceFragment : BaseFragment(), View.OnClickListener {

    private lateinit var customer: SdkCustomer


    companion object {
        /**
         * Stores the customer under the "customer" key, which readArguments reads back. A fragment
         * created any other way leaves customer unset, and setupViews then fails when it reads it.
         */
        @JvmStatic
        fun newInstance(customer: SdkCustomer): CustomerServiceFragment {
            val result = CustomerServiceFragment()
            val bundle = Bundle()
            bundle.putSerializable("customer", customer)
            result.arguments = bundle
            return result
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.close_ib -> activity?.onBackPressed()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_service_project, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        readArguments()
        setupViews()
    }

    private fun readArguments() {
        arguments?.let {
            customer = it.getSerializable("customer") as SdkCustomer
        }
    }

    private fun setupViews() {
        // The title is replaced with the serve_record string only for this industryIndex value;
        // otherwise the layout's own title text stays.
        if (AppSettings.industryIndex == 5) {
            val titleTV = view!!.findViewById<TextView>(AppResources.ViewIds.title_tv)
            titleTV.text = getString(R.string.serve_record)
        }

        val closeIB = view!!.findViewById<ImageButton>(AppResources.ViewIds.close_ib)
        closeIB.setOnClickListener(this)

        val serviceProjectFragment = ServiceProjectFragment.newInstance(customer)
        val vaccineFragment = VaccineRemindFragment.newInstance(customer)
        //给默认的fragment赋值
        showFragment(serviceProjectFragment)

        val selectRG = view!!.findViewById<RadioGroup>(AppResources.ViewIds.select_rg)
        selectRG.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                when (checkedId) {
                    R.id.service_rb -> showFragment(serviceProjectFragment)
                    R.id.vaccine_rb -> showFragment(vaccineFragment)
                }
            }
        })
    }

    /**
     * Each child is added to content_ll once, then only hidden or shown, so switching tabs keeps
     * the child and its loaded list instead of recreating it. commitAllowingStateLoss lets the
     * switch go through even after the state has been saved.
     */
    fun showFragment(fragment: BaseFragment) {
        val ft = childFragmentManager.beginTransaction()

        //隐藏之前页面
        currentFragment?.let { ft.hide(it) }

        if (!fragment.isAdded) {
            ft.add(R.id.content_ll, fragment)
        } else {
            ft.show(fragment)
        }
        currentFragment = fragment
        ft.commitAllowingStateLoss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
