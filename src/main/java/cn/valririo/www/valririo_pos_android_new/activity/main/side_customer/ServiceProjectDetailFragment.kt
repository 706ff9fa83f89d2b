/*
 * Builds the screen for one care or service record, either to create it (type 1) or to view a
 * saved one read-only (type 2), as a list of ServiceProjectItem rows plus a photo strip.
 * readArguments fills the rows from the Bundle and, when creating, from the enabled types in
 * ServiceProjectTypeDao. setupViews then binds the inner adapter, whose holders write typed text
 * and picked times back into the same row objects. save folds the fixed rows into ServiceProject
 * fields, uploads any selected photos (an auth request, then the file upload, counted down by
 * pendingUploads) and sends CustomerApi.addServiceProject under tag + addServiceProjectTag. The
 * reply comes back over the Otto bus registered in onCreateView: onHttpResponse may print a
 * receipt and posts a LoadingEvent, and onLoadingEvent closes the screen and notifies
 * addSuccessListener.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.side_customer

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.valririo.www.config.AppSettings
import cn.valririo.www.config.PosApplication
import cn.valririo.www.customer.CustomerApi
import cn.valririo.www.database.ServiceProjectTypeDao
import cn.valririo.www.hardware.receipt.ServiceProjectReceipt
import cn.valririo.www.http.request.ApiCallback
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.log.LogUtil2
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.LoadingEvent
import cn.valririo.www.valririo_pos_android_new.activity.comm.DateTimePickerDialog
import cn.valririo.www.valririo_pos_android_new.activity.comm.InputDialog
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialog
import cn.valririo.www.valririo_pos_android_new.activity.comm.PhotoPickerActivity
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils
import cn.valririo.www.valririo_pos_android_new.view.DividerItemDecoration
import cn.valririo.www.service.clientdisplay.PrintService
import cn.valririo.www.util.DateUtils
import cn.valririo.www.util.FileUtils
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.util.NumberUtil
import cn.valririo.www.view.BaseRecyclerViewAdapter
import cn.valririo.www.vo.FileAuthSuccessResponse
import cn.valririo.www.vo.ServiceProject
import cn.valririo.www.vo.ServiceProjectImage
import cn.valririo.www.vo.ServiceProjectItem
import cn.refactor.library.SmoothCheckBox

import com.android.volley.toolbox.NetworkImageView
import com.squareup.otto.Subscribe
import com.upyun.library.utils.UpYunUtils

import java.io.File
import java.io.Serializable

/**
 * 护理记录新增与查看
 */
class ServiceProjectDetailFragment : BaseFragment(), View.OnClickListener {
    /**
     * Most checks compare against 2, but DateTimeHolder compares against 1, so only the values 1
     * and 2 give matching behaviour for both row kinds; with no arguments it stays 1.
     */
    private var type = 1 // 1表示新增 2表示查看
    /**
     * Read from the arguments only in create mode; in view mode it stays 0, and save copies it
     * into the new record as it is.
     */
    private var customerUid: Long = 0 // 新增需要传入 顾客uid
    /**
     * The record being submitted. save sets it before any upload or request, and the upload
     * callbacks, the receipt and the success listener read it later. In view mode readArguments
     * uses a local of the same name, so this field stays null until save runs.
     */
    private var serviceProject: ServiceProject? = null
    /**
     * Filled only in view mode, and only when the record has a time; otherwise the title starts
     * with an empty string and a space.
     */
    private var nextConsumptionTime = ""
    /**
     * Images of the viewed record; null in create mode and read only by refreshPhotoViews.
     */
    private var serviceImages: ArrayList<ServiceProjectImage>? = null

    /**
     * Created in readArguments, so readArguments must run before setupViews or save touch it. The
     * adapter holds this same list, and its holders edit the items in place, which is how save
     * sees what was typed.
     */
    private lateinit var serviceProjectItems: ArrayList<ServiceProjectItem>
    private lateinit var typeAdapter: ServiceProjectAdapter

    /**
     * 下次回访时间，自定义类型UID
     */
    private val nextReturnVisitTypeUid = 998L

    /**
     * 护理项目，自定义类型UID
     */
    private val nursingTypeUid = 999L

    /**
     * 备注，自定义类型UID
     */
    private val remarkTypeUid = 1000L

    /**
     * 注意事项，自定义类型UID
     */
    private val instructionTypeUid = 1001L


    /**
     * Both are assigned in save. The auth error callback and the network error branch of
     * onHttpResponse dismiss loadingDialog, so those paths only work after save has run.
     */
    private lateinit var loadingTag: String
    private lateinit var loadingDialog: LoadingDialog

    /**
     * Suffix added to the fragment tag for the add request; onHttpResponse matches it with
     * contains, onLoadingEvent with exact equality.
     */
    private val addServiceProjectTag = "addServiceProject"

    /**
     * Optional; if no listener is set, a successful add still closes the screen.
     */
    private var addSuccessListener: ServiceProjectCallback? = null

    fun setAddSuccessListener(addSuccessListener: ServiceProjectCallback) {
        this.addSuccessListener = addSuccessListener
    }

    /**
     * Called from onLoadingEvent after the screen is closed, with the record that was built in
     * save.
     */
    interface ServiceProjectCallback {
        fun onServiceProjectAdded(serviceProject: ServiceProject?)
    }

    /**
     * Local file paths returned by PhotoPickerActivity. The list stays index-aligned with
     * selectedPhotoIds: the delete handler removes from both at the same position, and
     * onActivityResult replaces both together.
     */
    private val selectedPhotos: ArrayList<String> = arrayListOf()
    /**
     * Returned by the picker and handed back to it, so the picker can start from the current
     * selection.
     */
    private val selectedPhotoIds: ArrayList<Int> = arrayListOf()
    /**
     * Remarks keyed by file path. An entry is read only for paths still in selectedPhotos at
     * upload time, so a remark left by a deleted photo is never sent.
     */
    private val imageRemarks: HashMap<String, String> = hashMapOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_service_project_detail, container, false)
        // Registration happens here, before any request is sent, so onHttpResponse and
        // onLoadingEvent can receive the replies.
        registerBus()
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must come before setupViews, because the adapter is built on the list and the type that
        // readArguments fills.
        readArguments()
        setupViews()
    }

    private fun readArguments() {
        // The capacity is only an initial size; the list grows past it when saved items or
        // database types are added.
        serviceProjectItems = ArrayList(5)

        // The three fixed rows always come first, in this order. save and the adapter pick them
        // out by type UID, not by position, so the order only affects how they are shown. The time
        // row defaults to now and is replaced in view mode.
        val serviceProjectItem1 = ServiceProjectItem()
        serviceProjectItem1.serviceProjectTypeUid = nextReturnVisitTypeUid
        serviceProjectItem1.serviceProjectTypeName = getString(R.string.time_of_next_return_visit)
        serviceProjectItem1.serviceContent = DateUtils.getNowDateTimeString()
        serviceProjectItems.add(serviceProjectItem1)

        val serviceProjectItem2 = ServiceProjectItem()
        serviceProjectItem2.serviceProjectTypeUid = nursingTypeUid
        serviceProjectItem2.serviceProjectTypeName = getString(R.string.nursing_project)
        serviceProjectItems.add(serviceProjectItem2)

        val serviceProjectItem3 = ServiceProjectItem()
        serviceProjectItem3.serviceProjectTypeUid = remarkTypeUid
        serviceProjectItem3.serviceProjectTypeName = getString(R.string.remark)
        serviceProjectItems.add(serviceProjectItem3)

        // With no arguments nothing below runs: type stays 1, customerUid stays 0 and only the
        // three fixed rows are shown, with no database query.
        arguments?.let {
            type = it.getInt("type")
            if (type == 2) { // 查看
                // A non-null cast, so a view-mode Bundle without a "project" entry throws here.
                val serviceProject = it.getSerializable("project") as ServiceProject
                serviceProjectItem1.serviceContent = serviceProject.nextconsumptiontime
                serviceProjectItem2.serviceContent = serviceProject.title
                serviceProjectItem3.serviceContent = serviceProject.remark
                // The saved custom items are shown after the three fixed rows, in their stored
                // order.
                serviceProjectItems.addAll(serviceProject.items)
                // The time is copied only when present, so nextConsumptionTime keeps its empty
                // default for records without one.
                serviceProject.nextconsumptiontime?.let { time ->
                    nextConsumptionTime = time
                }
                serviceImages = serviceProject.images
            } else {//新增
                customerUid = it.getLong("customerUid")
                // Each enabled type becomes one empty row that the user can type into; disabled
                // types are left out.
                val list = ServiceProjectTypeDao.getInstance().query(
                        "enable=?",
                        arrayOf("1")
                )
                if (list.size > 0) {
                    for (sy in list) {
                        val serviceProjectItem = ServiceProjectItem()
                        serviceProjectItem.serviceProjectTypeUid = sy.uid
                        serviceProjectItem.serviceProjectTypeName = sy.typeName
                        serviceProjectItems.add(serviceProjectItem)
                    }
                } else {
                    // Used only when no type is enabled. TypeHolder makes it read-only by its UID,
                    // but save still sends it among the items, because its UID is not one of the
                    // three special ones.
                    val serviceProjectItem4 = ServiceProjectItem()
                    serviceProjectItem4.serviceProjectTypeUid = instructionTypeUid
                    serviceProjectItem4.serviceProjectTypeName = getString(R.string.instruction)
                    serviceProjectItem4.serviceContent = getString(R.string.instruction_desc)
                    serviceProjectItems.add(serviceProjectItem4)
                }
            }
        }

    }

    private fun setupViews() {
        rootView.findViewById<ImageButton>(R.id.close_ib).setOnClickListener(this)
        rootView.findViewById<Button>(R.id.save_btn).setOnClickListener(this)
        rootView.findViewById<Button>(R.id.cancel_btn).setOnClickListener(this)

        // Every use below looks up record_detail_rv again; all of them refer to the same view.
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        rootView.findViewById<RecyclerView>(R.id.record_detail_rv).layoutManager = layoutManager
        val decoration =
                DividerItemDecoration(1, getDimen(R.dimen.dp_12))
        rootView.findViewById<RecyclerView>(R.id.record_detail_rv).addItemDecoration(decoration)
        // The adapter gets the same list object, so edits made in the holders reach
        // serviceProjectItems directly.
        typeAdapter = ServiceProjectAdapter(serviceProjectItems, rootView.findViewById<RecyclerView>(R.id.record_detail_rv))
        rootView.findViewById<RecyclerView>(R.id.record_detail_rv).adapter = typeAdapter
        // View mode shows a back arrow and a "time + record title" heading. INVISIBLE hides the
        // save bar and its divider but keeps their space in the layout.
        if (type == 2) {
            rootView.findViewById<ImageView>(R.id.back_iv).visibility = View.VISIBLE
            rootView.findViewById<ImageView>(R.id.back_iv).setOnClickListener(this)
            val title = recordTitle
            rootView.findViewById<TextView>(R.id.title_tv).text = nextConsumptionTime + " " + title
            rootView.findViewById<View>(R.id.bottomDv).visibility = View.INVISIBLE
            rootView.findViewById<LinearLayout>(R.id.bottomLl).visibility = View.INVISIBLE
        } else {
            rootView.findViewById<TextView>(R.id.title_tv).text = getString(R.string.new_nursing_log)
        }
        // Draws the initial photo strip: the saved images in view mode, or only the add tile in
        // create mode, since no photo is selected yet.
        refreshPhotoViews()
    }

    /**
     * Picks the record label from AppSettings.industryIndex: the value 5 gives serve_record and
     * any other value gives nurse_record.
     */
    private val recordTitle: String
        get() = if (AppSettings.industryIndex == 5) {
            getString(R.string.serve_record)
        } else {
            getString(R.string.nurse_record)
        }

    /**
     * Close, cancel and back all leave through the activity's back handling; nothing typed is
     * kept.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.close_ib,
            R.id.cancel_btn,
            R.id.back_iv -> {
                activity?.onBackPressed()
            }
            R.id.save_btn -> {
                save()
            }
        }
    }

    /**
     * The time and remark rows are copied as they are, even if empty. Only the nursing row is
     * required: if it is empty, the method shows a toast and returns before any dialog, UID or
     * request is created. Every other row, empty or not, goes into items. Example: rows [time,
     * nursing "Facial", remark "", typeA ""] give title "Facial", remark "" and items [typeA].
     */
    private fun save() {
        val serviceProject = ServiceProject()
        // 遍历serviceProjectItems,处理特殊自定义类型
        val serviceProjectItems2 = ArrayList<ServiceProjectItem>()
        for (sp in serviceProjectItems) {
            if (sp.serviceProjectTypeUid == nextReturnVisitTypeUid) {
                serviceProject.nextconsumptiontime = sp.serviceContent
            } else if (sp.serviceProjectTypeUid == remarkTypeUid) {
                serviceProject.remark = sp.serviceContent
            } else if (sp.serviceProjectTypeUid == nursingTypeUid) {
                if (sp.serviceContent == null || sp.serviceContent.isEmpty()) {
                    showToast(getString(R.string.please_enter, sp.serviceProjectTypeName))
                    return
                }
                serviceProject.title = sp.serviceContent
            } else {
                serviceProjectItems2.add(sp)
            }
        }
        // A new UID is generated on each successful press of save, and the timestamp is taken at
        // that moment.
        serviceProject.uid = NumberUtil.generateUid()
        serviceProject.customerUid = customerUid
        serviceProject.datetime = DateUtils.getNowDateTimeString()
        serviceProject.items = serviceProjectItems2
        // The fragment's tag is nullable; with no tag, the string concatenation makes the key
        // begin with "null".
        loadingTag = tag + addServiceProjectTag
        loadingDialog = LoadingDialog.newInstance(loadingTag, ViewUtils.getString(R.string.adding))
        loadingDialog.showInFragment(this)
        // Stored before the uploads start, because their callbacks read serviceProject!! and fill
        // its images.
        this.serviceProject = serviceProject
        if (selectedPhotos.isNotEmpty()) {
            uploadPhotosThenSubmit()
        } else {
            submitServiceProject()
        }
    }

    /**
     * The tag goes into handlerTags so that onHttpResponse accepts the reply instead of skipping
     * it as another screen's response.
     */
    private fun submitServiceProject() {
        CustomerApi.addServiceProject(serviceProject, tag + addServiceProjectTag)
        addHandlerTag(tag + addServiceProjectTag)
    }

    /**
     * Counts the photos still outstanding. A successful upload, a failed upload, an unsuccessful
     * auth reply, or an auth reply without a result each lower it by one, and the step that brings
     * it to 0 submits the record. A network-level auth error does not lower it; it dismisses the
     * dialog and shows the warning instead.
     */
    private var pendingUploads = 0

    private fun uploadPhotosThenSubmit() {
        // Example: with 3 photos, if one upload fails, the counter goes 3 → 2 → 1 → 0 and the
        // record is submitted with 2 images.
        pendingUploads = selectedPhotos.size
        val list = ArrayList<ServiceProjectImage>(pendingUploads)
        // The list is attached before uploading and filled as uploads finish, so the record
        // carries only the photos that uploaded, in the order they completed rather than the order
        // they were chosen.
        serviceProject?.images = list
        for (i in selectedPhotos.indices) {
            val path = selectedPhotos[i]
            val file = File(path)
            // The hash of the file contents is sent both with the auth request and with the file
            // upload.
            val md5 = UpYunUtils.md5Hex(file)
            LogUtil2.logError("dev", "image path ===" + path)
            // Each photo gets its own auth request, keyed by a freshly generated UID string.
            CustomerApi.uploadServiceImageAuth(NumberUtil.generateUid().toString(), md5, object : ApiCallback {
                override fun success(apiRespondData: ApiRespondData<*>) {
                    if (apiRespondData.isSuccess) {
                        LogUtil2.logError("dev", "auth====")
                        val response = JsonUtil.getInstance()
                                .fromJson(apiRespondData.raw, FileAuthSuccessResponse::class.java)
                        if (response != null && response.result != null) {
                            val result = response.result

                            // The upload uses the URL, date and authorization that this photo's
                            // auth reply returned.
                            CustomerApi.uploadFile(result.uploadUrl, path, md5, result.gmtDate, result.authorization, object : ApiCallback {
                                override fun success(apiRespondData: ApiRespondData<*>) {
                                    if (apiRespondData.isSuccess) {
                                        // The image links back to the record through
                                        // serviceProjectUid. Its remark is looked up by file path
                                        // and is null if none was entered.
                                        val image = ServiceProjectImage()
                                        image.imgUid = NumberUtil.generateUid()
                                        image.imgFullUrl = result.publicUrl
                                        image.imgPath = result.fileFullPath
                                        image.serviceProjectUid = serviceProject!!.uid
                                        image.imgSize = FileUtils.getFileSize(file)
                                        image.imgRemark = imageRemarks[path]
                                        list.add(image)
                                    }
                                    pendingUploads--
                                    if (pendingUploads == 0) {
                                        submitServiceProject()
                                    }
                                }

                                override fun error(apiRespondData: ApiRespondData<*>?) {
                                    pendingUploads--
                                    if (pendingUploads == 0) {
                                        submitServiceProject()
                                    }
                                }
                            })
                        } else {
                            pendingUploads--
                            if (pendingUploads == 0) {
                                submitServiceProject()
                            }
                        }
                    } else {
                        pendingUploads--
                        if (pendingUploads == 0) {
                            submitServiceProject()
                        }
                    }
                }

                // The dialog is dismissed before the warning is shown; the warning appears only
                // while the fragment is active.
                override fun error(apiRespondData: ApiRespondData<*>?) {
                    loadingDialog.dismissAllowingStateLoss()
                    if (isFragmentActive) {
                        NetWarningDialog.newInstance().showInFragment(this@ServiceProjectDetailFragment)
                    }
                }
            })
        }
    }

    /**
     * Every ApiRespondData on the bus reaches this method, so replies without a tag, or with a tag
     * not in handlerTags, are dropped first. After that, only tags that contain
     * addServiceProjectTag are handled.
     */
    @Subscribe
    fun onHttpResponse(apiRespondData: ApiRespondData<*>) {
        val tag = apiRespondData.tag ?: return

        if (!handlerTags.contains(tag)) {
            return
        }
        if (apiRespondData.isSuccess) {
            if (tag.contains(addServiceProjectTag)) {
                // 打印 保存成功 关闭弹窗
                if (rootView.findViewById<SmoothCheckBox>(R.id.print_cb).isChecked) {
                    // The receipt is built from the record kept in save, including whichever
                    // images uploaded.
                    val projectReceipt = ServiceProjectReceipt(serviceProject)
                    PrintService.getInstance().addPrintJob(projectReceipt)
                }
                // Status 1 is used here on success and 2 below on a failure that the server
                // reported; the loading handling that receives the event tells them apart by this
                // value and the tag.
                val loading = LoadingEvent()
                loading.tag = tag
                loading.status = 1
                loading.type = 0
                loading.msg = getString(R.string.add_success)
                BusProvider.getInstance().post(loading)
            }
        } else {
            if (tag.contains(addServiceProjectTag)) {
                // A null volleyError means the server answered with an error, so its message is
                // passed on through the event. Otherwise the request itself failed: the dialog is
                // closed and the network warning is shown.
                if (apiRespondData.volleyError == null) { // 无异常
                    val loading = LoadingEvent()
                    loading.tag = tag
                    loading.status = 2
                    loading.type = 0
                    loading.msg = apiRespondData.allErrorMessage
                    BusProvider.getInstance().post(loading)
                } else {
                    loadingDialog.dismissAllowingStateLoss()
                    if (isFragmentActive) {
                        NetWarningDialog.newInstance().showInFragment(this@ServiceProjectDetailFragment)
                    }
                }
            }
        }

    }

    /**
     * Unlike onHttpResponse, this handler needs the exact tag plus callBackCode 1. The screen is
     * closed first, and the listener is called after that.
     */
    @Subscribe
    fun onLoadingEvent(loadingEvent: LoadingEvent) {
        if (loadingEvent.tag == tag + addServiceProjectTag && loadingEvent.callBackCode == 1) {
            activity?.onBackPressed()
            addSuccessListener?.onServiceProjectAdded(serviceProject)
        }
    }

    /**
     * Clears the strip and rebuilds it from the current state on every call, so it can safely be
     * called after each delete or picker result.
     */
    private fun refreshPhotoViews() {
        rootView.findViewById<LinearLayout>(R.id.ll_picture_mdf).removeAllViews()
        if (type == 2) {  // 查看时

            // At most 4 images are shown. i counts only the images that were added, so an image
            // with an empty URL does not take one of the 4 slots.
            if (serviceImages != null) {
                var i = 0
                for (image in serviceImages!!) {
                    if (i < 4) {
                        val fullUrl = image.imgFullUrl
                        if (!fullUrl.isNullOrEmpty()) {
                            val view =
                                    LayoutInflater.from(activity).inflate(R.layout.item_photo_service_project, null)
                            val mIvPro =
                                    view.findViewById<NetworkImageView>(R.id.iv_product_image)
                            val imgRemark = view.findViewById<TextView>(R.id.tv_cover_image)
                            // The same product background is shown while loading and on error.
                            mIvPro.setDefaultImageResId(ViewUtils.getProductBgRes(false))
                            mIvPro.setErrorImageResId(ViewUtils.getProductBgRes(false))
                            mIvPro.setImageUrl(image.imgFullUrl, PosApplication.getImageLoader())
                            val remark = image.imgRemark
                            if (!remark.isNullOrEmpty()) {
                                imgRemark.visibility = View.VISIBLE
                                imgRemark.text = image.imgRemark
                            }
                            // A tap opens ProductImageFragment with the image URL and remark,
                            // which relies on the host activity being a BaseActivity.
                            view.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    activity.apply {
                                        val productImageFragment = ProductImageFragment.FACTORY.newInstance(image.imgFullUrl, image.imgRemark)
                                        (activity as BaseActivity).addFragment(productImageFragment)
                                    }
                                }
                            })
                            rootView.findViewById<LinearLayout>(R.id.ll_picture_mdf).addView(view)
                            i++
                        }
                    }
                }
            }
        } else {
            // Up to 4 selected photos are shown, each with a delete button and a remark label. The
            // size is read before the loop, and it decides whether the add tile follows.
            val selectedSize = selectedPhotos.size
            var index = 0
            for (photo in selectedPhotos) {
                if (index < 4) {
                    val view = LayoutInflater.from(activity).inflate(R.layout.item_photo_service_project, null)
                    val productImage = view.findViewById<NetworkImageView>(R.id.iv_product_image)
                    val del = view.findViewById<ImageView>(R.id.iv_product_del)
                    val imgRemark = view.findViewById<TextView>(R.id.tv_cover_image)
                    del.visibility = View.VISIBLE
                    del.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // The index is taken before the path is removed, so both lists lose
                            // the entry at the same position. With a duplicate path, indexOf and
                            // remove both act on the first copy.
                            val deletePosition = selectedPhotos.indexOf(photo)
                            selectedPhotoIds.removeAt(deletePosition)
                            selectedPhotos.remove(photo)
                            refreshPhotoViews()
                        }
                    })
                    // The remark label is always shown in create mode. A tap opens InputDialog
                    // filled with the current text. Only a non-empty result replaces the label and
                    // the stored remark, so clearing the input keeps the old remark.
                    imgRemark.visibility = View.VISIBLE
                    imgRemark.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            val inputDialog = InputDialog()
                            inputDialog.setTitle(getString(R.string.enter_image_title))
                            inputDialog.setContent(imgRemark.text.toString())
                            inputDialog.setCallback(object : BaseDialogFragment.DialogCallback {
                                override fun onResult(intent: Intent?) {
                                    if (intent != null) {
                                        val result = intent.getStringExtra("input_result")
                                        if (!result.isNullOrEmpty()) {
                                            imgRemark.text = result
                                            imageRemarks[photo] = result
                                        }
                                    }
                                }

                                override fun onConfirmCancel() {}

                                override fun onSkipCancel() {}

                            })
                            inputDialog.showInFragment(this@ServiceProjectDetailFragment)
                        }
                    })
                    productImage.setDefaultImageResId(ViewUtils.getProductBgRes(false))
                    productImage.setErrorImageResId(ViewUtils.getProductBgRes(false))
                    // Clears any network image on the recycled view before the local bitmap is
                    // set.
                    productImage.setImageUrl(null, null)
                    val options = BitmapFactory.Options()
                    // A sample size of 4 decodes the image at a quarter of its width and height,
                    // about 1/16 of the pixels, which is enough for a thumbnail.
                    options.inSampleSize = 4
                    productImage.setImageBitmap(BitmapFactory.decodeFile(photo, options))
                    rootView.findViewById<LinearLayout>(R.id.ll_picture_mdf).addView(view)
                    index++
                }
            }
            // The add tile appears only while fewer than 4 photos are selected, matching MAX_COUNT
            // passed to the picker.
            if (selectedSize < 4) {
                val view2 = LayoutInflater.from(activity).inflate(R.layout.item_photo_service_project_add, null)
                view2.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val intent = Intent(activity, PhotoPickerActivity::class.java)
                        intent.putExtra("column", 5)
                        intent.putExtra("MAX_COUNT", 4)
                        intent.putExtra("SHOW_CAMERA", true)
                        intent.putExtra("SHOW_GIF", true)
                        intent.putExtra("type", 2)
                        // The current paths and IDs are passed in, so the picker opens with them
                        // already chosen; its result comes back through onActivityResult with
                        // request code 1111.
                        intent.putExtra("SELECTED_PHOTOS", selectedPhotos as Serializable)
                        intent.putExtra("SELECTED_PHOTO_IDS", selectedPhotoIds as Serializable)
                        startActivityForResult(intent, 1111)
                    }
                })
                rootView.findViewById<LinearLayout>(R.id.ll_picture_mdf).addView(view2)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result with data changes anything. The picker's lists then replace the
        // selection completely rather than adding to it.
        if (requestCode == 1111 && Activity.RESULT_OK == resultCode) {
            if (data != null) {
                val select = data.getStringArrayListExtra("SELECTED_PHOTOS")
                selectedPhotos.clear()
                selectedPhotos.addAll(select)
                val selectIds = data.getIntegerArrayListExtra("SELECTED_PHOTO_IDS")
                selectedPhotoIds.clear()
                selectedPhotoIds.addAll(selectIds)
                refreshPhotoViews()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Two row kinds: view type 1 is the next-visit time row, chosen by its type UID, and every
     * other row uses type 2 with a text field.
     */
    inner class ServiceProjectAdapter(datas: List<ServiceProjectItem>, recyclerView: RecyclerView) :
            BaseRecyclerViewAdapter<ServiceProjectItem>(datas, recyclerView) {
        /**
         * Type 1 inflates the time-select layout; every other value falls back to the text row
         * layout.
         */
        override fun createHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val holder: RecyclerView.ViewHolder

            if (viewType == 1) { // 下次回访时间
                val layout = LayoutInflater.from(activity).inflate(
                        R.layout.adapter_service_project_time_select, parent, false
                )
                holder = DateTimeHolder(layout)
            } else { //其他类型
                val layout = LayoutInflater.from(activity).inflate(
                        R.layout.adapter_service_project_detail, parent, false
                )
                holder = TypeHolder(layout)
            }
            return holder
        }

        /**
         * Uses getViewType rather than the holder's own type, so the cast matches only because
         * createHolder used the same rule.
         */
        override fun bindHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            if (getViewType(position) == 1) {
                val dateHolder: DateTimeHolder = holder as DateTimeHolder
                val sy = mDataList[position]
                dateHolder.bind(sy as ServiceProjectItem)
            } else {
                val typeHolder: TypeHolder = holder as TypeHolder
                val sy = mDataList[position]
                typeHolder.bind(sy as ServiceProjectItem)
            }
        }

        override fun getViewType(position: Int): Int {
            val sy = mDataList[position]
            return if ((sy as ServiceProjectItem).serviceProjectTypeUid == nextReturnVisitTypeUid) {
                1
            } else {
                2
            }
        }

        /**
         * Binds a label and an editable field to one row and writes edits back into that row
         * object.
         */
        inner class TypeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val typeTv: TextView = itemView.findViewById(R.id.type_tv)
            private val contentEt: EditText = itemView.findViewById(R.id.content_et)

            /**
             * Rows are read-only in view mode and for the instruction row. For other rows the
             * watcher is added only while the field has focus and removed when it loses focus, so
             * the setText in a later bind of this recycled holder does not go through a watcher
             * and write into the previous item. Each bind creates a new watcher and replaces the
             * focus listener.
             */
            fun bind(serviceProjectItem: ServiceProjectItem) {
                typeTv.text = serviceProjectItem.serviceProjectTypeName
                contentEt.setText(serviceProjectItem.serviceContent)
                if (type == 2) {  // 查看
                    contentEt.isFocusable = false
                } else { // 新增
                    if (serviceProjectItem.serviceProjectTypeUid == instructionTypeUid) {
                        contentEt.isFocusable = false
                    } else {
                        contentEt.isFocusable = true
                        val textWatcher = object : TextWatcher {
                            override fun afterTextChanged(s: Editable) {
                                serviceProjectItem.serviceContent = contentEt.text.toString()
                            }

                            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                            }

                            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                            }

                        }
                        contentEt.onFocusChangeListener = object : View.OnFocusChangeListener {
                            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                                if (hasFocus) {
                                    contentEt.addTextChangedListener(textWatcher)
                                } else {
                                    contentEt.removeTextChangedListener(textWatcher)
                                }
                            }

                        }
                    }
                }
            }
        }

        /**
         * Binds the next-visit row, whose time is changed through a picker dialog instead of
         * typing.
         */
        inner class DateTimeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val typeTv: TextView = itemView.findViewById(R.id.type_tv)
            private val timeTv: TextView = itemView.findViewById(R.id.time_tv)

            /**
             * The click listener is set only in create mode. The dialog opens on the text
             * currently shown; a chosen time updates both the label and the row, and a cancel
             * leaves both as they were.
             */
            fun bind(serviceProjectItem: ServiceProjectItem) {
                typeTv.text = serviceProjectItem.serviceProjectTypeName
                timeTv.text = serviceProjectItem.serviceContent
                if (type == 1) { // 新增
                    timeTv.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            val dateTime = timeTv.text.toString()
                            val context = timeTv.context
                            val listener = object : DateTimePickerDialog.DateTimePickerListener {
                                override fun onDateTimeSelected(dateTime: String) {
                                    timeTv.text = dateTime
                                    serviceProjectItem.serviceContent = dateTime
                                }

                                override fun onDateTimeCancelled() {
                                }

                            }
                            val dialog = DateTimePickerDialog(context, dateTime, listener)
                            dialog.show()
                        }
                    })
                }
            }

        }
    }

    /**
     * readArguments reads "project" only when type is 2 and "customerUid" otherwise, so the type
     * passed must match the overload used: 2 with a record, 1 with a customer UID.
     */
    companion object ServiceProjectFragmentFactory {
        fun newInstance(type: Int, project: ServiceProject): ServiceProjectDetailFragment {
            val fragment = ServiceProjectDetailFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putSerializable("project", project)
            fragment.arguments = bundle
            return fragment
        }

        fun newInstance(type: Int, customerUid: Long): ServiceProjectDetailFragment {
            val fragment = ServiceProjectDetailFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putLong("customerUid", customerUid)
            fragment.arguments = bundle
            return fragment
        }
    }
}
