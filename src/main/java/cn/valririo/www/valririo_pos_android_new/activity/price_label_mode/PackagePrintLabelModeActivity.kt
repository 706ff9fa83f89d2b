/*
 * Lets the user view, edit, create, delete, save and choose the active package-label template,
 * shown as a list of modes beside a scaled preview and a grid of printable parameters. Modes are
 * loaded from PackageLabelModeDao when the activity is constructed. The first window focus
 * measures screen density and then selects the in-use or first mode by simulating a list click.
 * Each selection fills the grid header and redraws the preview through setMode, and every listener
 * shares currentPosition and selectedText. Any edit enables save and disables add; while save is
 * enabled, leaving or switching modes goes through confirmSaveThen, which saves or discards before
 * continuing. Built-in modes (index below 1000, listed first) only let existing texts be switched
 * on or off, while custom modes can be resized, renamed and have texts added, dragged and removed.
 */
package cn.valririo.www.valririo_pos_android_new.activity.price_label_mode

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cn.valririo.www.config.AppSettings
import cn.valririo.www.database.PackageLabelModeDao
import cn.valririo.www.database.PackageLabelTextDao
import cn.valririo.www.hang.SettingsStore
import cn.valririo.www.log.LogUtil2
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment
import cn.valririo.www.valririo_pos_android_new.resource.ActivityNavigator
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils
import cn.valririo.www.util.KeyboardUtil
import cn.valririo.www.view.DragTV
import cn.valririo.www.view.HeaderGridView
import cn.valririo.www.vo.PackageLabelMode
import cn.valririo.www.vo.PackageLabelText
import deadline.statebutton.StateButton
import kotlinx.android.synthetic.main.activity_package_print_label_mode.*
import kotlinx.android.synthetic.main.label_mode_gv_header.view.*

class PackagePrintLabelModeActivity : BaseActivity(), View.OnClickListener {
    
    // Screen density used to scale the preview: one label millimetre is drawn as 5 × density
    // pixels. It stays 1 until onFirstWindowFocus measures it, which is why the first selection is
    // made there and not in onCreate.
    private var density: Float = 1f
    // Every stored mode in query order; list and preview positions index into it.
    // deleteModeAndReload replaces it with a fresh query.
    private var modes: MutableList<PackageLabelMode> = mutableListOf()
    // List position of the mode currently used for printing, or -1 when the stored index matches
    // no mode.
    private var usedModePosition: Int = -1
    // Together with backupModeName and defaultHeight, a snapshot of the selected custom mode taken
    // on selection. A discard in confirmSaveThen uses it to undo edits that the header watchers
    // wrote straight into the mode.
    private var defaultWidth: Int = 40
    private var defaultHeight: Int = 30
    private lateinit var backupModeName: String
    // Parameter names from resources. Each name is a grid row and, wrapped as "#{name}", the
    // parameter string of a label text.
    private lateinit var defaultModePars: Array<String>
    
    // Number of leading modes with index below 1000. Positions from this value on are custom modes
    // that can be resized, renamed, deleted and have texts added or removed.
    private var builtInModeCount: Int = 0
    // False while a selection fills the header fields in code, so the TextWatchers that fire on
    // setText don't mark the mode as modified.
    private var headerReady: Boolean = false
    // Position of the mode being shown and edited, or -1 before the first selection.
    private var currentPosition: Int = -1
    // The current mode's store-name text, or null when that mode has none; the header controls
    // edit this object directly.
    private var selectedText: PackageLabelText? = null
    
    // Header view added above the parameter grid. It holds the store-name switch, the custom store
    // text and, for custom modes, the name and size fields.
    private lateinit var gvHeader: View
    
    // Applies a finished drag to the first text of the current mode with the dragged parameter,
    // storing its position in label dots and marking the mode as modified.
    private var dragListener: DragTV.DragListener = object : DragTV.DragListener {
        // Converts a preview offset back to label dots
        private fun calculateLocation(location: Int): Int = (location * 8 / 5 / density).toInt()
        
        // Example at density 2: a drop at x = 100 px gives 100 * 8 = 800, then / 5 = 160, then / 2
        // = 80 dots. This is the inverse of setMode's 80 * 5 * 2 / 8 = 100 px. The integer steps
        // run before the division by density, so fractional results are truncated.
        override fun onDragEnd(parameter: String, x: Int, y: Int) {
            
            if (currentPosition > -1) {
                modes[currentPosition].packageLabelTexts
                        .find { it.parameter == parameter }
                        ?.let {
                            it.x = calculateLocation(x)
                            it.y = calculateLocation(y)
                        }
                
                // Like every other edit, this enables save and disables add until the mode is
                // saved or discarded.
                save_btn.isEnabled = true
                add_btn.isEnabled = false
            }
        }
    }
    
    // Opens the editor for the text that setMode stored in the view's tag. setMode attaches this
    // listener only on custom modes, and onActivityResult below puts an edited copy back by
    // matching parameter.
    private var textClickListener = View.OnClickListener { view ->
        if (view is DragTV) {
            ActivityNavigator.openPackageLabelEditor(this, view.tag as PackageLabelText)
        }
    }
    
    // Runs during construction, before onCreate, so the mode list and counts exist when the
    // adapters are attached.
    init {
        modes = PackageLabelModeDao.getInstance().query(null, null)
        // Counts built-in modes as the run of leading modes with index below 1000 and stops at the
        // first higher one, so it depends on the query returning built-ins first. Indices 1, 2,
        // 1000, 1001 give a count of 2.
        for (mode in modes) {
            if (mode.index < 1000) {
                builtInModeCount++
            } else {
                break
            }
        }
        
        // Finds the list position of the stored in-use index; if nothing matches, usedModePosition
        // stays -1.
        var used = SettingsStore.getPackageLabelModeIndex()
        
        var i = 0
        for (mode in modes) {
            if (mode.index == used) {
                usedModePosition = i
                break
            }
            
            i++
        }
    }
    
    
    // Wires the mode list, the header and parameter grid, and the buttons. No mode is selected
    // here because density is not known yet.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_package_print_label_mode)

        // Must be loaded before the grid adapter is set, since ParAdapter takes its row count and
        // labels from this array.
        defaultModePars = resources.getStringArray(R.array.package_label_default_mode_pars)
        
        mode_lv.adapter = ModeAdapter()
        // With unsaved changes, a click first asks to save or discard and replays itself
        // afterwards. Otherwise it switches the preview container, redraws, and fills or hides the
        // header for that kind of mode.
        mode_lv.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            
            if (save_btn.isEnabled) {
                confirmSaveThen(position)
                return@OnItemClickListener
            }
            
            // Position 0 is previewed in mode_2_rl at its layout size. Every other mode uses
            // mode_3_rl, which is resized to the mode's millimetre dimensions.
            if (position != 0) {
                mode_1_rl.visibility = View.GONE
                mode_2_rl.visibility = View.GONE
                mode_3_rl.visibility = View.VISIBLE
                
                resizePreview(position)
                
            } else {
                mode_3_rl.visibility = View.GONE
                mode_1_rl.visibility = View.GONE
                mode_2_rl.visibility = View.VISIBLE
            }
            
            // Must be set before setMode and the header fields, because the watchers and both
            // adapters read currentPosition.
            currentPosition = position
            
            (mode_lv.adapter as ModeAdapter).notifyDataSetChanged()
            
            setMode(position)
            
            // The store-name text that the header switch and custom text field work on.
            selectedText = modes[currentPosition].packageLabelTexts.find { it.parameter == "#{店名}" }
            
            // Position 0 shows only the store-name controls. headerReady stays false while they
            // are filled.
            if (position == 0) {
                headerReady = false
                
                // 店名
                gvHeader.store_name_cb.isChecked = selectedText?.enable ?: false
                
                gvHeader.name_size_top_ll.visibility = View.GONE
                gvHeader.space_v.visibility = View.GONE
                gvHeader.store_name_top_ll.visibility = View.VISIBLE
                
                // 店名换名
                gvHeader.store_name_cb.isChecked = selectedText?.enable ?: false
                
                selectedText?.let {
                    if (it.extText.isNullOrBlank()) {
                        gvHeader.custom_et.setText("")
                    } else {
                        gvHeader.custom_et.setText(it.extText)
                        gvHeader.custom_et.setSelection(gvHeader.custom_et.length())
                    }
                } ?: gvHeader.custom_et.setText("")
                
                gvHeader.visibility = View.VISIBLE
                
                headerReady = true
            } else if (position > builtInModeCount - 1) {
                headerReady = false
                
                backupModeName = modes[position].name
                defaultWidth = modes[position].width
                defaultHeight = modes[position].height
                
                gvHeader.name_et.setText(modes[currentPosition].name)
                gvHeader.width_et.setText(modes[currentPosition].width.toString())
                gvHeader.height_et.setText(modes[currentPosition].height.toString())
                gvHeader.gap_et.setText(modes[currentPosition].gap.toString())
                gvHeader.margin_et.setText(modes[currentPosition].margin.toString())
                gvHeader.reverse_cb.isChecked = modes[currentPosition].reverse
                
                gvHeader.store_name_top_ll.visibility = View.VISIBLE
                gvHeader.space_v.visibility = View.VISIBLE
                gvHeader.name_size_top_ll.visibility = View.VISIBLE
                
                
                // 店名
                gvHeader.store_name_cb.isChecked = selectedText?.enable ?: false
                
                selectedText?.let {
                    if (it.extText.isNullOrBlank()) {
                        gvHeader.custom_et.setText("")
                    } else {
                        gvHeader.custom_et.setText(it.extText)
                        gvHeader.custom_et.setSelection(gvHeader.custom_et.length())
                    }
                } ?: gvHeader.custom_et.setText("")
                
                gvHeader.visibility = View.VISIBLE
                
                headerReady = true
                
            } else {
                // Other built-in modes have no header controls.
                gvHeader.visibility = View.GONE
            }
            
            
            (hgd.adapter as HeaderGridView.HeaderViewGridAdapter).notifyDataSetChanged()
            hgd.post {
                hgd.smoothScrollToPosition(0)
            }
        }
        
        
        // initHeader adds the header before ParAdapter is attached. The casts of hgd.adapter to
        // HeaderViewGridAdapter elsewhere rely on hgd exposing that wrapper.
        initHeader()
        
        hgd.adapter = ParAdapter()
        // Toggles a parameter cell. Positions below 4 are not parameter cells, and position p maps
        // to defaultModePars[p - 4]. Built-in modes can only switch an existing text on or off.
        // Custom modes remove the text when it is present and otherwise add it at the origin.
        hgd.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            if (currentPosition > -1) {
                if (position < 4) return@OnItemClickListener
                
                // Matches by substring, as ParAdapter does, so the click acts on the same text
                // whose state the cell's checkbox shows.
                val labelText = modes[currentPosition].packageLabelTexts.find { it.parameter.contains(defaultModePars[position - 4]) }
                
                // On a built-in mode without a matching text, the click does nothing.
                if (currentPosition < builtInModeCount) {
                    labelText?.let {
                        it.enable = !it.enable
                        
                        (hgd.adapter as HeaderGridView.HeaderViewGridAdapter).notifyDataSetChanged()
                        setMode(currentPosition)
                        
                        save_btn.isEnabled = true
                        add_btn.isEnabled = false
                    }
                    
                    return@OnItemClickListener
                }
                
                if (labelText != null) {
                    modes[currentPosition].packageLabelTexts.remove(labelText)
                    (hgd.adapter as HeaderGridView.HeaderViewGridAdapter).notifyDataSetChanged()
                    setMode(currentPosition)
                } else {
                    // New texts start enabled at dot 0,0. The scale barcode gets a fixed 240 by 56
                    // dot box, which setMode draws as 150 by 35 px at density 1.
                    modes[currentPosition].packageLabelTexts.add(PackageLabelText().apply {
                        parameter = "#{${defaultModePars[position - 4]}}"
                        x = 0
                        y = 0
                        enable = true
                        
                        if (defaultModePars[position - 4] == "电子秤条码") {
                            width = 240
                            height = 56
                        }
                    })
                    (hgd.adapter as HeaderGridView.HeaderViewGridAdapter).notifyDataSetChanged()
                    setMode(currentPosition)
                }
                
                // Adding or removing a text marks the mode as modified.
                save_btn.isEnabled = true
                add_btn.isEnabled = false
                
            }
        }
        
        return_tv.setOnClickListener(this)
        add_btn.setOnClickListener(this)
        del_btn.setOnClickListener(this)
        save_btn.setOnClickListener(this)
        use_btn.setOnClickListener(this)
    }
    
    // Builds the grid header and its listeners. Every listener writes straight into
    // modes[currentPosition] and redraws, so edits show live until they are saved or discarded.
    private fun initHeader() {
        var inflater: LayoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with hgd as parent only to get layout params; attachToRoot is false because
        // addHeaderView attaches it later.
        gvHeader = inflater.inflate(R.layout.label_mode_gv_header, hgd, false)
        
        // On custom modes, a click on the store-name row adds or removes the whole store-name text
        // and keeps selectedText in step. On built-in modes it only flips the existing text's
        // enable flag, so it relies on that mode having a store-name text.
        gvHeader.store_name_ll.setOnClickListener {
            
            gvHeader.store_name_cb.isChecked = !gvHeader.store_name_cb.isChecked
            
            if (currentPosition > builtInModeCount - 1) {
                selectedText?.let {
                    modes[currentPosition].packageLabelTexts.remove(it)
                    (hgd.adapter as HeaderGridView.HeaderViewGridAdapter).notifyDataSetChanged()
                    setMode(currentPosition)
                    selectedText = null
                    
                } ?: run {
                    // A new store-name text starts enabled at the origin, with no custom text.
                    val text = PackageLabelText()
                    text.parameter = "#{店名}"
                    text.x = 0
                    text.y = 0
                    text.enable = true
                    selectedText = text
                    
                    modes[currentPosition].packageLabelTexts.add(text)
                    (hgd.adapter as HeaderGridView.HeaderViewGridAdapter).notifyDataSetChanged()
                    setMode(currentPosition)
                    
                }
                
                save_btn.isEnabled = true
                add_btn.isEnabled = false
                
                
            } else {
                selectedText!!.enable = gvHeader.store_name_cb.isChecked
                setMode(currentPosition)
                
                save_btn.isEnabled = true
                add_btn.isEnabled = false
            }
        }
        
        // Custom store text goes into extText, which setMode shows instead of the raw parameter
        // when it isn't blank. If selectedText is null the write does nothing, but the preview is
        // still redrawn.
        gvHeader.custom_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                selectedText?.extText = s.toString()
                setMode(currentPosition)
                
                if (headerReady) {
                    save_btn.isEnabled = true
                }
            }
            
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        
        // Renames the mode as the user types, so the list entry follows the field.
        gvHeader.name_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                modes[currentPosition].name = s.toString()
                (mode_lv.adapter as ModeAdapter).notifyDataSetChanged()
                
                if (headerReady) {
                    save_btn.isEnabled = true
                }
            }
            
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // Empty width falls back to 40. A non-empty value is parsed with toInt, and its range is
        // checked only on save. The preview box is then resized and redrawn; for example, 50 mm at
        // density 2 gives 500 px.
        gvHeader.width_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                modes[currentPosition].width = if (s.isNullOrBlank()) {
                    40
                } else {
                    s.toString().toInt()
                }

                (mode_lv.adapter as ModeAdapter).notifyDataSetChanged()
                
                resizePreview(currentPosition)
                
                setMode(currentPosition)
                
                if (headerReady) {
                    save_btn.isEnabled = true
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // Height follows the width rules, with 30 as the fallback for an empty field.
        gvHeader.height_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                modes[currentPosition].height = if (s.isNullOrBlank()) {
                    30
                } else {
                    s.toString().toInt()
                }

                (mode_lv.adapter as ModeAdapter).notifyDataSetChanged()
                
                resizePreview(currentPosition)
                
                setMode(currentPosition)
                
                if (headerReady) {
                    save_btn.isEnabled = true
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // Gap changes only the list summary, not the preview; an empty field falls back to 2.
        gvHeader.gap_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                modes[currentPosition].gap = if (s.isNullOrBlank()) {
                    2
                } else {
                    s.toString().toInt()
                }
                
                (mode_lv.adapter as ModeAdapter).notifyDataSetChanged()
                
                if (headerReady) {
                    save_btn.isEnabled = true
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // Margin is handled like gap, with 1 as the fallback for an empty field.
        gvHeader.margin_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                modes[currentPosition].margin = if (s.isNullOrBlank()) {
                    1
                } else {
                    s.toString().toInt()
                }
                
                (mode_lv.adapter as ModeAdapter).notifyDataSetChanged()
                
                if (headerReady) {
                    save_btn.isEnabled = true
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        
        // Toggles the reverse-feed flag on the mode and mirrors it to the checkbox. The list entry
        // shows it as an extra line.
        gvHeader.reverse_ll.setOnClickListener {
            modes[currentPosition].reverse = !modes[currentPosition].reverse
            gvHeader.reverse_cb.isChecked = modes[currentPosition].reverse
            
            (mode_lv.adapter as ModeAdapter).notifyDataSetChanged()
            
            if (headerReady) {
                save_btn.isEnabled = true
            }
        }
        hgd.addHeaderView(gvHeader)
    }
    
    // Sizes the custom-mode preview at 5 px per millimetre times density. A 40 x 30 mm mode at
    // density 1.5 becomes 300 x 225 px.
    private fun resizePreview(position: Int) {
        var mlp = (mode_3_rl.layoutParams as LinearLayout.LayoutParams).apply {
            width = (modes[position].width * 5 * density).toInt()
            height = (modes[position].height * 5 * density).toInt()
        }

        mode_3_rl.layoutParams = mlp
    }
    
    // Asks whether to save unsaved changes, then continues with the pending action: -2 finishes,
    // -1 adds a new mode, and any other value selects that list position. Discard reloads the mode
    // from storage; save reuses the save button's handler.
    private fun confirmSaveThen(position: Int) {
        val dialog = WarningDialogFragment.ofMessage("模板已经修改，请问保存吗？")
        dialog.setOkText(getString(R.string.save))
        dialog.setCancelText("舍弃")
        dialog.setCallback(object : BaseDialogFragment.DialogCallback {
            override fun onConfirmCancel() {
                
                // An empty result means the mode was never stored, so discarding deletes it from
                // the list. Positions after it shift down, hence the bounds check before the
                // replayed click.
                val text = PackageLabelModeDao.getInstance().query("index_=?", arrayOf(modes[currentPosition].index.toString()))
                
                if (text.isEmpty()) {
                    deleteModeAndReload()
                    when (position) {
                        -2 -> finish()
                        -1 -> add_btn.performClick()
                        else -> if (position < modes.size) mode_lv.performItemClick(null, position, 0)
                    }
                    return
                }
                
                // Only custom modes have editable header fields. Gap, margin and reverse come back
                // from storage, while name, width and height come from the snapshots taken when
                // the mode was selected.
                if (currentPosition > builtInModeCount - 1) {
                    modes[currentPosition].gap = text[0].gap
                    modes[currentPosition].margin = text[0].margin
                    modes[currentPosition].reverse = text[0].reverse
                    modes[currentPosition].name = backupModeName
                    modes[currentPosition].width = defaultWidth
                    modes[currentPosition].height = defaultHeight
                    
                }
                // Replaces the texts with the stored copies, which drops any added, removed, moved
                // or toggled texts.
                modes[currentPosition].packageLabelTexts.clear()
                modes[currentPosition].packageLabelTexts.addAll(PackageLabelTextDao.getInstance().query("modeIndex=?", arrayOf(modes[currentPosition].index.toString())))
                
                
                // Clearing the modified state first keeps the replayed click from opening this
                // dialog again.
                save_btn.isEnabled = false
                add_btn.isEnabled = true
                
                when (position) {
                    -2 -> finish()
                    -1 -> add_btn.performClick()
                    else -> mode_lv.performItemClick(null, position, 0)
                }
                
            }
            
            override fun onResult(intent: Intent?) {
                // Saving from the dialog runs the same save as the save button.
                save_btn.performClick()
                // A failed validation leaves save enabled. In that case the pending action is
                // dropped and the user stays on the current mode.
                if (save_btn.isEnabled) {
                    return
                }
                
                save_btn.isEnabled = false
                add_btn.isEnabled = true
                
                when (position) {
                    -2 -> finish()
                    -1 -> add_btn.performClick()
                    else -> mode_lv.performItemClick(null, position, 0)
                }
                
            }
            
            override fun onSkipCancel() {
            
            }
        })
        dialog.showInActivity(this@PackagePrintLabelModeActivity)
        
    }
    
    // Rebuilds the preview for a mode. It clears the container for that position, then adds a
    // DragTV for each enabled text, scaled from label dots at 5/8 px per dot times density. It
    // also enables delete only for custom modes.
    private fun setMode(position: Int) {
        when (position) {
            0 -> mode_2_rl.removeAllViews()
            else -> mode_3_rl.removeAllViews()
        }
        del_btn.isEnabled = position > builtInModeCount - 1
        
        modes[position].packageLabelTexts.forEach {
            
            // Disabled texts stay in the mode but are not drawn.
            if (!it.enable) return@forEach
            
            val tv = DragTV(this).apply {
                // The store-name text shows its custom text when one is set. Other texts show
                // prefix, parameter and suffix, with a missing prefix or suffix treated as empty.
                if (it.parameter == "#{店名}") {
                    if (it.extText.isNullOrBlank()) {
                        text = (it.parameter)
                    } else {
                        text = (it.extText)
                    }
                } else {
                    text = ((it.prefix ?: "") + (it.parameter) +
                            (it.suffix ?: ""))
                }
                setTextColor(ViewUtils.getColor(R.color.package_label_mode_text))
                setBackgroundResource(R.drawable.package_label_text_bg)
                
                // The larger size is shown only when both double width and double height are set.
                textSize = if (it.isDoubleWidth && it.isDoubleHeight) 24F else 12F
            }
            
            // A size of 0 or -2 means wrap content. Otherwise the dots are scaled; a 240-dot width
            // at density 2 becomes 240 * 5 * 2 / 8 = 300 px.
            var width = if (it.width == 0 || it.width == -2) ViewGroup.LayoutParams.WRAP_CONTENT else (it.width * 5 * density / 8).toInt()
            var height = if (it.height == 0 || it.height == -2) ViewGroup.LayoutParams.WRAP_CONTENT else (it.height * 5 * density / 8).toInt()
            
            val lp = RelativeLayout.LayoutParams(width, height).apply {
                leftMargin = (it.x * 5 * density / 8).toInt()
                topMargin = (it.y * 5 * density / 8).toInt()
            }
            
            // The tag carries the text object that textClickListener passes to the editor.
            tv.tag = it
            
            // Only custom modes can be dragged and opened in the editor. Built-in texts keep the
            // drag listener but are not draggable.
            if (position > builtInModeCount - 1) {
                tv.setDraggable(true)
                tv.setDragListener(dragListener)
                tv.setOnClickListener(textClickListener)
                
            } else {
                tv.setDraggable(false)
                tv.setDragListener(dragListener)
                tv.setOnClickListener(null)
                
            }
            
            
            when (position) {
                0 -> mode_2_rl.addView(tv, lp)
                else -> mode_3_rl.addView(tv, lp)
            }
            
            
        }
    }
    
    // Runs when the window first gets focus: it measures density, then selects the in-use mode or,
    // if there is none, the first mode. deleteModeAndReload calls it again to reselect after the
    // list changes.
    override fun onFirstWindowFocus(): Boolean {
        
        // densityDpi / 160 gives the scale factor; for example, 320 dpi gives 2.0.
        density = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            baseContext.resources.configuration.densityDpi / 160f
            
        } else {
            KeyboardUtil.getDensity(this)
        }
        
        LogUtil2.printLong("density = $density")
        
        if (usedModePosition < 0) {
            mode_lv.performItemClick(null, 0, 0)
            
        } else {
            mode_lv.performItemClick(null, usedModePosition, 0)
        }
        
        return super.onFirstWindowFocus()
    }
    
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.return_tv -> {
                
                if (save_btn.isEnabled) {
                    confirmSaveThen(-2)
                } else {
                    finish()
                }
            }
            // Adds an unsaved custom mode of 40 x 30 mm with gap 2 and margin 1, selects it, and
            // marks it modified so leaving without saving asks first. Add is enabled only while
            // nothing is modified, so the simulated click selects the mode without a prompt.
            R.id.add_btn -> {
                
                // A new mode has no store-name text.
                selectedText = null
                
                val mode = PackageLabelMode()
                mode.name = "新建模板" + (modes.size - 1)
                // An index of at least 1000 keeps the new mode out of the built-in count. With 3
                // modes it gets index 1002 and the name suffix 2, unless a higher index is taken.
                mode.index = maxOf(modes.size + 1000 - 1, modes.fold(0) { acc, m -> maxOf(acc, m.index) } + 1)
                mode.width = 40
                mode.height = 30
                mode.gap = 2
                mode.margin = 1
                mode.packageLabelTexts = ArrayList<PackageLabelText>(10)
                modes.add(mode)
                
                currentPosition = modes.size - 1
                
                (mode_lv.adapter as ModeAdapter).notifyDataSetChanged()
                mode_lv.performItemClick(null, modes.size - 1, 0)
                
                save_btn.isEnabled = true
                del_btn.isEnabled = true
                add_btn.isEnabled = false
                
            }
            // Deletion asks for confirmation, and only the OK result removes the mode.
            R.id.del_btn -> {
                if (currentPosition > -1) {
                    WarningDialogFragment.ofMessage("确认删除吗？")
                            .apply {
                                setCallback(object : BaseDialogFragment.DialogCallback {
                                    override fun onConfirmCancel() {
                                    
                                    }
                                    
                                    override fun onResult(intent: Intent?) {
                                        deleteModeAndReload()
                                    }
                                    
                                    override fun onSkipCancel() {
                                    
                                    }
                                })
                            }
                            .showInActivity(this@PackagePrintLabelModeActivity)
                    
                }
            }
            // Saves the current mode. Custom modes are validated first, then their stored texts
            // are deleted and all current texts are inserted again. Built-in modes update each
            // text in place.
            R.id.save_btn -> {
                
                if (currentPosition > -1) {
                    if (currentPosition > builtInModeCount - 1) {
                        // Uses non-short-circuit and, so every field runs its validity check even
                        // after one fails.
                        val cv = gvHeader.name_et.testValidity() and gvHeader.width_et.testValidity() and gvHeader.height_et.testValidity() and gvHeader.gap_et.testValidity() and gvHeader.margin_et.testValidity()
                        
                        if (!cv) {
                            return
                        }
                        
                        // A width above 110 stops the save and leaves the save button enabled.
                        if (gvHeader.width_et.text.toString().toInt() > 110) {
                            showShortToastText("超过最大宽度110mm")
                            return
                        }
                        
                        if (gvHeader.height_et.text.toString().toInt() > 110) {
                            showShortToastText("超过最大高度40mm")
                            return
                        }
                        
                        PackageLabelTextDao.getInstance().deleteByMode(modes[currentPosition])
                    }
                    
                    PackageLabelModeDao.getInstance().save(modes[currentPosition])
                    
                    for (text in modes[currentPosition].packageLabelTexts) {
                        
                        if (currentPosition > builtInModeCount - 1) {
                            PackageLabelTextDao.getInstance().insert(modes[currentPosition], text)
                        } else {
                            PackageLabelTextDao.getInstance().update(modes[currentPosition], text)
                        }
                    }
                    
                    // If the saved mode is the one in use, the app-wide current mode is set to
                    // this object.
                    if (usedModePosition == currentPosition) {
                        AppSettings.currentPackageLabelMode = modes[currentPosition]
                    }
                    
                    save_btn.isEnabled = false
                    add_btn.isEnabled = true
                }
                
            }
            // Makes the current mode the printing mode. It stores the mode's index, not its list
            // position, and the list refresh moves the in-use badge.
            R.id.use_btn -> {
                
                if (currentPosition > -1) {
                    
                    usedModePosition = currentPosition
                    SettingsStore.setPackageLabelModeIndex(modes[usedModePosition].index)
                    AppSettings.currentPackageLabelMode = modes[usedModePosition]
                    
                    (mode_lv.adapter as ModeAdapter).notifyDataSetChanged()
                }
            }
        }
    }
    
    // Deletes the current mode and its texts, reloads the list, and corrects the in-use position.
    // Deleting the in-use mode clears it and stores -1; deleting a mode above it moves it up by
    // one, so in-use 4 after deleting 2 becomes 3.
    private fun deleteModeAndReload() {
        PackageLabelModeDao.getInstance().delete(modes[currentPosition])
        
        PackageLabelTextDao.getInstance().deleteByMode(modes[currentPosition])
        
        modes = PackageLabelModeDao.getInstance().query(null, null)
        
        if (usedModePosition == currentPosition) {
            usedModePosition = -1
            SettingsStore.setPackageLabelModeIndex(usedModePosition)
        } else if (usedModePosition > currentPosition) {
            usedModePosition--
        }
        
        // The modified state is cleared before reselecting so the save prompt does not intercept
        // the simulated click.
        save_btn.isEnabled = false
        add_btn.isEnabled = true
        
        onFirstWindowFocus()
    }
    
    // List entries for modes: name, size summary, an in-use badge, and the activated state for the
    // selected mode.
    inner class ModeAdapter : BaseAdapter() {
        
        private var inflater: LayoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            
            // A recycled row is rebound completely, since every field is set on each call.
            val view = convertView ?: inflater.inflate(R.layout.adapter_label_mode, parent, false)
            
            val name_tv = view.findViewById<TextView>(R.id.name_tv)
            name_tv.text = modes[position].name
            
            val size_tv = view.findViewById<TextView>(R.id.size_tv)
            // Lists width, height, gap and margin in millimetres, plus a reverse-feed line when
            // reverse is set.
            val listSize = "宽度" + modes[position].width + "mm*高度" + modes[position].height + "mm\n间隔" + modes[position].gap + "mm，边距" + modes[position].margin + "mm" +
                    if (modes[position].reverse) "\n向后出纸" else ""
            
            size_tv.text = listSize
            
            val used_btn = view.findViewById<StateButton>(R.id.used_btn)
            used_btn.visibility = if (usedModePosition == position) View.VISIBLE else View.GONE
            
            view.findViewById<RelativeLayout>(R.id.root_ll).isActivated = currentPosition == position
            
            return view
        }
        
        override fun getItem(position: Int): Any = modes[position]
        
        override fun getItemId(position: Int): Long = position.toLong()
        
        override fun getCount(): Int = modes.size
        
    }
    
    // One grid row per default parameter. The checkbox shows whether the current mode has a
    // matching text and whether that text is enabled.
    inner class ParAdapter : BaseAdapter() {
        
        private var inflater: LayoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            
            val view = convertView ?: inflater.inflate(R.layout.adapter_label_mode_par, parent, false)
            
            val name_tv = view.findViewById<TextView>(R.id.name_tv)
            name_tv.text = defaultModePars[position]
            
            if (currentPosition > -1) {
                
                // When the mode has the text, the row is enabled and checked by its enable flag.
                // Both are set again because a recycled row may come back disabled.
                modes[currentPosition].packageLabelTexts.find { it.parameter.contains(defaultModePars[position]) }?.let {
                    
                    view.findViewById<LinearLayout>(R.id.root_ll).isEnabled = true
                    view.findViewById<CheckBox>(R.id.cb).isEnabled = true
                    
                    view.findViewById<CheckBox>(R.id.cb).isChecked = it.enable
                } ?: run {
                    // Without the text, the row is unchecked and enabled only on custom modes,
                    // where a click adds the text.
                    view.findViewById<CheckBox>(R.id.cb).isChecked = false
                    
                    if (currentPosition > builtInModeCount - 1) {
                        view.findViewById<LinearLayout>(R.id.root_ll).isEnabled = true
                        view.findViewById<CheckBox>(R.id.cb).isEnabled = true
                        
                    } else {
                        view.findViewById<LinearLayout>(R.id.root_ll).isEnabled = false
                        view.findViewById<CheckBox>(R.id.cb).isEnabled = false
                        
                    }
                }
            }
            
            LogUtil2.printLong("par_cb.isChecked=${view.findViewById<CheckBox>(R.id.cb).isChecked}")
            
            return view
        }
        
        override fun getItem(position: Int): Any = defaultModePars[position]
        
        override fun getItemId(position: Int): Long = position.toLong()
        
        override fun getCount(): Int = defaultModePars.size
    }
    
    // Back behaves like the return button: with unsaved changes it goes through
    // confirmSaveThen(-2).
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (save_btn.isEnabled) {
                confirmSaveThen(-2)
            } else {
                finish()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
    
    // Takes an edited text from the editor (request 6002 with RESULT_OK) and replaces the current
    // mode's text that has the same parameter, then redraws. A returned text with no matching
    // parameter is dropped.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        
        if (requestCode == 6002 && resultCode == Activity.RESULT_OK) {
            
            val text = data?.getSerializableExtra("labelText") as PackageLabelText
            
            val index = modes[currentPosition].packageLabelTexts.indexOfFirst { text.parameter == it.parameter }
            
            if (index > -1) {
                modes[currentPosition].packageLabelTexts[index] = text
            }
            
            setMode(currentPosition)
        }
    }
    
    companion object
}
