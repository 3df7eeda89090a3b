package com.obremex.secretlock.calculatorvault.PatternLock;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

/**
 * Listens for a fingerprint through FingerprintManager and tells the listener whether it was
 * recognised. stopListening cancels the scan; reset makes the helper ready to listen again.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintHelper extends FingerprintManager.AuthenticationCallback {

    public interface FingerprintListener {
        void onSuccess();

        void onFailure();
    }

    private FingerprintListener listener;
    private boolean selfCancelled;
    public CancellationSignal cancellationSignal;

    public FingerprintHelper(Context context) {
    }

    public void startListening(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject,
                               FingerprintListener listener) {
        this.listener = listener;
        // A cancelled CancellationSignal stays cancelled, so each scan needs a new one.
        cancellationSignal = new CancellationSignal();
        // Errors from this new scan are reported again.
        selfCancelled = false;
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    public void stopListening() {
        if (cancellationSignal != null) {
            // Set before cancel, because the cancel arrives in onAuthenticationError, which checks
            // it.
            selfCancelled = true;
            cancellationSignal.cancel();
        }
    }

    public void reset() {
        // Clears the flag without starting a scan.
        selfCancelled = false;
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        if (listener != null)
            listener.onSuccess();
    }

    @Override
    public void onAuthenticationFailed() {
        // A finger was not recognised; the scan goes on after this.
        if (listener != null)
            listener.onFailure();
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        // a cancel from stopListening also ends here; it is no failed attempt
        if (!selfCancelled && listener != null)
            listener.onFailure();
    }
}
