package cn.valririo.www.mo;

public class SocketSync {
    private String method;
    private String parameter;

    public SocketSync() {
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }
}
