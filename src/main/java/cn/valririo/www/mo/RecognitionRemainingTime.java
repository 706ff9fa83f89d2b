/*
 * Wraps a single int count of image recognition uses left; it reads 0 by default and is not
 * checked for negatives.
 */
package cn.valririo.www.mo;

public class RecognitionRemainingTime {
    private int imageRecognitionRemainingTimes;

    public int getImageRecognitionRemainingTimes() {
        return imageRecognitionRemainingTimes;
    }

    public void setImageRecognitionRemainingTimes(int imageRecognitionRemainingTimes) {
        this.imageRecognitionRemainingTimes = imageRecognitionRemainingTimes;
    }
}
