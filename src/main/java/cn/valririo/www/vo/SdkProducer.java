/*
 * Holds one name string, null until set.
 */
package cn.valririo.www.vo;

public class SdkProducer {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
