// Stand-in for android_serialport_api's SerialPortFinder, which is not served: lists the serial device files under
// /dev (ttyS*, ttyUSB*, ttyACM*, ttyGS*).
package android_serialport_api;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SerialPortFinder {
    /**
     * This stub uses fixed prefixes; the library reads serial drivers and their device prefixes
     * from /proc/tty/drivers.
     */
    private static final String[] PREFIXES = {"ttyS", "ttyUSB", "ttyACM", "ttyGS"};

    private List<File> devices() {
        List<File> list = new ArrayList<>();
        File[] files = new File("/dev").listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                for (String prefix : PREFIXES) {
                    if (f.getName().startsWith(prefix)) {
                        list.add(f);
                        break;
                    }
                }
            }
        }
        return list;
    }

    public String[] getAllDevices() {
        List<String> names = new ArrayList<>();
        for (File f : devices()) {
            names.add(f.getName());
        }
        return names.toArray(new String[0]);
    }

    public String[] getAllDevicesPath() {
        List<String> paths = new ArrayList<>();
        for (File f : devices()) {
            paths.add(f.getAbsolutePath());
        }
        return paths.toArray(new String[0]);
    }

    public List<String> getAllAvailableDevices() {
        return new ArrayList<>(Arrays.asList(getAllDevicesPath()));
    }
}
