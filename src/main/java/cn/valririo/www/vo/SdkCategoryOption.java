/*
 * Extends the synced category option with links to its category and to a parent option. Instances
 * also serve as a Comparator that orders options by category order. Equality and hashing depend
 * only on the linked category.
 */
package cn.valririo.www.vo;

import cn.garravan.valririo.sync.entity.SyncCategoryOption;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Objects;

public class SdkCategoryOption extends SyncCategoryOption implements Serializable, Comparator<SdkCategoryOption> {
    private static final long serialVersionUID = 7580380977540546114L;
    
    private SdkCategory sdkCategory;
    
    private SdkCategoryOption parentCategoryOption;

    public SdkCategory getSdkCategory() {
        return sdkCategory;
    }

    public SdkCategoryOption getParentCategoryOption() {
        return parentCategoryOption;
    }

    public void setParentCategoryOption(SdkCategoryOption parentCategoryOption) {
        this.parentCategoryOption = parentCategoryOption;
    }

    public void setSdkCategory(SdkCategory sdkCategory) {
        this.sdkCategory = sdkCategory;
    }

    /**
     * Sorts ascending by getCategoryOrder. The receiver's own fields play no part, and a null
     * order on the first argument throws NullPointerException.
     */
    @Override
    public int compare(SdkCategoryOption categoryOption, SdkCategoryOption otherOption) {
        return categoryOption.getCategoryOrder().compareTo(otherOption.getCategoryOrder());
    }

    /**
     * An option always equals itself. Otherwise both objects must be exactly SdkCategoryOption
     * with non-null, equal categories, so two distinct options whose categories are both null are
     * unequal. Parent and inherited fields are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != SdkCategoryOption.class) {
            return false;
        }

        if (obj == this) {
            return true;
        }
        SdkCategoryOption option = (SdkCategoryOption) obj;
        if (option.sdkCategory != null) {
            return option.sdkCategory.equals(sdkCategory);
        }

        return false;
    }

    /**
     * Objects.hashCode gives 0 for a null category, consistent with equals.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(sdkCategory);
    }

}
