/*
 * Lists a customer's pets in a RecyclerView, one row per CustomerPets entry, showing the name with
 * a sex icon, a species image, and a line with the type name and age. setCustomerPets replaces the
 * list and redraws everything. onCreateViewHolder and onBindViewHolder hand off to
 * createPetViewHolder and bindPet. Each bind looks up the pet type through PetTypeDao and passes
 * both the pet and that type to the click listener.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valririo.www.database.PetTypeDao;
import cn.valririo.www.mo.CustomerPets;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.vo.SdkPetType;

import java.util.List;

public class CustomerPetAdapter extends RecyclerView.Adapter {
    /**
     * Null until setCustomerPets is called; getItemCount then reports 0, so no bind reads a null
     * list.
     */
    private List<CustomerPets> customerPets;
    private PetClickListener listener;

    interface PetClickListener {
        void onPetClick(CustomerPets customerPet, SdkPetType sdkPetType);
    }

    public void setOnPetClickListener(PetClickListener listener) {
        this.listener = listener;
    }

    public void setCustomerPets(List<CustomerPets> customerPets) {
        this.customerPets = customerPets;
        // The whole list is redrawn, because no per-item change is tracked.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPetViewHolder(parent, viewType);
    }

    public PetViewHolder createPetViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_customer_pet, parent, false);
        return new PetViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPet((PetViewHolder) holder, position);
    }

    public void bindPet(PetViewHolder holder, int position) {
        final CustomerPets customerPet = customerPets.get(position);
        String PetName = customerPet.getPetName();
        int typeId = customerPet.getPetType();
        int sex = customerPet.getPetSex();
        // Any sex value other than CustomerPets.MALE shows the female icon.
        int sexRes = sex == CustomerPets.MALE ? R.drawable.customer_pet_male : R.drawable.customer_pet_female;
        ViewUtils.setLeftDrawable(holder.nameTv, sexRes);
        holder.nameTv.setText(PetName);

        // This is a database query on every bind; a null result leaves the type name empty and the
        // image unchanged, and the listener then receives a null type.
        final SdkPetType sdkPetType = PetTypeDao.getInstance().queryById(typeId);
        String typeName = "";

        if (sdkPetType != null) {
            // The type's parent id picks the image: 3 shows the dog drawable, 2 the cat drawable,
            // and any other value the other drawable.
            if (sdkPetType.getParentId() == 3) {
                holder.img.setImageResource(R.drawable.customer_pet_dog);
            } else if (sdkPetType.getParentId() == 2) {
                holder.img.setImageResource(R.drawable.customer_pet_cat);
            } else {
                holder.img.setImageResource(R.drawable.customer_pet_other);
            }

            typeName = sdkPetType.getTypeName();

        }
        String age = DateUtils.getPetAgeText(customerPet.getPetBirthDay());
        // With no type found, the text starts with a single space followed by the age.
        holder.descTv.setText(typeName + " " + age);
        // A new listener is attached on each bind, so a recycled row reports the pet now bound to
        // it; a click does nothing while no listener is set.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onPetClick(customerPet, sdkPetType);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return customerPets == null ? 0 : customerPets.size();
    }

    class PetViewHolder extends RecyclerView.ViewHolder {
        TextView nameTv;
        TextView descTv;
        ImageView img;

        public PetViewHolder(View itemView) {
            super(itemView);
            nameTv = (TextView) itemView.findViewById(R.id.customer_pet_name);
            descTv = (TextView) itemView.findViewById(R.id.customer_pet_desc);
            img = (ImageView) itemView.findViewById(R.id.custom_pet_img);
        }
    }
}
