/*
 * Carries the amount text to print at checkout. It is built either with setters or with the nested
 * Builder.
 */
package cn.valririo.www.valririo_pos_android_new.resource.print;

/**
 * 一次打印请求：结账时要打印的金额文字。用 Builder 构建。
 */
public class PrintRequest {

    private String amountText;

    public PrintRequest() {
    }

    public String getAmountText() {
        return amountText;
    }

    public void setAmountText(String amountText) {
        this.amountText = amountText;
    }

    public static class Builder {
        /**
         * Each Builder wraps a single request, and build returns that same instance. Calling
         * setAmountText on the builder after build therefore changes a request that has already
         * been handed out.
         */
        private final PrintRequest request = new PrintRequest();

        public Builder setAmountText(String amountText) {
            request.setAmountText(amountText);
            return this;
        }

        public PrintRequest build() {
            return request;
        }
    }
}
