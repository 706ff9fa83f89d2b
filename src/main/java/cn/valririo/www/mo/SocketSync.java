/*
 * Builds a sync request made of a method name and a nested Parameter holding a datetime and a
 * device sn.
 */
package cn.valririo.www.mo;

public class SocketSync {
    private String method;
    // 同步请求的参数：上次同步时间和设备号，每次发送前填写
    private Parameter parameter = new Parameter();

    public SocketSync() {
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * Never null unless setParameter(null) was called, because the field is created along with the
     * outer object.
     */
    public Parameter getParameter() {
        return parameter;
    }

    public void setParameter(Parameter parameter) {
        this.parameter = parameter;
    }

    /**
     * Parameter has setters but no getters, so nothing in this file reads datetime or deviceSn
     * back.
     */
    public static class Parameter {
        private String datetime;
        private String deviceSn;

        public void setDatetime(String datetime) {
            this.datetime = datetime;
        }

        public void setDeviceSn(String deviceSn) {
            this.deviceSn = deviceSn;
        }
    }
}
