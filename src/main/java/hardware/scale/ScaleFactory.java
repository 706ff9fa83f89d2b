/*
 * Maps the configured AppSettings.scaleType to a scale driver, building a new driver object on
 * each call for codes 1 to 12.
 */
package hardware.scale;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.hardware.scale.ScaleDriver;

public class ScaleFactory {

    public static ScaleDriver createScale() {
        ScaleDriver scaleDriver;

        switch (AppSettings.scaleType) {
            case 1:
                scaleDriver = new LineWeightScale();
                break;
            // Codes 2 and 4 both select the same driver class.
            case 2:
            case 4:
                scaleDriver = new FrameWeightScale();
                break;
            case 3:
                scaleDriver = new PollingWeightScale();
                break;
            case 5:
                scaleDriver = new TaiHangScale();
                break;
            case 6:
                scaleDriver = new WeightServiceScale();
                break;
            case 7:
                scaleDriver = new SerialKgScale();
                break;
            case 8:
                scaleDriver = new HexWeightScale();
                break;
            case 9:
                scaleDriver = new RongTaScale();
                break;
            case 10:
                scaleDriver = new SerialScale();
                break;
            case 11:
                scaleDriver = new ZhiqiScale();
                break;
            case 12:
                scaleDriver = new WintecScale();
                break;
            // Any other code, including 0 or a negative value, returns the object held in
            // GlobalState.cardReaderDevice instead of a new one, so repeated calls share it.
            default:
                scaleDriver = GlobalState.cardReaderDevice;
                break;
        }

        return scaleDriver;
    }
}
