/*
 * Lets the user choose attribute tags for one Product before it goes back to the caller.
 * newInstance puts the Product into the arguments, and onCreateView reads it and calls
 * loadAttributes. loadAttributes takes the SdkProduct's packages and attributes and seeds
 * selectedTags with copies of the product's current tags. All three lists go to a
 * ProductAttributeAdapter. OK checks that every enforced package has a selection, writes copies of
 * the selection into the product and hands it to the listener, while close just calls
 * onBackPressed.
 */
package cn.valririo.www.valririo_pos_android_new.activity.appointment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncProductAttributePackage;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.activity.main.ProductAttributeAdapter;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SelectProductTagFragment extends BaseFragment {

    @Bind(R.id.name_tv)
    TextView nameTv;
    @Bind(R.id.tag_rcv)
    RecyclerView tagRcv;
    @Bind(R.id.ok_btn)
    Button okBtn;

    /**
     * Must be set through setResultCallback before OK is pressed, because the OK path calls it
     * unconditionally.
     */
    private OnTagSelectListener tagSelectListener;

    private List<SyncProductAttributePackage> attributePackages;
    private List<SdkProductAttribute> allTags;
    /**
     * A working selection kept apart from the product's own tags until OK commits it. The adapter
     * receives this same list object, and OK reads whatever the list holds at that moment.
     */
    private List<SdkProductAttribute> selectedTags;

    private Product product;

    public static SelectProductTagFragment newInstance(Product product) {
        SelectProductTagFragment fragment = new SelectProductTagFragment();
        Bundle bundle = new Bundle();
        // The product travels in the arguments under the key that onCreateView reads back.
        bundle.putSerializable("product", product);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setResultCallback(OnTagSelectListener listener) {
        tagSelectListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_product_tag_selector, container, false);
        ButterKnife.bind(this, rootView);
        registerBus();

        // The product field must be assigned before loadAttributes, which uses the field as well
        // as its argument.
        product = (Product) getArguments().getSerializable("product");
        loadAttributes(product.getSdkProduct());

        nameTv.setText(product.getSdkProduct().getName());
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        tagRcv.setLayoutManager(llm);
        // The adapter gets the very same three lists, so its changes to selectedTags are what OK
        // later checks. The last two arguments are passed as null.
        ProductAttributeAdapter adapter = new ProductAttributeAdapter(getActivity(), attributePackages, allTags, selectedTags, null, null);
        tagRcv.setAdapter(adapter);
        return rootView;
    }

    private void loadAttributes(SdkProduct sdkProduct) {
        // 属性
        attributePackages = sdkProduct.getAttributePackages();
        allTags = sdkProduct.getAttributes();
        selectedTags = new ArrayList<>();

        // A product without tags gets an empty list, so the copy loop below and the clear on OK
        // never meet null.
        if (product.getTags() == null) {
            product.setTags(new ArrayList<>());
        }

        LogUtil2.printLong("QQQQQQPP attributePackages = " + attributePackages.size());
        LogUtil2.printLong("QQQQQQPP allTags = " + allTags.size());
        LogUtil2.printLong("QQQQQQPP tag = " + product.getTags().size());
        for (SdkProductAttribute sdkProductAttribute : product.getTags()) {
            // Each existing tag is copied rather than shared, so changes to the working selection
            // leave product.getTags() untouched if the user closes.
            selectedTags.add(copyAttribute(sdkProductAttribute));
        }
    }

    /**
     * Builds a new SdkProductAttribute carrying seven values: uid, package uid, group, name,
     * value, sort value and original value. Any other field keeps its default in the copy.
     */
    private SdkProductAttribute copyAttribute(SdkProductAttribute tag) {
        SdkProductAttribute sdkProductAttribute = new SdkProductAttribute();
        sdkProductAttribute.setUid(tag.getUid());
        sdkProductAttribute.setPackageUid(tag.getPackageUid());
        sdkProductAttribute.setAttributeGroup(tag.getAttributeGroup());
        sdkProductAttribute.setAttributeName(tag.getAttributeName());
        sdkProductAttribute.setAttributeValue(tag.getAttributeValue());
        sdkProductAttribute.setSortValue(tag.getSortValue());
        sdkProductAttribute.setOriginalAttributeValue(tag.getOriginalAttributeValue());
        return sdkProductAttribute;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.close_btn, R.id.ok_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.close_btn:
                // Close drops the working selection and does not call the listener.
                getActivity().onBackPressed();
                break;
            case R.id.ok_btn:
                // 判断
                for (SyncProductAttributePackage attributePackage : attributePackages) {
                    // Only packages whose type exceeds 2 are enforced, and each needs at least one
                    // selected tag carrying its uid. For example, if package 7 has type 3 and all
                    // selections belong to package 5, a toast naming package 7 appears and nothing
                    // is returned.
                    if (attributePackage.getPackageType() > 2) {
                        boolean has = false;
                        long selectPkUid = attributePackage.getUid();
                        for (SdkProductAttribute sdkProductAttribute : selectedTags) {
                            if (sdkProductAttribute.getPackageUid() == selectPkUid) {
                                has = true;
                                break;
                            }
                        }

                        if (!has) {
                            showToast(getString(R.string.tag_must_be_selected_str, attributePackage.getPackageName()));
                            return;
                        }
                    }
                }

                // The quantity is reset to one and the old tags are cleared before the selection
                // is copied in, so the result holds exactly the confirmed tags.
                product.setQty(BigDecimal.ONE);
                product.getTags().clear();

                for (SdkProductAttribute sdkProductAttribute : selectedTags) {
                    LogUtil2.printLong("add_tv tag = " + sdkProductAttribute.getAttributeName());
                    product.getTags().add(copyAttribute(sdkProductAttribute));
                }
                // The listener runs before this fragment calls onBackPressed.
                tagSelectListener.onTagSelected(product);
                getActivity().onBackPressed();
                break;
        }
    }

    public interface OnTagSelectListener {
        void onTagSelected(Product product);
    }
}
