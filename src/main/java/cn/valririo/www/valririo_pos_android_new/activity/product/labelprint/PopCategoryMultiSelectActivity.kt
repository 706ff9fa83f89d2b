/*
 * Lets the user pick product categories for label printing by browsing the category tree one level
 * at a time. At first window focus a background thread loads the top-level options and counts
 * enabled products per category into categoryCntMap and parentCategoryCntMap, then builds the
 * adapter. Item clicks toggle the "all" pseudo-option (uid -999), toggle the current parent row or
 * a leaf, or descend into a category that has children; goBack climbs one level. Every toggle
 * recomputes the selected product count. Confirming passes the selected uids to
 * LabelPrintProductSelectActivity, and its return finishes this screen.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product.labelprint

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.valririo.www.config.GlobalState
import cn.valririo.www.database.CategoryDao
import cn.valririo.www.database.ProductDao
import cn.valririo.www.log.LogUtil2
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.view.DividerItemDecoration
import cn.valririo.www.view.BaseRecyclerViewAdapter
import cn.valririo.www.vo.SdkCategory
import cn.valririo.www.vo.SdkCategoryOption
import kotlinx.android.synthetic.main.activity_multi_ctg_select.*

class PopCategoryMultiSelectActivity: BaseActivity(), View.OnClickListener {

    // Rows currently shown. The adapter's bindHolder reads this list by position, so every
    // reassignment must be followed by setDataList on the adapter.
    private lateinit var categoryOptions: MutableList<SdkCategoryOption>
    // Category uid to enabled product total including all descendants, as computed by
    // countInCategory; key -999 holds the count of all enabled products.
    private lateinit var categoryCntMap: HashMap<Long, Long>
    // Filled only for categories that have children: uid to the count of products directly in that
    // category, excluding descendants.
    private lateinit var parentCategoryCntMap: HashMap<Long, Long>
    private lateinit var childCategoryMap: HashMap<SdkCategoryOption, List<SdkCategoryOption>>

    private lateinit var ctgAdapter: CategoryAdapter

    // Zero stands for the top level. Below it, the row whose uid equals this value is the parent
    // itself, shown at index 0.
    private var parentUid: Long = 0 // 当前所处分类列表的父级 uid

    // allCategoryOption() builds a new object on each call, so contains and remove on the "all"
    // entry rely on SdkCategoryOption's equals.
    private lateinit var categorySelected: MutableList<SdkCategoryOption>

    // Close and cancel both leave the activity; back_iv only climbs one category level.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.close_iv -> {
                onBackPressed()
            }
            R.id.cancel_btn -> {
                onBackPressed()
            }
            R.id.ok_btn -> {
                confirmSelection()
            }
            R.id.back_iv -> {
                goBack()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_multi_ctg_select)

        // Must run before initViews, which calls selectedCount and so reads the lateinit selection
        // list.
        initData()
        initViews()
    }

    private fun initData() {
        categoryCntMap = hashMapOf()
        parentCategoryCntMap = hashMapOf()

        childCategoryMap = HashMap(1)

        categorySelected = arrayListOf()

    }

    private fun initViews() {
        back_iv.setOnClickListener(this)
        close_iv.setOnClickListener(this)

        cancel_btn.setOnClickListener(this)
        ok_btn.setOnClickListener(this)

        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.VERTICAL
        ctg_rv.layoutManager = layoutManager

        ctg_rv.addItemDecoration(DividerItemDecoration(1, getDimen(R.dimen.dp_16)))

        // Starts at zero because the selection is empty; the adapter is attached later by
        // loadData.
        remark_tv.text = getString(R.string.category_selected_cnt, selectedCount())

        title_tv.text = getString(R.string.choose_print_category)
        ok_btn.text = getString(R.string.step_next)
    }

    private fun goBack() {
        // Looks up the parent of the level being shown. If one exists, its children are shown with
        // the parent prepended at index 0 so the parent itself can be selected.
        val parentOption = CategoryDao.getInstance().queryParentOption(parentUid)
        if (parentOption != null) {
            parentUid = parentOption.categoryUid

            val parentChildren = GlobalState.checkoutContext.loadSubCategoryOptions(parentOption.categoryUid, false)
            if (parentChildren != null) {

                title_tv.text = parentOption.sdkCategory.name

                categoryOptions = ArrayList(parentChildren)
                categoryOptions.add(0, parentOption)

                ctgAdapter.setDataList(categoryOptions)
            }
        } else {
            // At the top level the list is reloaded from the database, but the counts loaded by
            // loadData are reused.
            parentUid = 0

            back_iv.setVisibility(View.GONE)
            title_tv.text = getString(R.string.choose_print_category)

            categoryOptions = CategoryDao.getInstance().queryTopOptions()
            val allCnt = ProductDao.getInstance().countEnabledProducts()
            // The "all" row is offered only when there are fewer than 999 enabled products. Its
            // count is stored under -999 so selectedCount and bind can read it like any other
            // category.
            if (allCnt < 999) {
                categoryOptions.add(0, allCategoryOption())
                categoryCntMap[-999] = allCnt
            }

            ctgAdapter.setDataList(categoryOptions)
        }
    }

    // Loading waits for the first window focus rather than onCreate.
    override fun onFirstWindowFocus(): Boolean {
        loadData()
        return super.onFirstWindowFocus()
    }

    private fun loadData() {
        showDefaultLoading()
        // The recursive count queries run off the main thread; views and the adapter are touched
        // only inside runOnUiThread. ctgAdapter is assigned only here, so the click handlers and
        // goBack depend on this having finished.
        Thread {
            categoryOptions = CategoryDao.getInstance().queryTopOptions()
            for (option in categoryOptions) {
                categoryCntMap[option.sdkCategory.uid] = countInCategory(option)
            }

            val allCnt = ProductDao.getInstance().countEnabledProducts()
            if (allCnt < 999) {
                categoryOptions.add(0, allCategoryOption())
                categoryCntMap[-999] = allCnt
            }

            runOnUiThread {
                dismissLoading()

                ctgAdapter = CategoryAdapter(categoryOptions, ctg_rv)
                ctgAdapter.setOnItemClickListener(itemClickListener)
                ctg_rv.adapter = ctgAdapter
            }
        }.start()
    }

    private val itemClickListener = BaseRecyclerViewAdapter.OnItemClickListener { position ->
        val categoryOption = categoryOptions[position]
        if (categoryOption.sdkCategory.uid == -999L) { // 选择全部分类
            // Selecting "all" clears every other selection, and notifyDataSetChanged redraws all
            // rows as unselected. With {A, B} selected, a tap gives {all}; a second tap gives {}.
            val allSelected = categorySelected.contains(categoryOption)
            categorySelected.clear()
            ctgAdapter.notifyDataSetChanged()
            if (!allSelected) {
                categorySelected.add(categoryOption)
            }

            ctgAdapter.notifyItemChanged(position)
            remark_tv.text = getString(R.string.category_selected_cnt, selectedCount())

        } else if (categoryOption.sdkCategory.uid == parentUid) {
            // Tapping the parent row toggles it alone. "all" is dropped first so it is never
            // selected together with specific categories; item 0 is refreshed because "all" sits
            // at index 0 on the top level.
            val allCategoryOption = allCategoryOption()
            if (categorySelected.contains(allCategoryOption)) {
                categorySelected.remove(allCategoryOption)
                ctgAdapter.notifyItemChanged(0)
            }

            if (categorySelected.contains(categoryOption)) {
                categorySelected.remove(categoryOption)
            } else {
                categorySelected.add(categoryOption)
            }
            ctgAdapter.notifyItemChanged(position)
            remark_tv.text = getString(R.string.category_selected_cnt, selectedCount())

        } else {
            val clickedUid = categoryOption.sdkCategory.uid

            // A category without children is toggled like the parent row; one with children is
            // entered instead.
            val parentChildren = GlobalState.checkoutContext.loadSubCategoryOptions(clickedUid, false)
            if (parentChildren.isNullOrEmpty()) {
                val allCategoryOption = allCategoryOption()
                if (categorySelected.contains(allCategoryOption)) {
                    categorySelected.remove(allCategoryOption)
                    ctgAdapter.notifyItemChanged(0)
                }

                if (categorySelected.contains(categoryOption)) {
                    categorySelected.remove(categoryOption)
                } else {
                    categorySelected.add(categoryOption)
                }
                ctgAdapter.notifyItemChanged(position)
                remark_tv.text = getString(R.string.category_selected_cnt, selectedCount())

            } else {
                // Entering a category makes it the new parent, shows back_iv and lists its
                // children with the clicked row placed at index 0.
                parentUid = clickedUid
                back_iv.setVisibility(View.VISIBLE)
                title_tv.text = categoryOption.sdkCategory.name

                val options = GlobalState.checkoutContext.loadSubCategoryOptions(parentUid, false)
                categoryOptions = options
                categoryOptions.add(0, categoryOption)

                ctgAdapter.setDataList(categoryOptions)
            }
        }
    }

    // Returns the products directly in the category plus the totals of all its children, recursing
    // down the tree. Example: A has 5 directly, child B has 3, child C has 2 with child D having
    // 4. Then C totals 6 and A totals 14. parentCategoryCntMap gets A=5 and C=2; categoryCntMap
    // gets B=3, D=4 and C=6. The caller stores the top-level totals.
    private fun countInCategory(categoryOption: SdkCategoryOption): Long {
        val categoryUid = categoryOption.sdkCategory.uid
        var cnt = ProductDao.getInstance().countByCategoryEnabled(categoryUid)

        val childOptions = GlobalState.checkoutContext.loadSubCategoryOptions(categoryUid, false)
        if (!childOptions.isNullOrEmpty()) {
            parentCategoryCntMap[categoryUid] = cnt

            for (child in childOptions) {
                val childCnt = countInCategory(child)
                categoryCntMap[child.sdkCategory.uid] = childCnt
                cnt += childCnt
            }
        }

        LogUtil2.logError("chl", "${categoryOption.sdkCategory.name}===${cnt}")
        return cnt
    }

    // Builds the "all" pseudo-option with uid -999; it does not come from the database.
    private fun allCategoryOption() : SdkCategoryOption {
        val allCategoryOption = SdkCategoryOption()
        val allSdkCategory = SdkCategory(-999)
        allSdkCategory.name = getString(R.string.all_category)

        allCategoryOption.sdkCategory = allSdkCategory
        allCategoryOption.categoryUid = -999

        return allCategoryOption
    }

    // A category with children adds only its direct count, while a leaf or "all" adds its total
    // from categoryCntMap. Uids found in neither map add nothing. Example with the tree above:
    // selecting A and B gives 5 + 3 = 8.
    private fun selectedCount(): Long {
        var cnt: Long = 0
        if (categorySelected.isNotEmpty()) {
            for (ctg in categorySelected) {
                val cc = parentCategoryCntMap[ctg.sdkCategory.uid] ?: categoryCntMap[ctg.sdkCategory.uid]
                if (cc != null) {
                    cnt += cc
                }
            }
        }

        return cnt
    }

    private fun confirmSelection() {
        if (categorySelected.isEmpty()) {
            showShortToastById(R.string.select_category_first)
            return
        }

        // Uids keep the selection order; a selected "all" is passed as -999.
        val categoryUids = LongArray(categorySelected.size)
        for (i in categorySelected.indices) {
            categoryUids[i] = categorySelected[i].sdkCategory.uid
        }

        val intent = Intent(this, LabelPrintProductSelectActivity::class.java)
        intent.putExtra("intentType", 1)
        intent.putExtra("productCategorys", categoryUids)
        startActivityForResult(intent, 1992)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any result for request 1992, whatever its result code, ends this screen with RESULT_OK.
        if (requestCode == 1992) {
            setResult(RESULT_OK)
            finish()
        }
    }

    // Uses a single view type. Binding reads the activity's categoryOptions rather than the list
    // passed to the constructor.
    inner class CategoryAdapter(datas: List<SdkCategoryOption>, recyclerView: RecyclerView) : BaseRecyclerViewAdapter<SdkCategoryOption>(datas, recyclerView) {
        override fun getViewType(position: Int): Int {
            return 1
        }

        override fun createHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            return ViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.adapter_label_print_ctg_item, parent, false))
        }

        override fun bindHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            val viewHolder = holder as ViewHolder
            viewHolder.bind(categoryOptions[position])
        }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val selectIv = itemView.findViewById<ImageView>(R.id.select_iv)
        private val nameTv = itemView.findViewById<TextView>(R.id.name_tv)
        private val cntTv = itemView.findViewById<TextView>(R.id.cnt_tv)
        private val arrowIv = itemView.findViewById<ImageView>(R.id.arrow_iv)

        /**
         * Each bind queries child categories, and for the parent row product counts, on the UI
         * thread. Three cases follow: the parent row, a leaf, and a category with children.
         */
        fun bind(categoryOption: SdkCategoryOption) {
            nameTv.text = categoryOption.sdkCategory.name

            if (parentUid == categoryOption.sdkCategory.uid) {
                arrowIv.visibility = View.GONE
                // The parent row shows only its direct product count, matching what selectedCount
                // adds for it.
                cntTv.text = ProductDao.getInstance().countByCategoryEnabled(parentUid).toString()
                if (categorySelected.contains(categoryOption)) {
                    selectIv.setImageResource(R.drawable.icon_select)
                } else {
                    selectIv.setImageResource(R.drawable.icon_noselect)
                }

            } else {
                val ctgUid = categoryOption.sdkCategory.uid
                val childOptions = GlobalState.checkoutContext.loadSubCategoryOptions(ctgUid, false)
                if (childOptions.isNullOrEmpty()) {
                    arrowIv.visibility = View.GONE
                    cntTv.text = categoryCntMap[ctgUid].toString()
                    if (categorySelected.contains(categoryOption)) {
                        selectIv.setImageResource(R.drawable.icon_select)
                    } else {
                        selectIv.setImageResource(R.drawable.icon_noselect)
                    }
                } else {
                    arrowIv.visibility = View.VISIBLE

                    // A category with children can't be selected from here; its icon shows a
                    // partial state when anything beneath it is selected, and the text shows the
                    // total and the selected subtotal.
                    val subTotal = selectedSubtotal(categoryOption)
                    if (subTotal > 0) {
                        cntTv.text = getString(R.string.label_print_subtotal_info, categoryCntMap[ctgUid], subTotal)
                        selectIv.setImageResource(R.drawable.icon_select_part)
                    } else {
                        cntTv.text = categoryCntMap[ctgUid].toString()
                        selectIv.setImageResource(R.drawable.icon_noselect)
                    }
                }
            }
        }

        /**
         * Sums the selected counts beneath a category: its own direct count if it is selected, the
         * totals of selected leaf children, and a recursive subtotal for each child that has
         * children. With the tree above and A and D selected, the result is 5 + 4 = 9. The !!
         * lookups expect the entries that countInCategory wrote for this category and its leaf
         * children.
         */
        private fun selectedSubtotal(categoryOption: SdkCategoryOption): Long {
            var cnt: Long = 0
            if (categorySelected.contains(categoryOption)) {
                cnt += parentCategoryCntMap[categoryOption.sdkCategory.uid]!!
            }

            val childOptions: List<SdkCategoryOption> = GlobalState.checkoutContext.loadSubCategoryOptions(categoryOption.sdkCategory.uid, false)
            for (child in childOptions) {
                val grandChildOptions: List<SdkCategoryOption> = GlobalState.checkoutContext.loadSubCategoryOptions(child.sdkCategory.uid, false)
                if (grandChildOptions.size > 0) {
                    cnt += selectedSubtotal(child)
                } else {
                    if (categorySelected.contains(child)) {
                        cnt += categoryCntMap[child.sdkCategory.uid]!!
                    }
                }
            }

            return cnt
        }
    }
}
