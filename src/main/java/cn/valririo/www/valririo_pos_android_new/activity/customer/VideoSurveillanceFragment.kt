/*
 * Lets the user view, add, edit and remove the camera stream URLs of one customer, then sends the
 * whole list to the server. onCreateView reads customerUid, registers on the event bus and queries
 * the existing cameras; setupViews wires the buttons and the list adapter. The cameras list is the
 * shared state: the query reply fills it, the add button appends to it, and each list row edits or
 * removes entries in place. Replies come back through onHttpResponse and are matched by request
 * tag. OK sends the full list to the coverSave endpoint after URL and duplicate checks.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ListView
import cn.valririo.www.config.PosApplication
import cn.valririo.www.http.ApiRequest
import cn.valririo.www.http.ApiUrlConfig
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.log.LogUtil2
import cn.valririo.www.mo.CustomerCamera
import cn.valririo.www.mo.CustomerCameraSaveEntity
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialog
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment

class VideoSurveillanceFragment : BaseFragment() {

    /**
     * Read from the arguments written by newInstance and sent with both the query and the save
     * request.
     */
    private var customerUid = 0L
    /**
     * Backing list for VideoUrlAdapter; row text watchers and clear buttons change these objects
     * and this list directly.
     */
    val cameras = ArrayList<CustomerCamera>()
    lateinit var adapter: VideoUrlAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = layoutInflater.inflate(R.layout.dialog_video_surveillance, container, false)
        if (arguments != null) {
            customerUid = arguments?.getLong("customerUid")!!

        }

        // Registered before loadCameras queues its request, so the reply can reach onHttpResponse;
        // unregistered again in onDestroyView.
        registerBus()

        loadCameras()

        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupViews()
    }

    private fun setupViews() {
        view!!.findViewById<ImageButton>(R.id.close_ib).setOnClickListener {
            activity?.onBackPressed()
        }
        view!!.findViewById<Button>(R.id.cancel_btn).setOnClickListener {
            activity?.onBackPressed()
        }
        view!!.findViewById<Button>(R.id.ok_btn).setOnClickListener {
            // With no cameras, OK does nothing and the screen stays open.
            if (cameras.size == 0) {
                return@setOnClickListener
            }

            // Rows can be edited after they were added, so every URL is checked again here, not
            // only by the add button.
            for (camera in cameras) {
                if (!Patterns.WEB_URL.matcher(camera.cameraUri).matches()) {
                    showToast(getString(R.string.url_format_fail))
                    return@setOnClickListener
                }
            }

            // 检验 url 是否有重复的
            val saveList = ArrayList<CustomerCameraSaveEntity>()
            for (camera in cameras) {
                saveList.add(CustomerCameraSaveEntity(camera.cameraUri))
            }
            // Duplicates are found by comparing sizes: the HashSet merges entries that are equal
            // under CustomerCameraSaveEntity's equals and hashCode, so three rows holding two
            // equal URLs give sizes 3 and 2 and block the save.
            val newSaveList = HashSet<CustomerCameraSaveEntity>(saveList)
            if (saveList.size != newSaveList.size) {
                showToast(getString(R.string.camera_url_has_exit))
                return@setOnClickListener
            }

            saveCameras(saveList)
        }

        view!!.findViewById<Button>(R.id.add_btn).setOnClickListener {
            val inputEt = view!!.findViewById<EditText>(R.id.input_et)
            val urlString = inputEt.text.toString()
            // A new URL must match the WEB_URL pattern and must not equal, character for
            // character, any URL already in the list.
            if (!Patterns.WEB_URL.matcher(urlString).matches()) {
                showToast(getString(R.string.url_format_fail))
                return@setOnClickListener
            }
            for (camera in cameras) {
                if (urlString == camera.cameraUri) {
                    showToast(getString(R.string.camera_url_has_exit))
                    return@setOnClickListener
                }
            }
            cameras.add(CustomerCamera(urlString))
            // The input is cleared only after a successful add, so rejected text stays in place
            // for correction.
            view!!.findViewById<EditText>(R.id.input_et).setText("")
            adapter.notifyDataSetChanged()
        }

        adapter = VideoUrlAdapter()
        view!!.findViewById<ListView>(R.id.listview).adapter = adapter
    }

    private fun loadCameras() {
        val url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/customerCamera/queryCustomerCameras")
        val map = HashMap<String, Any>(ApiUrlConfig.extras)
        map["customerUid"] = customerUid
        // The fragment's own tag is prefixed, so onHttpResponse can tell this reply from others on
        // the bus and from the save reply.
        val tag = tag + "query-custmer-cameras"
        val request = ApiRequest<Array<CustomerCamera>>(url, map, Array<CustomerCamera>::class.java, tag)
        PosApplication.getRequestQueue().add(request)
        addHandlerTag(tag)
        showDefaultLoading()
    }

    fun saveCameras(cameraUrls: List<CustomerCameraSaveEntity>) {
        showDefaultLoading()
        val url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/customerCamera/coverSave")
        val map = HashMap<String, Any>(ApiUrlConfig.extras)
        // Every row is sent, not only the changed ones.
        map["cameraSettings"] = cameraUrls
        map["customerUid"] = customerUid
        val tag = tag + "save-camera-url"
        // No result class is given, because the reply is only checked for success.
        val request = ApiRequest<Any>(url, map, null, tag)
        PosApplication.getRequestQueue().add(request)
        addHandlerTag(tag)
    }

    @com.squareup.otto.Subscribe
    fun onHttpResponse(data: ApiRespondData<*>) {
        val tag = data.tag
        // Bus events whose tag is not in handlerTags belong to other requests and are ignored.
        if (!handlerTags.contains(tag)) {
            return
        }
        LogUtil2.printLong("data.tag = $tag, isSuccess = ${data.isSuccess}")
        hideLoading()
        if (data.isSuccess) {
            // A successful save shows a toast and leaves the screen.
            if (tag == this.tag + "save-camera-url") {
                showToastRes(R.string.save_success)
                activity?.onBackPressed()
            } else if (tag == this.tag + "query-custmer-cameras") {
                // A successful query copies each returned camera with urlCopy and appends it,
                // refreshing the list after each one.
                val result = data.result as Array<CustomerCamera>
                for (camera in result) {
                    cameras.add(camera.urlCopy())
                    adapter.notifyDataSetChanged()
                }
            }
        } else {
            // A volleyError marks a network failure. If the fragment is resumed, a
            // NetWarningDialog opens, and all three of its callbacks leave the screen. Otherwise a
            // toast is shown and popOnResume is set.
            if (data.volleyError != null) {
                if (isResumed) {
                    val dialog = NetWarningDialog.newInstance()
                    dialog.setCallback(object: BaseDialogFragment.DialogCallback {
                        override fun onConfirmCancel() {
                            activity!!.onBackPressed()
                        }

                        override fun onResult(data: Intent) {
                            activity!!.onBackPressed()
                        }

                        override fun onSkipCancel() {
                            activity!!.onBackPressed()
                        }

                    })
                    dialog.showInFragment(this)
                } else {
                    showToastRes(R.string.net_error_warning)
                    popOnResume = true
                }
            } else {
                // Other failures show the server's combined error message and leave the screen, or
                // set popOnResume when the fragment is not resumed.
                showToast(data.allErrorMessage)
                if (isResumed) {
                    activity!!.onBackPressed()
                } else {
                    popOnResume = true
                }
            }

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        unregisterBus()
    }

    inner class VideoUrlAdapter : BaseAdapter() {
        override fun getCount(): Int {
            return cameras.size
        }

        override fun getItem(position: Int): Any {
            return cameras[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Rows are recycled: a reused convertView carries its Holder in tag, and bind rewires that
         * Holder for the new position.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var view: View
            val holder: Holder
            if (convertView == null) {
                view = LayoutInflater.from(parent?.context).inflate(R.layout.adapter_video_surveillance, parent, false)
                holder = Holder(view)
                view.tag = holder
            } else {
                view = convertView
                holder = convertView.tag as Holder
            }
            holder.bind(position)
            return view
        }

        inner class Holder(view: View) {
            val urlEditText: EditText = view.findViewById(R.id.url_et)
            private val clearIb: ImageButton = view.findViewById(R.id.clear_ib)
            private var watcher: TextWatcher? = null

            fun bind(pos: Int) {
                // Removing the old watcher first stops the setText below from writing this row's
                // new text into the camera it showed before being recycled.
                watcher?.let { urlEditText.removeTextChangedListener(it) }
                urlEditText.setText(cameras[pos].cameraUri)

                clearIb.setOnClickListener {
                    // Removes by the bound position; notifyDataSetChanged then rebinds every
                    // visible row, so each row's position matches the shortened list again.
                    cameras.removeAt(pos)
                    adapter.notifyDataSetChanged()
                }

                // Writes each edit back into cameras[pos], so OK validates and saves the edited
                // URLs.
                val textWatcher = object: TextWatcher {
                    override fun afterTextChanged(s: Editable) {
                        cameras[pos].cameraUri = s.toString()
                    }

                    override fun beforeTextChanged(
                        s: CharSequence,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {

                    }

                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    }

                }
                watcher = textWatcher
                // A recycled view may already have focus, and then no focus change arrives to
                // attach the watcher, so it is attached here.
                if (urlEditText.hasFocus()) {
                    urlEditText.addTextChangedListener(textWatcher)
                }

                // the watcher only writes back edits while this row has focus
                urlEditText.setOnFocusChangeListener { _, hasFocus ->
                    if (hasFocus) {
                        urlEditText.addTextChangedListener(textWatcher)
                    } else {
                        urlEditText.removeTextChangedListener(textWatcher)
                    }
                }
            }
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(customerUid: Long): VideoSurveillanceFragment {
            val videoSurveillanceFragment = VideoSurveillanceFragment()
            val bundle = Bundle()
            bundle.putLong("customerUid", customerUid)
            videoSurveillanceFragment.arguments = bundle
            return videoSurveillanceFragment
        }
    }
}
