/*
 * Event object pairing an int type with an int result; both default to 0 until set, and nothing
 * here checks their values.
 */
package cn.valririo.www.otto;

public class ProductOperationEvent {
    private int type;
    private int result;

    public ProductOperationEvent() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
