package cn.valririo.www.otto;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Otto bus provider, holds the single event bus instance.
 */
public class BusProvider {

    /**
     * Created once when the class loads, so every caller gets the same bus instance.
     */
    private static final Bus BUS = new Bus(ThreadEnforcer.ANY);

    private BusProvider() {
        // Cannot be instantiated
    }

    public static Bus getInstance() {
        return BUS;
    }
}
