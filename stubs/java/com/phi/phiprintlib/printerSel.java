// Stand-in for the PHI print library's (com.phi.phiprintlib) printer-pick callback, called by SelectPrinter's dialog.
package com.phi.phiprintlib;

public interface printerSel {
    void printerSelected(String mac);
}
