/*
 * Lets the user edit a product's images: it shows the saved images and newly picked local photos,
 * lets them remove images or pick new ones, and saves the changes to the server. Saved images come
 * from the local ProductImageDao, new ones from PhotoPickerActivity, and every change only edits
 * in-memory lists until the user presses OK. Saving runs as a chain of tagged HTTP requests:
 * delete, then upload each new photo, then an optional cover update. Each step is started from
 * onHttpResponse, which receives bus events filtered by handler tags. The result is reported
 * through a LoadingEvent or a network warning dialog.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.squareup.otto.Subscribe
import com.android.volley.toolbox.NetworkImageView
import cn.valririo.www.config.PosApplication
import cn.valririo.www.config.GlobalState
import cn.valririo.www.database.ProductImageDao
import cn.valririo.www.http.ApiRequest
import cn.valririo.www.http.ApiUrlConfig
import cn.valririo.www.http.MultipartRequest
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.mo.ValririoAccount
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.LoadingEvent
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialog
import cn.valririo.www.valririo_pos_android_new.activity.comm.PhotoPickerActivity
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils
import cn.valririo.www.util.ImageFileUtils
import cn.valririo.www.vo.EditProductImageResponse
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkProductImage
import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

/**
 * 编辑商品图片
 */
class ProductImageEditFragment : BaseFragment(), View.OnClickListener {

    companion object

    // ========== 数据 ==========
    private var product: SdkProduct? = null
    /**
     * Images already saved for the product's barcode; the list view is rebuilt from this list and
     * newPhotoPaths.
     */
    private val existingImages = ArrayList<SdkProductImage>()
    /**
     * Saved images the user removed, kept until OK is pressed so that one delete request can send
     * all their uids.
     */
    private val imagesToDelete = ArrayList<SdkProductImage>()
    private val newPhotoPaths = ArrayList<String>()
    /**
     * Kept index-aligned with newPhotoPaths, so the picker gets back both lists and
     * DeleteNewPhotoListener can remove the matching entry.
     */
    private val newPhotoIds = ArrayList<Int>()
    /**
     * Set to the number of photos when the uploads start and decremented on every upload response,
     * success or failure; the chain goes on only when it reaches zero.
     */
    private var pendingUploadCount = 0
    private var coverPhotoPath: String? = null
    /**
     * Zero means no uploaded image matched coverPhotoPath; only a value above zero starts the
     * cover update after the uploads.
     */
    private var coverImageUid: Long = 0
    /**
     * True only while a cover change started by tapping an image tile is in flight, so the update
     * response can tell it apart from the cover update in the save chain.
     */
    private var isSettingCover = false
    /**
     * Null means no step has failed yet; an empty string is still non-null and still marks the
     * save as failed.
     */
    private var uploadErrorMsg: String? = null
    /**
     * Set in onSaveClicked to the tag of the first request in the chain; the final LoadingEvent
     * reuses it so it matches the LoadingDialog created with the same tag.
     */
    private lateinit var loadingTag: String

    // ========== 视图缓存 ==========
    private var viewCache: HashMap<Int, View>? = null

    // ========== 对话框 ==========
    private lateinit var loadingDialog: LoadingDialog

    /**
     * rootView is assigned here so the base class can reach the inflated layout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.dialog_product_image_edit, container, false)
        return rootView
    }

    /**
     * The bus is registered before any request can be sent, and images are loaded before
     * bindButtons, because bindButtons ends by building the list from existingImages.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        registerBus()
        loadExistingImages()
        bindButtons()
    }

    private fun loadExistingImages() {
        // 从 arguments 获取商品信息
        val args = arguments
        if (args != null) {
            // The product arrives as a Serializable argument under "edit_product"; if it is
            // missing, product stays null.
            product = args.get("edit_product") as SdkProduct?
        }

        // Without a product the list starts empty, and any later upload sends a null barcode.
        val p = product ?: return
        // Saved images are matched to the product by barcode, not by product id.
        val imgs = ProductImageDao.getInstance()
            .query("barcode=?", arrayOf(p.barcode))
        if (imgs.isNotEmpty()) {
            existingImages.addAll(imgs)
        }
    }

    private fun bindButtons() {
        val closeBtn = findViewCached(R.id.close_btn) as ImageButton
        closeBtn.setOnClickListener(this)
        val cancelBtn = findViewCached(R.id.cancel_btn) as Button
        cancelBtn.setOnClickListener(this)
        val okBtn = findViewCached(R.id.ok_btn) as Button
        okBtn.setOnClickListener(this)

        // The list is first built here, after the buttons are wired, and rebuilt after every
        // change.
        rebuildImageList()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.close_btn, R.id.cancel_btn -> {
                // Close and cancel only navigate back; no request is sent, so queued deletions and
                // picked photos are not saved.
                activity?.onBackPressed()
            }
            R.id.ok_btn -> {
                onSaveClicked()
            }
        }
    }

    // ========== 图片列表构建 ==========

    /**
     * 重建图片列表视图
     */
    @SuppressLint("SetTextI18n")
    private fun rebuildImageList() {
        // The container is cleared and rebuilt from the lists on every change instead of being
        // updated in place.
        val llMdf = findViewCached(R.id.ll_picture_mdf) as LinearLayout
        llMdf.removeAllViews()

        // For example, 2 saved images and 1 new photo give a totalCount of 3.
        val totalCount = existingImages.size + newPhotoPaths.size
        if (totalCount > 0) {
            // 已有图片
            for (img in existingImages) {
                val v = LayoutInflater.from(activity).inflate(R.layout.item_photo_show, null)
                v.findViewById<NetworkImageView>(R.id.iv_product_image).setDefaultImageResId(ViewUtils.getProductBgRes(false))
                v.findViewById<NetworkImageView>(R.id.iv_product_image).setErrorImageResId(ViewUtils.getProductBgRes(false))
                val path = ImageFileUtils.formatImagePath(img.path)
                val url = ApiUrlConfig.getStoreImageUrl() + path
                v.findViewById<NetworkImageView>(R.id.iv_product_image).setImageUrl(url, PosApplication.getImageLoader())

                val ivDel = v.findViewById<ImageView>(R.id.iv_product_del)
                ivDel.setOnClickListener(DeleteImageListener(img, this))

                // The cover image keeps its label as a plain marker; every other saved image turns
                // the same label into a button that makes it the cover right away.
                if (img.isCover == 1) {
                    val tvCover = v.findViewById<TextView>(R.id.tv_cover_image)
                    tvCover.setVisibility(View.VISIBLE)
                } else {
                    v.findViewById<TextView>(R.id.tv_cover_image).setText(R.string.cover_image_set)
                    v.findViewById<TextView>(R.id.tv_cover_image).setBackgroundColor(ViewUtils.getColor(R.color.btn_checked_cover))
                    v.findViewById<TextView>(R.id.tv_cover_image).setOnClickListener(CoverClickListener(img, this))
                }

                llMdf.addView(v)
            }

            // 新添加的图片
            for (photoPath in newPhotoPaths) {
                val v = LayoutInflater.from(activity).inflate(R.layout.item_photo_show, null)
                val tvCover = v.findViewById<TextView>(R.id.tv_cover_image)
                tvCover.setVisibility(View.GONE)
                // The network URL is cleared before a local bitmap is set, so the tile shows the
                // file from disk.
                v.findViewById<NetworkImageView>(R.id.iv_product_image).setImageUrl(null, null)
                val op = BitmapFactory.Options()
                // A sample size of 4 decodes at a quarter of the width and height (1/16 of the
                // pixels), which keeps thumbnail memory low.
                op.inSampleSize = 4
                val bitmap = BitmapFactory.decodeFile(photoPath, op)
                v.findViewById<NetworkImageView>(R.id.iv_product_image).setImageBitmap(bitmap)

                val ivDel = v.findViewById<ImageView>(R.id.iv_product_del)
                ivDel.setOnClickListener(DeleteNewPhotoListener(photoPath, this))

                llMdf.addView(v)
            }
        }

        // 添加按钮（最多4张）
        if (totalCount == 0 || totalCount < 4) {
            val v = LayoutInflater.from(activity).inflate(R.layout.item_photo_add, null)
            if (totalCount == 0) {
                v.findViewById<TextView>(R.id.tv_desc).setText(getString(R.string.product_add_image))
            } else {
                v.findViewById<TextView>(R.id.tv_desc).setText("${totalCount}/4")
            }
            v.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The picker's limit counts only saved images because it gets the current new
                    // photos back as a preselection; with 2 saved images MAX_COUNT is 2.
                    val maxCount = 4 - existingImages.size
                    val intent = Intent(activity, PhotoPickerActivity::class.java)
                    intent.putExtra("column", 5)
                    intent.putExtra("MAX_COUNT", maxCount)
                    intent.putExtra("SHOW_CAMERA", true)
                    intent.putExtra("SHOW_GIF", true)
                    intent.putExtra("SELECTED_PHOTOS", newPhotoPaths as Serializable)
                    intent.putExtra("SELECTED_PHOTO_IDS", newPhotoIds as Serializable)
                    // Request code 1111 is the value checked in onActivityResult.
                    startActivityForResult(intent, 1111)
                }
            })
            llMdf.addView(v)
        }
    }

    // ========== 删除监听器 ==========

    private class DeleteImageListener(
        private val image: SdkProductImage,
        private val fragment: ProductImageEditFragment
    ) : View.OnClickListener {
        /**
         * The image is only queued for deletion; the server and DAO records are deleted later,
         * when the save chain runs.
         */
        override fun onClick(v: View?) {
            fragment.imagesToDelete.add(image)
            fragment.existingImages.remove(image)
            fragment.rebuildImageList()
        }
    }

    private class CoverClickListener(
        private val image: SdkProductImage,
        private val fragment: ProductImageEditFragment
    ) : View.OnClickListener {
        /**
         * Unlike the other edits, a cover change is sent to the server right away and shows its
         * own loading indicator.
         */
        override fun onClick(v: View?) {
            fragment.isSettingCover = true
            fragment.showLoadingRes(R.string.cover_image_setting)
            fragment.updateCoverImage(image.uid)
        }
    }

    private class DeleteNewPhotoListener(
        private val path: String,
        private val fragment: ProductImageEditFragment
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // The index is read before the path is removed so the matching id can be removed at
            // the same position; a path that is not found gives -1, which falls outside indices,
            // so no id is removed.
            val index = fragment.newPhotoPaths.indexOf(path)
            fragment.newPhotoPaths.remove(path)
            if (index in fragment.newPhotoIds.indices) {
                fragment.newPhotoIds.removeAt(index)
            }
            fragment.rebuildImageList()
        }
    }

    // ========== 结果处理 ==========

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes, cancelled picks and null data leave the lists unchanged.
        if (requestCode == 1111 && resultCode == Activity.RESULT_OK && data != null) {
            val tmpList = data.getStringArrayListExtra("SELECTED_PHOTOS")
            // Both lists are replaced, not appended to, because the picker returns the whole
            // selection, including the preselected photos.
            newPhotoPaths.clear()
            newPhotoPaths.addAll(tmpList)

            val tmpIds = data.getIntegerArrayListExtra("SELECTED_PHOTO_IDS")
            newPhotoIds.clear()
            newPhotoIds.addAll(tmpIds)

            // The picker may name one of the selected photos as the cover; if it does not, this
            // becomes null.
            coverPhotoPath = data.getStringExtra("COVER_PHOTO_PATH")

            rebuildImageList()
        }
    }

    // ========== 保存逻辑 ==========

    private fun onSaveClicked() {
        uploadErrorMsg = null
        // 未指定封面时，默认使用第一张新图片作为封面
        if (coverPhotoPath == null && existingImages.size == 0 && newPhotoPaths.size > 0) {
            coverPhotoPath = newPhotoPaths[0]
        }

        // Deletion goes first when there is any; its response starts the uploads. With nothing to
        // delete, the uploads start directly, and with no changes at all the screen just closes.
        if (imagesToDelete.size > 0) {
            deleteProductImages()
            // loadingTag equals the tag of the request just sent, so the dialog and the final
            // event share that tag.
            loadingTag = tag + "delProductImages"
            loadingDialog = LoadingDialog.newInstance(loadingTag, ViewUtils.getString(R.string.product_images_editing))
            loadingDialog.showInFragment(this)
        } else if (newPhotoPaths.size > 0) {
            uploadNewImages()
            loadingTag = tag + "AddProductImages"
            loadingDialog = LoadingDialog.newInstance(loadingTag, ViewUtils.getString(R.string.product_images_editing))
            loadingDialog.showInFragment(this)
        } else {
            // 没有任何更改，直接返回
            activity?.onBackPressed()
        }
    }

    private fun deleteProductImages() {
        // All queued uids go in one request, so one response covers every deletion.
        val uids = ArrayList<Long>(imagesToDelete.size)
        for (img in imagesToDelete) {
            uids.add(img.uid)
        }

        val url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/product/delImage")
        val params = HashMap<String, Any>(ApiUrlConfig.extras)
        params.put("imageUids", uids)
        val reqTag = tag + "delProductImages"
        val request = ApiRequest<Any>(url, params, null, reqTag)
        PosApplication.getRequestQueue().add(request)
        addHandlerTag(reqTag)
    }

    private fun uploadNewImages() {
        // The counter is set before any request is queued, so each response can count down from
        // the full number.
        pendingUploadCount = newPhotoPaths.size
        for (path in newPhotoPaths) {
            // Each photo is sent as its own request, so completion is tracked only through
            // pendingUploadCount.
            uploadProductImage(product?.barcode, path)
        }
    }

    private fun uploadProductImage(barcode: String?, localPath: String) {
        val url = ApiUrlConfig.joinPath(ApiUrlConfig.storeApiUrl, "pos/v1/image/sendproductimage")
        val account: ValririoAccount = GlobalState.valririoAccount
        // The barcode and account go in the query string, and this query string is also passed to
        // MultipartRequest.
        val lastUrl = "barcode=" + barcode + "&" + "account=" + account.account
        val urlWithParam = url + "?" + lastUrl

        val params = HashMap<String, Any?>(ApiUrlConfig.extras)
        params.put("barcode", barcode)
        val reqTag = tag + "AddProductImages"
        val request = MultipartRequest<EditProductImageResponse>(urlWithParam, params, EditProductImageResponse::class.java, reqTag, lastUrl)
        // The photo is sent as the "uploadImage" part under a fixed file name, whatever its real
        // name.
        request.setFileInfo("uploadImage", "uploadImage.jpg", localPath, "image/jpg")
        PosApplication.getRequestQueue().add(request)
        addHandlerTag(reqTag)
    }

    // ========== 编辑完成通知 ==========

    private fun notifyEditSuccess(tag: String) {
        // Posts a success LoadingEvent on the bus under the given tag.
        val event = LoadingEvent()
        event.tag = tag
        event.status = LoadingEvent.STATUS_SUCCESS
        event.type = LoadingEvent.TYPE_NONE
        event.msg = getString(R.string.product_images_edit_success)
        BusProvider.getInstance().post(event)
    }

    // ========== 封面更新 ==========

    private fun updateCoverImage(uid: Long) {
        // This tag sends both user-started and save-chain cover updates to the
        // "updateProductImages" branch of onHttpResponse.
        val reqTag = tag + "updateProductImages"
        sendCoverUpdateRequest(uid, true, reqTag)
        addHandlerTag(reqTag)
    }

    private fun sendCoverUpdateRequest(uid: Long, isCover: Boolean, tag: String) {
        val url = ApiUrlConfig.storeApiUrl + "pos/v1/image/updateProductImage"
        val params = HashMap<String, Any>(ApiUrlConfig.extras)
        params.put("productImageUid", uid)
        // Only setting an image as the cover is requested; isCover is always true from
        // updateCoverImage.
        params.put("isCover", isCover)

        val request = ApiRequest<Any>(url, params, null, tag)
        PosApplication.getRequestQueue().add(request)
    }

    // ========== HTTP 处理 ==========

    @Subscribe
    fun onHttpResponse(respData: ApiRespondData<*>) {
        // Responses whose tag this fragment never registered with addHandlerTag are ignored. The
        // rest are routed by the suffix in the tag, because the fragment tag is prepended to every
        // request tag.
        val respTag = respData.getTag()
        if (!handlerTags.contains(respTag)) {
            return
        }

        if (respData.isSuccess) {
            if (respTag.contains("delProductImages")) {
                // 删除完成，同步删除本地记录
                for (img in imagesToDelete) {
                    ProductImageDao.getInstance().delete(img)
                }

                if (newPhotoPaths.size > 0) {
                    uploadNewImages()
                } else {
                    notifyEditSuccess(loadingTag)
                }
            } else if (respTag.contains("AddProductImages")) {
                // 上传单个图片完成
                val response = respData.getResult() as EditProductImageResponse
                // Each uploaded image is saved to the DAO at once with the uid and path the server
                // returned, whatever later happens to the chain.
                val img = SdkProductImage(response.uid)
                img.path = response.imagePath
                img.barcode = product?.barcode
                img.productName = product?.name
                img.sdkProduct = product
                ProductImageDao.getInstance().insert(img)

                // 判断是否是封面
                if (coverPhotoPath?.contains(respData.requestJsonStr) == true) {
                    coverImageUid = response.uid
                }

                pendingUploadCount--
                if (pendingUploadCount == 0) {
                    // An error stored earlier, from the delete or from another upload, turns the
                    // end of the chain into a failure even when the last upload succeeded.
                    if (uploadErrorMsg != null) {
                        val event = LoadingEvent()
                        event.tag = loadingTag
                        event.status = LoadingEvent.STATUS_FAIL
                        event.type = LoadingEvent.TYPE_NONE
                        event.msg = uploadErrorMsg
                        BusProvider.getInstance().post(event)
                    } else if (coverImageUid > 0) {
                        // 设置封面
                        updateCoverImage(coverImageUid)
                    } else {
                        notifyEditSuccess(loadingTag)
                    }
                }
            } else if (respTag.contains("updateProductImages")) {
                // A cover change started by a tap ends with a toast and hides its own indicator;
                // in the save chain, the cover update is the last step, so it reports success for
                // the whole edit.
                if (isSettingCover) {
                    isSettingCover = false
                    showToastRes(R.string.cover_image_set_ok)
                    hideLoading()
                } else {
                    notifyEditSuccess(loadingTag)
                }
            }
        } else {
            // 失败处理
            if (respTag.contains("delProductImages")) {
                // A failed delete does not stop the uploads: the error is stored and the uploads
                // still run, and the chain reports failure once they finish.
                if (newPhotoPaths.size > 0) {
                    uploadErrorMsg = respData.allErrorMessage ?: ""
                    uploadNewImages()
                } else {
                    // 失败时使用 LoadingEvent 通知
                    if (respData.volleyError == null) {
                        val event = LoadingEvent()
                        // This is the delete request's tag, the same value onSaveClicked stored in
                        // loadingTag.
                        event.tag = respTag
                        event.status = LoadingEvent.STATUS_FAIL
                        event.type = LoadingEvent.TYPE_NONE
                        event.msg = respData.allErrorMessage
                        BusProvider.getInstance().post(event)
                    } else {
                        loadingDialog.dismissAllowingStateLoss()
                        if (isResumed) {
                            NetWarningDialog.newInstance().showInFragment(this)
                        }
                    }
                }
            } else if (respTag.contains("AddProductImages")) {
                // The failure still counts down the counter, so the chain always ends once every
                // upload has answered. The last response decides whether it ends as a fail event
                // or a network warning.
                uploadErrorMsg = respData.allErrorMessage ?: ""
                pendingUploadCount--
                if (pendingUploadCount == 0) {
                    if (respData.volleyError == null) {
                        val event = LoadingEvent()
                        event.tag = loadingTag
                        event.status = LoadingEvent.STATUS_FAIL
                        event.type = LoadingEvent.TYPE_NONE
                        event.msg = respData.allErrorMessage
                        BusProvider.getInstance().post(event)
                    } else {
                        loadingDialog.dismissAllowingStateLoss()
                        if (isResumed) {
                            NetWarningDialog.newInstance().showInFragment(this)
                        }
                    }
                }
            } else if (respTag.contains("updateProductImages")) {
                // A cover change started by a tap shows the server message as a toast; in the save
                // chain, the same error becomes the fail event for the whole edit.
                if (respData.volleyError == null) {
                    if (isSettingCover) {
                        hideLoading()
                        showToast(respData.allErrorMessage)
                    } else {
                        val event = LoadingEvent()
                        event.tag = loadingTag
                        event.status = LoadingEvent.STATUS_FAIL
                        event.type = LoadingEvent.TYPE_NONE
                        event.msg = respData.allErrorMessage
                        BusProvider.getInstance().post(event)
                    }
                } else {
                    if (isSettingCover) {
                        hideLoading()
                    } else {
                        loadingDialog.dismissAllowingStateLoss()
                    }
                    if (isResumed) {
                        NetWarningDialog.newInstance().showInFragment(this)
                    }
                }
            }
        }
    }

    // ========== 视图缓存 ==========

    public fun clearViewCache() {
        // Called when the view is destroyed, so cached views from the old view tree are never
        // returned for a new one.
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    /**
     * Looks up a view once and caches it by id. It returns null before the fragment's view exists,
     * without caching anything, so a later call can still find the view.
     */
    public fun findViewCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            if (getView() == null) {
                return null
            }
            view = getView()!!.findViewById(id)
            // A null lookup result is also stored, but the null check above looks it up again on
            // the next call.
            viewCache!![id] = view
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing after super.onDestroyView means a recreated view tree fills the cache again
        // from its own views.
        clearViewCache()
    }
}
