/*
 * Carries one page of next-consumption reminder entries together with the paging values that
 * describe that page. The outer class holds the current page number, page size, total count and
 * sort key. The nested static class holds one entry's ticket, customer, pet and product
 * identifiers plus its date text. Both classes only hold values: each setter stores its argument
 * as given, and nothing checks that the numbers agree with the list.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

/**
 * Declares no serialVersionUID, so Java derives one from the class shape; adding, removing or
 * retyping a field changes it, and an instance serialized earlier then fails to deserialize.
 */
public class CustomerPetReminderResult implements Serializable {
    private int currPage;
    private int pageSize;
    /**
     * Set independently of result, so nothing ties it to the number of entries in the list.
     */
    private int totalSize;
    private String sortBy;
    /**
     * Stays null until setResult is called, and getResult hands out this same list reference
     * rather than a copy.
     */
    private List<TicketNextConsumptionReminder> result;

    public int getCurrPage() {
        return currPage;
    }

    public void setCurrPage(int currPage) {
        this.currPage = currPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public String getSortBy() {
        return sortBy;
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    public List<TicketNextConsumptionReminder> getResult() {
        return result;
    }

    public void setResult(List<TicketNextConsumptionReminder> result) {
        this.result = result;
    }

    /**
     * Static nested class, so an entry can be created and serialized without an outer page object;
     * it also declares no serialVersionUID.
     */
    public static class TicketNextConsumptionReminder implements Serializable {
        /**
         * id and uid are boxed Long and stay null when unset, while ticketuid and customeruid are
         * primitive and read as 0 when never assigned.
         */
        private Long id;
        private int userid;
        private long ticketuid;
        private long customeruid;
        /**
         * Both time values are kept as raw strings; no parsing or format check happens here.
         */
        private String datetime;
        private String nextconsumptiontime;
        private String remark;
        private String petName;
        private Long uid;
        private Long ticketItemId;
        /**
         * Primitive int, so an entry whose remind type was never set reports 0.
         */
        private int remindType;
        private Long productUid;
        private String vaccineName;

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public int getUserid() {
            return userid;
        }

        public void setUserid(int userid) {
            this.userid = userid;
        }

        public long getTicketuid() {
            return ticketuid;
        }

        public void setTicketuid(long ticketuid) {
            this.ticketuid = ticketuid;
        }

        public long getCustomeruid() {
            return customeruid;
        }

        public void setCustomeruid(long customeruid) {
            this.customeruid = customeruid;
        }

        public String getDatetime() {
            return datetime;
        }

        public void setDatetime(String datetime) {
            this.datetime = datetime;
        }

        public String getNextconsumptiontime() {
            return nextconsumptiontime;
        }

        public void setNextconsumptiontime(String nextconsumptiontime) {
            this.nextconsumptiontime = nextconsumptiontime;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getPetName() {
            return petName;
        }

        public void setPetName(String petName) {
            this.petName = petName;
        }

        public Long getUid() {
            return uid;
        }

        public void setUid(Long uid) {
            this.uid = uid;
        }

        public Long getTicketItemId() {
            return ticketItemId;
        }

        public void setTicketItemId(Long ticketItemId) {
            this.ticketItemId = ticketItemId;
        }

        public int getRemindType() {
            return remindType;
        }

        public void setRemindType(int remindType) {
            this.remindType = remindType;
        }

        public Long getProductUid() {
            return productUid;
        }

        public void setProductUid(Long productUid) {
            this.productUid = productUid;
        }

        public String getVaccineName() {
            return vaccineName;
        }

        public void setVaccineName(String vaccineName) {
            this.vaccineName = vaccineName;
        }
    }
}
