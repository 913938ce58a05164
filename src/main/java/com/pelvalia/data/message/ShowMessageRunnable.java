/*
 * Main-thread task from postMessage that shows the message using the manager's current context.
 */
package com.pelvalia.data.message;

class ShowMessageRunnable implements Runnable {
  
  final MessageManager manager;
  final boolean finishOnAction;
  final Message message;

  ShowMessageRunnable(MessageManager manager, Message message, boolean closeOnDismiss) {
    this.manager = manager;
    this.message = message;
    // The postMessage flag becomes finishOnOpen, while closeOnDismiss is always passed as true.
    this.finishOnAction = closeOnDismiss;
  }

  @Override public void run() {
    manager.show(manager.context, message, null, null, true/*sticky*/, finishOnAction, false);
  }
}
