/*
 * ValueMapper that maps every value to zero in both directions.
 */
package cn.valririo.www.hardware.device;

public class NullValueMapper implements ValueMapper {

    @Override
    public int toRaw(int raw) {
        return 0;
    }

    @Override
    public int toDisplay(int displayed) {
        return 0;
    }
}
