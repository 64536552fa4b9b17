/*
 * Callback through which a started DrmClient reports success, init failure or service failure to
 * the queue.
 */
package app.license.check;

interface InitCallback {
	void onVerifySuccess();
	void onInitFailure(DrmClient.FailureType failureType, DrmDialog drmDialog);
	void onServiceFailure(ServiceResponse.ResultCode resultCode, String message, DrmDialog drmDialog);
}
