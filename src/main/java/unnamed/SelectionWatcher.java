/*
 * Polls a BuySmsScreen every 100 ms and, when the country or operator selection index has changed,
 * calls updateOperators and records both indices. running starts false, so setRunning(true) must
 * come before start. Any exception ends the thread silently.
 */
package unnamed;

final class SelectionWatcher extends Thread {
    private boolean running;
    private final BuySmsScreen menu;

    SelectionWatcher(BuySmsScreen menu) {
        this.menu = menu;
    }

    private synchronized boolean isRunning() {
        return this.running;
    }

    public final synchronized void setRunning(boolean running) {
        this.running = running;
    }

    public final void run() {
        try {
            while(this.isRunning()) {
                Thread.sleep(100L);
                if (this.menu.selectedCountry != this.menu.countryGroup.getSelectedIndex() || this.menu.selectedOperator != this.menu.operatorGroup.getSelectedIndex()) {
                    this.menu.updateOperators();
                    // Indices are read after updateOperators, so they reflect any selection change
                    // it made.
                    this.menu.selectedCountry = this.menu.countryGroup.getSelectedIndex();
                    this.menu.selectedOperator = this.menu.operatorGroup.getSelectedIndex();
                }
            }
        } catch (Exception e) {
        }
    }
}
