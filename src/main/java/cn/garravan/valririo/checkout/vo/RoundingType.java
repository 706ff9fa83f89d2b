/*
 * Rounding choices, each bound to the int typeValue (0 to 5) that getTypeValue returns for it.
 */
package cn.garravan.valririo.checkout.vo;

public enum RoundingType {

    NONE(0),
    WIPE_ZERO_JIAO(1),
    WIPE_ZERO_FEN(2),
    ROUNDING_JIAO(3),
    ROUNDING_FEN(4),
    ROUNDING_YUAN(5);

    RoundingType(int typeValue) {
        this.typeValue = typeValue;
    }

    public int getTypeValue() {
        return typeValue;
    }

    int typeValue;
}
