/*
 * Saves and reads whether the agreement has been accepted, as a boolean under "agreement_status"
 * in the "app_config" store; it reads false until something is saved.
 */
package app.prefs;

import com.jljz.ok.utils.SPUtils;

public final class AgreementStatus {
    public static final AgreementStatus instance = new AgreementStatus();

    public void setAgreementStatus(boolean status) {
        SPUtils.getInstance("app_config").put("agreement_status", status);
    }

    public boolean getAgreementStatus() {
        return SPUtils.getInstance("app_config").getBoolean("agreement_status", false);
    }
}
