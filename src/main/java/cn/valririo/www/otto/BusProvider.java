package cn.valririo.www.otto;

import com.c.b.Bus;
import com.c.b.ThreadEnforcer;

/**
 * Otto bus provider, holds the single event bus instance.
 */
public class BusProvider {

    /**
     * Created once when the class loads, so every caller gets the same bus instance.
     */
    private static final Bus BUS = new Bus(ThreadEnforcer.cbd);

    private BusProvider() {
        // Cannot be instantiated
    }

    public static Bus getInstance() {
        return BUS;
    }
}
