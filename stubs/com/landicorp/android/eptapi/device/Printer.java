// Stand-in for the Landi eptapi SDK (com.landicorp.android.eptapi), which is not served: the terminal's built-in
// printer. There is no Landi terminal here: getInstance() returns null and a print progress fails to start.
package com.landicorp.android.eptapi.device;

import com.landicorp.android.eptapi.exception.RequestException;

import java.util.ArrayList;
import java.util.List;

public class Printer {

    public static Printer getInstance() {
        return null;
    }

    public int getStatus() throws RequestException {
        throw new RequestException("no built-in printer");
    }

    public void printMixText(Format format, String text) {
    }

    public void printImageNew(Alignment alignment, byte[] image) {
    }

    public void ajustTextLine() {
    }

    public void feedLine(int count) {
    }

    public void cutPaper() {
    }

    public enum Alignment {
        LEFT, CENTER, RIGHT
    }

    public static class Format {
        public static final int ASC_SC1x1 = 0;
        public static final int ASC_SC1x2 = 1;
        public static final int ASC_SC2x2 = 2;
        public static final int ASC_DOT24x12 = 0;
        public static final int HZ_SC1x1 = 0;
        public static final int HZ_SC1x2 = 1;
        public static final int HZ_SC2x2 = 2;
        public static final int HZ_DOT24x24 = 0;

        private int ascScale;
        private int ascSize;
        private int hzScale;
        private int hzSize;

        public void setAscScale(int ascScale) {
            this.ascScale = ascScale;
        }

        public void setAscSize(int ascSize) {
            this.ascSize = ascSize;
        }

        public void setHzScale(int hzScale) {
            this.hzScale = hzScale;
        }

        public void setHzSize(int hzSize) {
            this.hzSize = hzSize;
        }
    }

    public static abstract class Step {
        public abstract void doPrint(Printer printer);
    }

    /**
     * A print job made of steps; start() runs them on the built-in printer.
     */
    public static abstract class Progress extends Step {
        private final List<Step> steps = new ArrayList<>();

        public void addStep(Step step) {
            steps.add(step);
        }

        public void start() throws RequestException {
            Printer printer = getInstance();
            if (printer == null) {
                throw new RequestException("no built-in printer");
            }
            doPrint(printer);
            for (Step step : steps) {
                step.doPrint(printer);
            }
            onFinish(0);
        }

        public abstract void onFinish(int errorCode);

        public abstract void onCrash();
    }
}
