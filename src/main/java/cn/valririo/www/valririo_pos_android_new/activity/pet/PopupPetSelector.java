/*
 * Shows a customer's pets for picking one. newInstance puts the pet list, the currently selected
 * pet and the customer into the arguments. onCreateView reads them back, loads the pet types and
 * attaches a PetAdapter. Tapping a row returns that pet through PetSelectListener and goes back,
 * but only when a listener is set. The add button opens the pet detail screen for the customer's
 * uid. Each row shows name, type name and sex, and the row equal to the selected pet is set
 * activated.
 */
package cn.valririo.www.valririo_pos_android_new.activity.pet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.database.PetTypeDao;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.CustomerPets;
import cn.valririo.www.valririo_pos_android_new.activity.main.FragmentNavigator;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkPetType;

import java.io.Serializable;
import java.util.List;

/**
 * 顾客宠物选择列表
 */

public class PopupPetSelector extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Sets the inherited animType to 1 before any lifecycle call.
     */
    public PopupPetSelector() {
        animType = 1;
    }

    @Bind(R.id.back_tv)
    TextView backTv;
    @Bind(R.id.input_et)
    EditText inputEt;
    @Bind(R.id.clear_ib)
    ImageButton clearIb;
    @Bind(R.id.search_ll)
    LinearLayout searchLl;
    @Bind(R.id.search_dv)
    View searchDv;
    @Bind(R.id.pet_list)
    ListView petList;
    @Bind(R.id.add_btn)
    Button addBtn;
    @Bind(R.id.root_rl)
    LinearLayout rootRl;

    /**
     * Shared by the adapter and the click handler, both indexing by position; setPets refills it
     * in place.
     */
    private List<CustomerPets> pets;
    private CustomerPets selectedPet;
    private PetSelectListener selectListener;
    private SdkCustomer sdkCustomer;
    private PetAdapter petAdapter;
    private List<SdkPetType> petTypes;

    /**
     * Needs onCreateView to have run, since pets and petAdapter are set there. Passing the very
     * list pets already holds leaves it empty, because clear runs before addAll.
     */
    public void setPets(List<CustomerPets> pets) {
        this.pets.clear();
        this.pets.addAll(pets);
        petAdapter.notifyDataSetChanged();
    }

    public void setResultCallback(PetSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * The cast requires a serializable list implementation such as ArrayList, or it throws
     * ClassCastException.
     */
    public static PopupPetSelector newInstance(List<CustomerPets> petList, CustomerPets selectedPet, SdkCustomer sdkCustomer) {
        PopupPetSelector fragment = new PopupPetSelector();
        Bundle args = new Bundle();
        args.putSerializable("petList", (Serializable) petList);
        args.putSerializable("selectedPet", selectedPet);
        args.putSerializable("sdkCustomer", sdkCustomer);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_pet_selector, container, false);
        ButterKnife.bind(this, rootView);
        // Arguments are assumed present, so the fragment must be created through newInstance.
        pets = (List<CustomerPets>) getArguments().getSerializable("petList");
        selectedPet = (CustomerPets) getArguments().getSerializable("selectedPet");
        sdkCustomer = (SdkCustomer) getArguments().getSerializable("sdkCustomer");
        petList.setOnItemClickListener(this);
        petAdapter = new PetAdapter();
        petList.setAdapter(petAdapter);
        LogUtil2.printLong("PopupPetSelector onCreateView");
        // Loaded once per view creation and read by Holder.bindView for the category text.
        petTypes = PetTypeDao.getInstance().query(null, null, "id DESC");
        return rootView;
    }

    /**
     * Without a listener a tap does nothing, not even going back.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (selectListener != null) {
            selectListener.onPetSelected(pets.get(position));
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onDestroyView() {
        LogUtil2.printLong("PopupPetSelector onDestroyView");
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        LogUtil2.printLong("PopupPetSelector onResume");
        super.onResume();

    }

    /**
     * Add reads the customer's uid, so sdkCustomer must have been passed to newInstance.
     */
    @OnClick({R.id.back_tv, R.id.add_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back_tv:
                getActivity().onBackPressed();
                break;
            case R.id.add_btn:
                FragmentNavigator.openPetDetailById((BaseActivity) getActivity(), sdkCustomer.getUid());
                break;
        }
    }

    public interface PetSelectListener {
        void onPetSelected(CustomerPets pet);
    }

    /**
     * Reads the fragment's pets directly; each item id is simply its position.
     */
    class PetAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return pets.size();
        }

        @Override
        public Object getItem(int position) {
            return pets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when no view is offered for reuse; each row's Holder lives in
            // its tag.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_pet_select, null);
            }

            // A fresh Holder is tagged only after its first bindView.
            Holder holder = (Holder) convertView.getTag();
            if (holder == null) {
                holder = new Holder(convertView);
            }

            // A recycled view that already shows this pet at this position is not bound again.
            if (holder.position != position || holder.pet != pets.get(position)) {
                // The check uses identity, not equals, so a new object with the same data at the
                // same position is bound again.
                holder.bindView(position);
                convertView.setTag(holder);
            }

            // Activation is recomputed on every call, even without rebinding. For example, if
            // selectedPet equals pets.get(2), only row 2 is activated.
            CustomerPets tmpPet = pets.get(position);
            if (selectedPet != null) {
                if (selectedPet.equals(tmpPet)) {
                    convertView.setActivated(true);
                } else {
                    convertView.setActivated(false);
                }

            } else {
                convertView.setActivated(false);
            }
            return convertView;
        }

        class Holder {
            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.ctg_tv)
            TextView ctgTv;
            @Bind(R.id.sex_tv)
            TextView sexTv;

            /**
             * Starts at -1 so a new holder never matches a real position and is always bound the
             * first time.
             */
            int position = -1;

            CustomerPets pet;

            Holder(View view) {
                ButterKnife.bind(this, view);
            }

            void bindView(final int position) {
                LogUtil2.printLong("bindView position = " + position);

                // The type loop does not stop at a match, so the last matching type wins. With no
                // match the text stays empty and is replaced by "未知".
                CustomerPets item = pets.get(position);
                nameTv.setText(item.getPetName());
                ctgTv.setText("");
                for (SdkPetType petType : petTypes) {
                    if (petType.getId() == item.getPetType()) {
                        ctgTv.setText(petType.getTypeName());
                    }
                }
                if (ctgTv.length() == 0) {
                    ctgTv.setText("未知");
                }

                // The male label is shown only for CustomerPets.MALE; every other value shows the
                // female label.
                sexTv.setText(item.getPetSex() == CustomerPets.MALE ? "男" : "女");

                // Recorded so getView can skip binding again when the same pet returns at the same
                // position.
                this.position = position;
                this.pet = item;
            }
        }
    }
}
