package com.app.paythrough.bluprintlibs;

import java.util.ArrayList;

/**
 * Callback of AEMScrybeDevice. The screen that owns the device implements it.
 */
public interface IAemScrybe {

    /**
     * Called on the main thread when a discovery started by AEMScrybeDevice.pairPrinter ends,
     * with the names of the devices it found (possibly empty).
     */
    void onDiscoveryComplete(ArrayList<String> list);
}
