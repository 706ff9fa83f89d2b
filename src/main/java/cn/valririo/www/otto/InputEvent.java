/*
 * Carries a string of input data with two int codes, type and resultType. All three are set by
 * setter after the empty constructor, so data starts null and both codes start at 0.
 */
package cn.valririo.www.otto;

public class InputEvent {
    private String data;
    private int type;
    private int resultType;

    public InputEvent() {
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getResultType() {
        return resultType;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }
}
