/*
 * Runs on the UI thread and passes a SendTask's IR parts, product, button and view, along with
 * 999, to IrSender.sendIr.
 */
package app.control;

class UiUpdateTask implements Runnable {
    final String[] irParts;
    final SendTask task;

    UiUpdateTask(SendTask task, String[] irParts) {
        this.task = task;
        this.irParts = irParts;
    }

    @Override
    public void run() {
        IrSender.sendIr(this.task.activity, this.task.context, irParts, this.task.productIndex, this.task.buttonIndex, 999, this.task.view);
    }
}
