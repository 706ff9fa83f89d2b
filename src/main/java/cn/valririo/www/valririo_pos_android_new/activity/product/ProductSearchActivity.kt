/*
 * Searches saleable products by a keyword entered with on-screen digit buttons or the system
 * keyboard, and opens the chosen product in ProductAddActivity. Keypad presses reach onClick,
 * whose append and delete first copy the EditText's text into keywordBuilder, so both input paths
 * edit one value. The OK button, the keyboard's search action and Enter all run submitKeyword,
 * which cleans the text and calls searchKeyword. searchKeyword fills sdkProducts from ProductDao,
 * and the inner adapter and the item click both read that list by position. A single match opens
 * at once, no match resets the screen, and every resume empties and focuses the field.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import cn.valririo.www.database.ProductDao
import cn.valririo.www.valririo_pos_android_new.AppResources.ViewIds
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils
import cn.valririo.www.util.KeyboardUtil
import cn.valririo.www.util.StringUtils
import cn.valririo.www.vo.SdkProduct
import java.io.Serializable

class ProductSearchActivity : BaseActivity(), View.OnClickListener {
    
    /**
     * Working copy of the keyword. append and delete rebuild it from the EditText before each
     * edit, because text typed on the system keyboard bypasses it.
     */
    private val keywordBuilder = StringBuilder(32)
    private lateinit var productAdapter: ProductSearchAdapter
    /**
     * Last search result. searchKeyword assigns it before any adapter is attached, so the adapter
     * and the item click never read it uninitialized.
     */
    private lateinit var sdkProducts: List<SdkProduct>
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_search)
        bindListeners()
    }
    
    private fun bindListeners() {
        val backIv = findViewById<TextView>(ViewIds.back_iv)
        backIv.setOnClickListener(this)
        findViewById<ImageButton>(ViewIds.clear_ib).setOnClickListener(this)
        findViewById<TextView>(ViewIds.help_tv).setOnClickListener(this)
        findViewById<Button>(ViewIds.num_1).setOnClickListener(this)
        findViewById<Button>(ViewIds.num_2).setOnClickListener(this)
        findViewById<Button>(ViewIds.num_3).setOnClickListener(this)
        findViewById<Button>(ViewIds.num_4).setOnClickListener(this)
        findViewById<Button>(ViewIds.num_5).setOnClickListener(this)
        findViewById<Button>(ViewIds.num_6).setOnClickListener(this)
        findViewById<Button>(ViewIds.num_7).setOnClickListener(this)
        findViewById<Button>(ViewIds.num_8).setOnClickListener(this)
        findViewById<Button>(ViewIds.num_9).setOnClickListener(this)
        findViewById<Button>(ViewIds.num_0).setOnClickListener(this)
        findViewById<Button>(ViewIds.num_00).setOnClickListener(this)
        findViewById<Button>(ViewIds.num_dot).setOnClickListener(this)
        findViewById<ImageButton>(ViewIds.num_del).setOnClickListener(this)
        findViewById<Button>(ViewIds.ok_btn).setOnClickListener(this)
        findViewById<Button>(ViewIds.system_keyboard_btn).setOnClickListener(this)
        // A long press deletes one character. Returning true consumes the event, so onClick does
        // not fire afterwards and delete a second one.
        findViewById<ImageButton>(ViewIds.num_del).setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                delete()
                return true
            }
        })
        findViewById<EditText>(ViewIds.keywordEt).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Moves the caret to the end after every change, including the setText calls in append
            // and delete, so the next digit lands after the existing text. The length check skips
            // the call when the field is empty.
            override fun afterTextChanged(s: Editable?) {
                if (findViewById<EditText>(ViewIds.keywordEt).length() > 0) {
                    findViewById<EditText>(ViewIds.keywordEt).setSelection(findViewById<EditText>(ViewIds.keywordEt).length())
                }
            }
        })
        findViewById<EditText>(ViewIds.keywordEt).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // 3 is EditorInfo.IME_ACTION_SEARCH, the soft keyboard's search key. Returning
                // true consumes it, so no other handling follows.
                if (actionId == 3) {
                    findViewById<EditText>(ViewIds.keywordEt).requestFocus()
                    submitKeyword()
                    return true
                }
                return false
            }
        })
        findViewById<EditText>(ViewIds.keywordEt).setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
                // Only ACTION_DOWN is handled, so one press submits once rather than on both key
                // down and key up.
                if (event.action == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
                    findViewById<EditText>(ViewIds.keywordEt).requestFocus()
                    submitKeyword()
                    return true
                }
                return false
            }
        })
        findViewById<ListView>(ViewIds.searchProductList).setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                KeyboardUtil.hideKeyboard(findViewById<EditText>(ViewIds.keywordEt))
                val intent = Intent()
                intent.setClass(this@ProductSearchActivity, ProductAddActivity::class.java)
                // getItem returns the position itself, so the product is taken straight from
                // sdkProducts at the clicked position and passed under the key edit_product.
                intent.putExtra("edit_product", sdkProducts!![position] as Serializable)
                startActivity(intent)
            }
        })
        
        // Posting defers the reset until the list view has been attached and laid out.
        findViewById<ListView>(ViewIds.searchProductList).post(object : Runnable {
            override fun run() {
                resetInput()
            }
        })
    }
    
    /**
     * Digit and dot buttons only append text; nothing is searched until the OK button, the search
     * action or Enter runs submitKeyword.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back_iv -> {
                KeyboardUtil.hideKeyboard(findViewById<EditText>(ViewIds.keywordEt))
                cancelAndFinish()
            }
            R.id.clear_ib -> {
                clearSearch()
            }
            R.id.help_tv -> {
                ViewUtils.showToast(this, R.string.help_hint)
            }
            R.id.num_1 -> append("1")
            R.id.num_2 -> append("2")
            R.id.num_3 -> append("3")
            R.id.num_4 -> append("4")
            R.id.num_5 -> append("5")
            R.id.num_6 -> append("6")
            R.id.num_7 -> append("7")
            R.id.num_8 -> append("8")
            R.id.num_9 -> append("9")
            R.id.num_0 -> append("0")
            R.id.num_00 -> append("00")
            R.id.num_dot -> append(".")
            R.id.num_del -> delete()
            R.id.ok_btn -> submitKeyword()
            R.id.system_keyboard_btn -> {
                // Selecting everything first means the first character typed on the system
                // keyboard replaces the old keyword.
                findViewById<EditText>(ViewIds.keywordEt).selectAll()
                KeyboardUtil.showSystemKeyboard(findViewById<EditText>(ViewIds.keywordEt))
            }
        }
    }
    
    /**
     * For example, with "12" in the field, pressing num_3 syncs the builder to "12", appends, and
     * sets "123".
     */
    private fun append(s: String) {
        syncKeywordBuilder()
        keywordBuilder.append(s)
        val text = keywordBuilder.toString()
        findViewById<EditText>(ViewIds.keywordEt).setText(text)
    }
    
    /**
     * On an empty field the builder stays empty, and the field is set to "" again.
     */
    private fun delete() {
        syncKeywordBuilder()
        if (keywordBuilder.isNotEmpty()) {
            keywordBuilder.deleteCharAt(keywordBuilder.length - 1)
        }
        val text = keywordBuilder.toString()
        findViewById<EditText>(ViewIds.keywordEt).setText(text)
    }
    
    private fun syncKeywordBuilder() {
        keywordBuilder.delete(0, keywordBuilder.length)
        val keywordEt = findViewById<EditText>(ViewIds.keywordEt)
        keywordBuilder.append(keywordEt.text.toString())
    }
    
    /**
     * Setting the adapter to null removes the listed results.
     */
    private fun clearSearch() {
        if (keywordBuilder.isNotEmpty()) {
            keywordBuilder.delete(0, keywordBuilder.length)
        }
        findViewById<ListView>(ViewIds.searchProductList).adapter = null
        findViewById<EditText>(ViewIds.keywordEt).setText("")
    }
    
    /**
     * This also runs on returning from ProductAddActivity, so the previous keyword is gone.
     */
    override fun onResume() {
        super.onResume()
        resetInput()
    }
    
    private fun resetInput() {
        findViewById<EditText>(ViewIds.keywordEt).setText("")
        findViewById<EditText>(ViewIds.keywordEt).requestFocus()
        findViewById<EditText>(ViewIds.keywordEt).setSelection(0)
        findViewById<EditText>(ViewIds.keywordEt).requestFocus()
    }
    
    private fun submitKeyword() {
        val keywordEt = findViewById<EditText>(ViewIds.keywordEt)
        // Quotes and line breaks are stripped before the emptiness check. For example, ab'c plus a
        // newline becomes abc, while input made only of quotes becomes empty and just clears the
        // screen.
        val keyword = keywordEt.text.toString().replace("'", "").replace("\"", "").replace("\n", "").replace("\r", "")
        if (TextUtils.isEmpty(keyword)) {
            clearSearch()
        } else {
            searchKeyword(keyword)
        }
    }
    
    fun searchKeyword(keyword: String) {
        // Escaping is applied to the already stripped keyword. The remaining DAO arguments are
        // passed through unchanged.
        val searchKeyword = StringUtils.escapeSpecialChars(keyword)
        sdkProducts = ProductDao.getInstance().searchSaleableProducts(searchKeyword, false, 0, 0, 9)
        productAdapter = ProductSearchAdapter()
        findViewById<ListView>(ViewIds.searchProductList).adapter = productAdapter
        // With no result, the list is emptied and the keyword discarded, so the next entry starts
        // fresh.
        if (sdkProducts.isEmpty()) {
            clearSearch()
            findViewById<EditText>(ViewIds.keywordEt).setText("")
        } else if (sdkProducts!!.size == 1) {
            // Only one match: open it directly
            findViewById<ListView>(ViewIds.searchProductList).performItemClick(null, 0, 0)
            // After the product screen is launched, the list and the field are reset, so the empty
            // search screen is shown on return.
            clearSearch()
            findViewById<EditText>(ViewIds.keywordEt).setText("")
        } else {
            // Several matches are only listed. Opening one is left to a click on a row.
            productAdapter = ProductSearchAdapter()
            findViewById<ListView>(ViewIds.searchProductList).adapter = productAdapter
        }
    }
    
    inner class ProductSearchAdapter : BaseAdapter() {
        override fun getCount(): Int {
            // Reads sdkProducts at call time, which is always after searchKeyword has assigned it,
            // because the adapter is only attached there.
            return if (!sdkProducts.isEmpty()) sdkProducts!!.size else 0
        }
        
        override fun getItem(position: Int): Any {
            return position
        }
        
        /**
         * Row ids are not used. The click listener works from the position alone.
         */
        override fun getItemId(position: Int): Long {
            return 0
        }
        
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val holder: Holder
            var view = convertView
            // A recycled row keeps its Holder in the view tag, so the child views are looked up
            // once per inflated row.
            if (view == null) {
                view = LayoutInflater.from(this@ProductSearchActivity).inflate(R.layout.adapter_product_search2, parent, false)
                holder = Holder(view)
                view.tag = holder
            } else {
                holder = view.tag as Holder
            }
            holder.bindItem(position)
            return view!!
        }
        
        inner class Holder(itemView: View) {
            private val nameTv = itemView.findViewById<TextView>(R.id.nameTv)
            private val barcodeTv = itemView.findViewById<TextView>(R.id.barcodeTv)
            private val ctgTv = itemView.findViewById<TextView>(R.id.ctgTv)
            
            fun bindItem(position: Int) {
                // The position comes from getView, so it stays within the size that getCount
                // reported for sdkProducts.
                val product = sdkProducts!![position]
                nameTv.text = product.name
                barcodeTv.text = product.barcode
                val sdkCategory = product.sdkCategory
                // A product without a category gets an empty label, which also clears any text
                // left on a recycled row.
                if (sdkCategory != null) {
                    ctgTv.text = sdkCategory.name
                } else {
                    ctgTv.text = ""
                }
            }
        }
    }
}
