/*
 * Lets the user view and change card reader settings kept in SettingsStore and run a live read
 * test. onCreateView inflates the layout and registers on the event bus, and then
 * onActivityCreated wires the click listeners and calls loadSettings, which fills the option
 * arrays and copies stored values into fields and views. A click on a row opens a single-item
 * selector titled with a string resource. The choice comes back as a SettingEvent whose title
 * picks which field to update, and that choice is written to SettingsStore at once. The password
 * and end symbol text fields are stored only by saveSettings, and the test button streams reader
 * output into a scrolling text view until onPause stops it.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting.card_read_type

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import cn.valririo.www.hang.SettingsStore
import cn.valririo.www.otto.SettingEvent
import cn.valririo.www.valririo_pos_android_new.activity.setting.BaseSettingFragment
import cn.valririo.www.valririo_pos_android_new.activity.setting.SettingActivity
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R
import cn.valririo.www.valririo_pos_android_new.AppResources.ViewIds
import cn.valririo.www.valririo_pos_android_new.resource.ActivityNavigator
import com.squareup.otto.Subscribe
import hardware.my_card_reader.UsbSectorReader

/**
 * 1.实例化View和初始化相关变量
 */
class CardReadTypeFragment : BaseSettingFragment(), View.OnClickListener {
    /**
     * Option labels from string-array resources, filled in loadSettings; a click or event handled
     * before that call would throw, because these are lateinit.
     */
    private lateinit var cardReadTypeArray: Array<String>
    private lateinit var cardReadDevicesArray: Array<String>
    private lateinit var cardSectorArray: Array<String>
    private lateinit var cardBlockArray: Array<String>
    private lateinit var cardDataTypeArray: Array<String>

    /**
     * 0 means reading without sectors and 1 means with sectors; this index is not stored itself
     * but is rebuilt from the stored boolean.
     */
    private var cardReadTypeIndex: Int = 0
    private var cardReadDeviceIndex: Int = 0
    /**
     * Serves as both the stored sector number and the selected position in cardSectorArray:
     * picking position 3 stores and shows 3, not the label at that position.
     */
    private var cardSectorValue: Int = 0
    /**
     * Same double role as cardSectorValue, for the block: the picked position is the stored block
     * number.
     */
    private var cardBlockValue: Int = 0
    private var cardDataTypeIndex: Int = 0

    /**
     * Kept so a running test can be detected, stopped before a new one starts, and stopped in
     * onPause; null until the first test.
     */
    private var cardReader: UsbSectorReader? = null
    /**
     * 3.重写了保存设置方法
     */
    override fun saveSettings() {
        // Text fields are persisted only here, unlike selector choices, which onSettingEvent
        // stores as soon as they arrive.
        val passwordEt = view!!.findViewById<EditText>(ViewIds.password_et)
        SettingsStore.setCardPassword(passwordEt.text.toString())

        val endSymbolEt = view!!.findViewById<EditText>(ViewIds.end_symbol_et)
        SettingsStore.setCardEndSymbol(endSymbolEt.text.toString())

    }
    /**
     * 4.加载数据
     */
    override fun loadSettings() { //这里就是对设置项的相关处理操作
        // true maps to index 0 and false to index 1, matching the two branches in onSettingEvent.
        if (SettingsStore.isCardReadWithoutSector()) {
            cardReadTypeIndex = 0
            //不读扇区时隐藏密码、扇区、块设置和测试按钮
            view!!.findViewById<LinearLayout>(ViewIds.password_ll).visibility = View.GONE
            view!!.findViewById<LinearLayout>(ViewIds.card_sector_ll).visibility = View.GONE
            view!!.findViewById<LinearLayout>(ViewIds.card_block_ll).visibility = View.GONE
            view!!.findViewById<Button>(ViewIds.test_btn).visibility = View.GONE
        } else {
            cardReadTypeIndex = 1
            view!!.findViewById<LinearLayout>(ViewIds.password_ll).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(ViewIds.card_sector_ll).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(ViewIds.card_block_ll).visibility = View.VISIBLE
            view!!.findViewById<Button>(ViewIds.test_btn).visibility = View.VISIBLE
        }

        // Loaded before any selector opens or any event indexes them; stored indexes are used as
        // array positions directly in the lookups below.
        cardReadTypeArray = resources.getStringArray(R.array.card_read_type)
        cardReadDevicesArray = resources.getStringArray(R.array.card_read_devices)
        cardSectorArray = resources.getStringArray(R.array.card_sector)
        cardBlockArray = resources.getStringArray(R.array.card_block)
        cardDataTypeArray = resources.getStringArray(R.array.card_data_type)

        cardReadDeviceIndex = SettingsStore.getCardReadDevice()
        cardSectorValue = SettingsStore.getCardSector()
        cardBlockValue = SettingsStore.getCardBlock()
        cardDataTypeIndex = SettingsStore.getCardDataType()
        // Runs after cardDataTypeIndex is read, so the end symbol row reflects the stored data
        // type rather than the default 0.
        updateEndSymbolVisibility()
        view!!.findViewById<TextView>(ViewIds.card_read_type_tv).text =
            cardReadTypeArray[cardReadTypeIndex]
        view!!.findViewById<TextView>(ViewIds.card_read_device_tv).text =
            cardReadDevicesArray[cardReadDeviceIndex]

        // Sector and block are shown as plain numbers, not as array labels.
        view!!.findViewById<TextView>(ViewIds.card_sector_tv).text =
            cardSectorValue.toString()
        view!!.findViewById<TextView>(ViewIds.card_block_tv).text =
            cardBlockValue.toString()
        view!!.findViewById<TextView>(ViewIds.card_data_type_tv).text =
            cardDataTypeArray[cardDataTypeIndex]
        //密码的设置弹出让其显示
        view!!.findViewById<EditText>(ViewIds.password_et)
            .setText(SettingsStore.getCardPassword())
        // Puts the cursor after the restored password so typing appends to it.
        view!!.findViewById<EditText>(ViewIds.password_et).setSelection(
            view!!.findViewById<EditText>(ViewIds.password_et).text.length
        )

        //end symbol
        view!!.findViewById<EditText>(ViewIds.end_symbol_et)
            .setText(SettingsStore.getCardEndSymbol())

    }

    /**
     * 引入点击事件
     */
    override fun onClick(v: View?) {
        // Each row passes its title, its options and its current selection; the result does not
        // come back here but arrives later in onSettingEvent, keyed by the same title string.
        when (v?.id) {
            R.id.card_read_type_ll -> {
                ActivityNavigator.openSingleItemSelector(
                    activity,
                    getString(R.string.card_read_type),
                    cardReadTypeArray, cardReadTypeIndex
                )
            }
            R.id.card_read_device_ll -> {
                ActivityNavigator.openSingleItemSelector(
                    activity,
                    getString(R.string.card_read_device),
                    cardReadDevicesArray, cardReadDeviceIndex
                )
            }
            // The sector value doubles as the preselected position in the selector.
            R.id.card_sector_ll -> {
                ActivityNavigator.openSingleItemSelector(
                    activity,
                    getString(R.string.card_sector),
                    cardSectorArray, cardSectorValue
                )
            }
            R.id.card_block_ll -> {
                ActivityNavigator.openSingleItemSelector(
                    activity,
                    getString(R.string.card_block),
                    cardBlockArray, cardBlockValue
                )
            }
            R.id.card_data_type_ll -> {
                ActivityNavigator.openSingleItemSelector(
                    activity,
                    getString(R.string.card_data_type),
                    cardDataTypeArray, cardDataTypeIndex
                )
            }
            R.id.test_btn -> startCardTest()
        }
    }
    /**
     * 开始测试
     */
    private fun startCardTest() {
        // A second press while a test is running does nothing.
        if (cardReader?.isRunning == true) return   // already running

        // Stops an earlier reader before the field is replaced by a new one.
        cardReader?.stopRead()
        // The typed password is stored before the reader is built, so SettingsStore holds the
        // field's current value even if saveSettings has not run.
        val password = view!!.findViewById<EditText>(ViewIds.password_et)
        SettingsStore.setCardPassword(password.text.toString())

        // Each data chunk is posted with runOnUiThread before views are touched; it replaces the
        // previous test text rather than appending, then scrolls the view to the bottom.
        cardReader = UsbSectorReader(object : UsbSectorReader.SectorListener {
            override fun onData(data: String) {
                activity?.runOnUiThread {
                    view!!.findViewById<TextView>(ViewIds.card_test_tv).text = data
                    view!!.findViewById<ScrollView>(ViewIds.card_scrollview)
                        .fullScroll(ScrollView.FOCUS_DOWN)
                }
            }
        })
        cardReader?.startRead()
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // rootView is set here, and view is available to the other methods once this returns.
        rootView = inflater.inflate(R.layout.fragment_card_read_type, container, false)

        // Registering here lets onSettingEvent receive selector results while the fragment stays
        // registered on the bus.
        registerBus()

        (activity as SettingActivity).showReturnButton()

        return rootView
    }

    override fun onPause() {
        // Stops any running test read when the fragment leaves the foreground; a new test needs
        // another press of the test button.
        cardReader?.stopRead()
        super.onPause()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        /**
         * 2.注册点击事件
         */
        view!!.findViewById<LinearLayout>(ViewIds.card_read_type_ll)
            .setOnClickListener(this)

        view!!.findViewById<LinearLayout>(ViewIds.card_read_device_ll)
            .setOnClickListener(this)

        view!!.findViewById<LinearLayout>(ViewIds.card_sector_ll)
            .setOnClickListener(this)

        view!!.findViewById<LinearLayout>(ViewIds.card_block_ll)
            .setOnClickListener(this)

        view!!.findViewById<LinearLayout>(ViewIds.card_data_type_ll)
            .setOnClickListener(this)

        view!!.findViewById<Button>(ViewIds.test_btn)
            .setOnClickListener(this)


        // Runs after the listeners are attached, in the same method, once view exists.
        loadSettings()

    }


    /**
     *  处理事件总表，对不同的事件进行对应的消息处理
     */
    @Subscribe
    fun onSettingEvent(settingEvent: SettingEvent) {
        // Other event types are ignored. target is the title that was passed to
        // openSingleItemSelector, so the title resources must differ for these branches to tell
        // the selectors apart.
        if (settingEvent.type == SettingEvent.TYPE_CARD_READ_TYPE) {
            val target = settingEvent.valueString//消息的返回值
            val resultIndex = settingEvent.valueInt //消息选择列表中item位置
            if (target == getString(R.string.card_read_type)) {
                cardReadTypeIndex = resultIndex
                view!!.findViewById<TextView>(ViewIds.card_read_type_tv).text =
                    cardReadTypeArray[cardReadTypeIndex]
                // Only 0 and 1 change visibility and the stored flag; any other index updates the
                // label only.
                when (resultIndex) {
                    0 -> {
                        view!!.findViewById<LinearLayout>(
                            ViewIds.password_ll
                        ).visibility = View.GONE
                        view!!.findViewById<LinearLayout>(
                            ViewIds.card_sector_ll
                        ).visibility = View.GONE
                        view!!.findViewById<LinearLayout>(
                            ViewIds.card_block_ll
                        ).visibility = View.GONE
                        // loadSettings reads this flag back later, so it decides the read type
                        // shown when the fragment returns.
                        SettingsStore.setCardReadWithoutSector(true)
                        view!!.findViewById<Button>(ViewIds.test_btn).visibility =
                            View.GONE
                        updateEndSymbolVisibility()
                    }
                    1 -> {
                        view!!.findViewById<LinearLayout>(
                            ViewIds.password_ll
                        ).visibility = View.VISIBLE
                        view!!.findViewById<LinearLayout>(
                            ViewIds.card_sector_ll
                        ).visibility = View.VISIBLE
                        view!!.findViewById<LinearLayout>(
                            ViewIds.card_block_ll
                        ).visibility = View.VISIBLE
                        // Storing false makes loadSettings show the sector, block, password and
                        // test controls next time.
                        SettingsStore.setCardReadWithoutSector(false)
                        view!!.findViewById<Button>(ViewIds.test_btn).visibility =
                            View.VISIBLE
                        updateEndSymbolVisibility()
                    }
                }
            } else if (target == getString(R.string.card_read_device)) {
                // The device index is stored as the picked position and shown through
                // cardReadDevicesArray.
                cardReadDeviceIndex = resultIndex
                view!!.findViewById<TextView>(ViewIds.card_read_device_tv).text =
                    cardReadDevicesArray[cardReadDeviceIndex]
                SettingsStore.setCardReadDevice(cardReadDeviceIndex)

            } else if (target == getString(R.string.card_sector)) {
                // The picked position becomes the stored sector number directly.
                cardSectorValue = resultIndex
                view!!.findViewById<TextView>(ViewIds.card_sector_tv).text =
                    cardSectorValue.toString()
                SettingsStore.setCardSector(cardSectorValue)

            } else if (target == getString(R.string.card_block)) {
                cardBlockValue = resultIndex
                view!!.findViewById<TextView>(ViewIds.card_block_tv).text =
                    cardBlockValue.toString()
                SettingsStore.setCardBlock(cardBlockValue)

            } else if (target == getString(R.string.card_data_type)) {
                cardDataTypeIndex = resultIndex
                view!!.findViewById<TextView>(ViewIds.card_data_type_tv).text =
                    cardDataTypeArray[resultIndex]
                SettingsStore.setCardDataType(cardDataTypeIndex)
                // Besides read type, this is the only choice that changes the end symbol row.
                updateEndSymbolVisibility()
            }
        }
    }

    /**
     * Shows the end symbol row only when the data type is the fifth entry, index 4, and hides it
     * for every other index; called from loadSettings and from the read type and data type
     * branches of onSettingEvent.
     */
    fun updateEndSymbolVisibility() {
        if (cardDataTypeIndex == 4) {
            view!!.findViewById<LinearLayout>(ViewIds.end_symbol_ll)
                .visibility = View.VISIBLE
        } else {
            view!!.findViewById<LinearLayout>(ViewIds.end_symbol_ll)
                .visibility = View.GONE
        }
    }
}
