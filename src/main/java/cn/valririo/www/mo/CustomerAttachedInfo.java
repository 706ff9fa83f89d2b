/*
 * Gson-mapped bundle of extra customer data: consumption statistics, a free-form archive map, a
 * consumption count, and lists of stored-value cards, coupons, tag mappings, pets and pass
 * products. Several fields carry @SerializedName, so their JSON keys differ from the Java names;
 * for example, sdkShoppingCards reads and writes the key shoppingCards. The nested
 * ConsumeStatistics class carries a consume count and an average amount, and nothing ties it to
 * consumeTimesCount on the outer class.
 */
package cn.valririo.www.mo;

import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;
import cn.valririo.www.vo.SdkShoppingCard;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

public class CustomerAttachedInfo implements Serializable {
    private static final long serialVersionUID = 7773786355413711436L;
    /**
     * Gson writes the key consumeStatistics, but when reading it also accepts cunsumeStatistics;
     * if both keys appear, the one processed last wins.
     */
    @SerializedName(value = "consumeStatistics", alternate = "cunsumeStatistics")
    private ConsumeStatistics consumeStatistics;
    /**
     * Values are untyped; with Gson's default settings, JSON numbers arrive here as Double and
     * nested objects as maps.
     */
    private HashMap<String, Object> customerArchives;
    /**
     * Filled independently of consumeStatistics.consumeTimes; the class does not reconcile the
     * two.
     */
    private int consumeTimesCount;

    @SerializedName("shoppingCards")
    private List<SdkShoppingCard> sdkShoppingCards;

    @SerializedName("couponCodeDtos")
    private List<CustomerCoupon> customerCoupons;

    @SerializedName("customerTags")
    private List<CustomerTagMapping> customerTagMappings;

    private List<CustomerPets> customerPets;

    /**
     * The JSON key customerPassProducts lands in passProducts, whose elements are sync entity
     * objects.
     */
    @SerializedName("customerPassProducts")
    private List<SyncCustomerPassProduct> passProducts;

    public List<SyncCustomerPassProduct> getPassProducts() {
        return passProducts;
    }

    public void setPassProducts(List<SyncCustomerPassProduct> passProducts) {
        this.passProducts = passProducts;
    }

    public List<SdkShoppingCard> getSdkShoppingCards() {
        return sdkShoppingCards;
    }

    public void setSdkShoppingCards(List<SdkShoppingCard> sdkShoppingCards) {
        this.sdkShoppingCards = sdkShoppingCards;
    }

    public List<CustomerCoupon> getCustomerCoupons() {
        return customerCoupons;
    }

    public void setCustomerCoupons(List<CustomerCoupon> customerCoupons) {
        this.customerCoupons = customerCoupons;
    }

    public List<CustomerTagMapping> getCustomerTagMappings() {
        return customerTagMappings;
    }

    public void setCustomerTagMappings(List<CustomerTagMapping> customerTagMappings) {
        this.customerTagMappings = customerTagMappings;
    }

    public List<CustomerPets> getCustomerPets() {
        return customerPets;
    }

    public void setCustomerPets(List<CustomerPets> customerPets) {
        this.customerPets = customerPets;
    }

    public int getConsumeTimesCount() {
        return consumeTimesCount;
    }

    public void setConsumeTimesCount(int consumeTimesCount) {
        this.consumeTimesCount = consumeTimesCount;
    }

    public ConsumeStatistics getConsumeStatistics() {
        return consumeStatistics;
    }

    public void setConsumeStatistics(ConsumeStatistics consumeStatistics) {
        this.consumeStatistics = consumeStatistics;
    }

    public HashMap<String, Object> getCustomerArchives() {
        return customerArchives;
    }

    public void setCustomerArchives(HashMap<String, Object> customerArchives) {
        this.customerArchives = customerArchives;
    }

    public static class ConsumeStatistics implements Serializable {

        /**
         * serialVersionUID
         */
        private static final long serialVersionUID = -9219532018156072258L;

        private int consumeTimes;
        /**
         * BigDecimal keeps the average exactly as read from JSON and stays null when the key is
         * absent.
         */
        private BigDecimal averageAmount;

        public int getConsumeTimes() {
            return consumeTimes;
        }

        public void setConsumeTimes(int consumeTimes) {
            this.consumeTimes = consumeTimes;
        }

        public BigDecimal getAverageAmount() {
            return averageAmount;
        }

        public void setAverageAmount(BigDecimal averageAmount) {
            this.averageAmount = averageAmount;
        }
    }
}
