/*
 * Two-way integer conversion between raw values and display values.
 */
package cn.valririo.www.hardware.device;

public interface ValueMapper {
    int toRaw(int disp);

    int toDisplay(int raw);
}
