/*
 * Runs DrmClient license checks one at a time. enqueue adds a client unless an equal one is
 * pending, and triggerNext starts the queue head only when no check is running. The running
 * check's outcome, reported through InitCallback, is delivered to every pending client, and each
 * is then stopped and removed, so one check answers all requests queued meanwhile. A single shared
 * instance is created lazily.
 */
package app.license.check;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

class InitRequestQueue {
  public static final String tag = "m";
  
  private static InitRequestQueue instance;
  
  private Queue<DrmClient> pendingRequests;
  
  /**
   * True from the start of a check until its callback has notified the queue; stops triggerNext
   * from starting a second check concurrently.
   */
  private boolean busy = false;

  
  private InitRequestQueue() {
    this.pendingRequests = new ConcurrentLinkedQueue<DrmClient>();
    instance = this;
  }
  
  public static InitRequestQueue getInstance() {
    if (instance == null) {
      instance = new InitRequestQueue();
    }
    return instance;
  }

  private void notifyInitFailure(DrmClient.FailureType failureType, DrmDialog drmDialog) {
    Logger.debug(tag + ": informOnInitFailer()");
    Iterator<DrmClient> iterator = this.pendingRequests.iterator();
    while (iterator.hasNext()) {
      DrmClient request = iterator.next();
      request.onFailure(failureType, drmDialog);
      request.stop();
      iterator.remove();
    }
  }

  private void notifyServiceFailure(ServiceResponse.ResultCode resultCode, DrmDialog drmDialog) {
    Logger.debug(tag + ": infromOnServiceFailure()");
    Iterator<DrmClient> iterator = this.pendingRequests.iterator();
    while (iterator.hasNext()) {
      DrmClient request = iterator.next();
      request.onStatusFailure(resultCode, drmDialog);
      // Unlike the other two outcomes, a service failure also makes each client send a report
      // before it is stopped.
      request.sendReport();
      request.stop();
      iterator.remove();
    }
  }

  private void notifyVerifySuccess() {
    Logger.debug(tag + ": informOnVerifyAppSuccess()");
    Iterator<DrmClient> iterator = this.pendingRequests.iterator();
    while (iterator.hasNext()) {
      DrmClient request = iterator.next();
      request.onSuccess();
      request.stop();
      iterator.remove();
    }
  }

  private void runRequest(DrmClient request) {
    request.start(new InitCallback() {

      @Override
      public void onVerifySuccess() {
        InitRequestQueue.this.notifyVerifySuccess();
        // Cleared only after delivery has drained the queue, so triggerNext below starts a new
        // check only if requests remain.
        InitRequestQueue.this.busy = false;
        InitRequestQueue.this.triggerNext();
      }

      @Override
      public void onInitFailure(DrmClient.FailureType failureType, DrmDialog drmDialog) {
        InitRequestQueue.this.notifyInitFailure(failureType, drmDialog);
        InitRequestQueue.this.busy = false;
        InitRequestQueue.this.triggerNext();
      }

      @Override
      public void onServiceFailure(ServiceResponse.ResultCode resultCode, String responseMessage, DrmDialog drmDialog) {
        InitRequestQueue.this.notifyServiceFailure(resultCode, drmDialog);
        InitRequestQueue.this.busy = false;
        InitRequestQueue.this.triggerNext();
      }
    });
  }
  private synchronized void triggerNext() {
    Logger.debug(tag + ": triggerProcedure()");
    if (this.pendingRequests.size() > 0 && !this.busy) {
      this.busy = true;
      // element() peeks without removing, so the running client stays queued and is notified and
      // removed by its own callback along with the rest.
      runRequest(this.pendingRequests.element());
    }
  }

  public void enqueue(DrmClient request) {
    // Duplicates are found with contains, that is by equals; an already pending request is only
    // logged as an error.
    if (!this.pendingRequests.contains(request)) {
      Logger.debug(tag + ": registerMobirooRequest: mobiroo: " + request + ": added successfully.");
      this.pendingRequests.add(request);
      Logger.debug(tag + ": registerMobirooRequest: Queue Size = " + this.pendingRequests.size());
      triggerNext();
    } else
      Logger.error(tag + ": registerMobirooRequest: mobiroo: " + request + ": will not added: already registered.");
  }

}
