package ads;

import android.content.Context;

import java.util.UUID;

import org.evvora.autocaptions.utils.AccountProvider;

/**
 * Factory for producing VerificationParams from current account state.
 */
public final class VerificationParamsFactory {

    private final Context appContext;

    public VerificationParamsFactory(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Creates verification params with current account and a fresh UUID.
     */
    public VerificationParams create() {
        // A blank user id makes the constructor throw IllegalArgumentException.
        String userId = AccountProvider.getInstance(appContext).getUserId();
        // A fresh random UUID per call gives each reward event distinct custom data.
        String customData = UUID.randomUUID().toString();
        return new VerificationParams(userId, customData);
    }
}
