/*
 * Runs init() once, then execute() while canExecute() holds; the base canExecute() returns false,
 * so nothing executes.
 */
package cn.garravan.valririo.checkout.discount3;

public class TaskRunner {

    public void start() {
        init();
        while (canExecute()) {
            execute();
        }
    }

    public void init() {
    }

    public boolean canExecute() {
        return false;
    }

    public void execute() {
    }
}
